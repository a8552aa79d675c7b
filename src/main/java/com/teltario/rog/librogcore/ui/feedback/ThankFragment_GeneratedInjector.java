/*
 * Lets a Dagger component fill a ThankFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.feedback;

public interface ThankFragment_GeneratedInjector {
  void injectThankFragment(ThankFragment thankFragment);
}
