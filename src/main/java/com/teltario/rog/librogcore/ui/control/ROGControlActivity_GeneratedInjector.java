/*
 * Lets a Dagger component fill a ROGControlActivity's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.control;

public interface ROGControlActivity_GeneratedInjector {
  void injectROGControlActivity(ROGControlActivity rOGControlActivity);
}
