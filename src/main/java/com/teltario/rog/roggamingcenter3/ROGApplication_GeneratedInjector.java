/*
 * Contract for injecting an ROGApplication; SingletonC in this package implements it.
 */
package com.teltario.rog.roggamingcenter3;

public interface ROGApplication_GeneratedInjector {
  void injectROGApplication(ROGApplication rogApplication);
}
