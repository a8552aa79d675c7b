/*
 * Declares one method through which an implementation injects a SamplePluginLegacyActivity.
 */
package com.teltario.rog.libsampleplugin.activity;

public interface SamplePluginLegacyActivity_GeneratedInjector {
  void injectSamplePluginLegacyActivity(SamplePluginLegacyActivity samplePluginLegacyActivity);
}
