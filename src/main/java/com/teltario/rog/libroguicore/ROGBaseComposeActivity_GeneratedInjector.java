/*
 * Declares the hook through which a ROGBaseComposeActivity receives its injected dependencies.
 */
package com.teltario.rog.libroguicore;

public interface ROGBaseComposeActivity_GeneratedInjector {
  void injectROGBaseComposeActivity(ROGBaseComposeActivity activity);
}
