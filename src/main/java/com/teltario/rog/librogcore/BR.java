/*
 * Integer ids, one per bindable name, numbered in alphabetical order after _all. Code passes them
 * with a value to setVariable, or alone to notifyPropertyChanged.
 */
package com.teltario.rog.librogcore;

/**
 * DataBinding artifact that lists all fields with a @Bindable annotation: here the variables that
 * librogcore's bindings set ({@code setVariable}), with the ids its mapper's InnerBrLookup gives them.
 */
public class BR {
  /**
   * 0 is reserved: notifying it tells the bindings that every property changed.
   */
  public static final int _all = 0;

  public static final int action = 1;

  public static final int bitmap = 2;

  public static final int charCount = 3;

  public static final int hintText = 4;

  public static final int img = 5;

  public static final int isChecked = 6;

  public static final int isEnabled = 7;

  public static final int isWarningVisible = 8;

  public static final int list = 9;

  public static final int maxCharCount = 10;

  public static final int selected = 11;

  public static final int textStatus = 12;

  public static final int textTitle = 13;

  public static final int titleText = 14;

  public static final int type = 15;

  public static final int valueText = 16;

  public static final int vm = 17;

  public static final int warningText = 18;
}
