/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.lorvevel.libfota1568.fota.fotaInfo;

public class SingleFotaInfo {
}
