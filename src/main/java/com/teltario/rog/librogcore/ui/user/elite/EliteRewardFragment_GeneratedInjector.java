/*
 * Lets a Dagger component fill an EliteRewardFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.user.elite;

public interface EliteRewardFragment_GeneratedInjector {
  void injectEliteRewardFragment(EliteRewardFragment eliteRewardFragment);
}
