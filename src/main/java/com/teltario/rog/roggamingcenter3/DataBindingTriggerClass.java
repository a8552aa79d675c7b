/*
 * Empty public class that declares no fields, methods or constructors.
 */
package com.teltario.rog.roggamingcenter3;

public class DataBindingTriggerClass {
}
