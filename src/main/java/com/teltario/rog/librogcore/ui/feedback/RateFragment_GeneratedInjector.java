/*
 * Lets a Dagger component fill a RateFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.feedback;

public interface RateFragment_GeneratedInjector {
  void injectRateFragment(RateFragment rateFragment);
}
