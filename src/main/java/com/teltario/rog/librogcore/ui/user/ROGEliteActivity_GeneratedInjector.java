/*
 * Lets a Dagger component fill a ROGEliteActivity's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.user;

public interface ROGEliteActivity_GeneratedInjector {
  void injectROGEliteActivity(ROGEliteActivity rOGEliteActivity);
}
