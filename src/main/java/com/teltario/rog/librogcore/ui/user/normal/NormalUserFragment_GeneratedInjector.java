/*
 * Declares the single method through which a NormalUserFragment receives its injected members.
 */
package com.teltario.rog.librogcore.ui.user.normal;

public interface NormalUserFragment_GeneratedInjector {
  void injectNormalUserFragment(NormalUserFragment normalUserFragment);
}
