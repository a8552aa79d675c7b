/*
 * Defines the int values for an image crop type; the annotation exists only in source.
 */
package com.google.android.engage.common.datamodel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageCropType {
  int IMAGE_CROP_TYPE_UNSPECIFIED = 0;
  int IMAGE_CROP_TYPE_CIRCLE = 1;
}
