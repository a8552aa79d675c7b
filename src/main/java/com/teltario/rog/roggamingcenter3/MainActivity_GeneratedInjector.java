/*
 * Declares one method that member-injects a MainActivity; ActivityC in this package implements it.
 */
package com.teltario.rog.roggamingcenter3;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(
      MainActivity mainActivity);
}
