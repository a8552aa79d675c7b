/*
 * Lets a Dagger component fill a GDPRDialogFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.conn.rogid.gdpr;

public interface GDPRDialogFragment_GeneratedInjector {
  void injectGDPRDialogFragment(GDPRDialogFragment gDPRDialogFragment);
}
