/*
 * Lets a Dagger component fill a ROGUserCenterActivity's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.user;

public interface ROGUserCenterActivity_GeneratedInjector {
  void injectROGUserCenterActivity(ROGUserCenterActivity rOGUserCenterActivity);
}
