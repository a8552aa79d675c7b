/*
 * Lets a Dagger component fill an EliteActivitiesFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.user.elite;

public interface EliteActivitiesFragment_GeneratedInjector {
  void injectEliteActivitiesFragment(EliteActivitiesFragment eliteActivitiesFragment);
}
