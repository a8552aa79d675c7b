package com.teltario.rog.roggamingcenter3;

/**
 * DataBinding artifact that lists all fields with a @Bindable annotation
 */
public class BR {
  /**
   * Zero is the id DataBinding reserves for "all properties changed"; no other bindable ids are
   * listed here.
   */
  public static final int _all = 0;
}
