/*
 * Single-method contract that fills a ROGComposeActivity's dependency fields.
 */
package com.teltario.rog.librogaccore;

public interface ROGComposeActivity_GeneratedInjector {
  void injectROGComposeActivity(ROGComposeActivity rOGComposeActivity);
}
