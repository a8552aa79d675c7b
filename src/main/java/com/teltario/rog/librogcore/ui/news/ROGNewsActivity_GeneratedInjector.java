/*
 * Lets a Dagger component fill a ROGNewsActivity's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.news;

public interface ROGNewsActivity_GeneratedInjector {
  void injectROGNewsActivity(ROGNewsActivity rOGNewsActivity);
}
