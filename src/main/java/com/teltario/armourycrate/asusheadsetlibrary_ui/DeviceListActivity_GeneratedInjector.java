/*
 * Declares one method through which an implementation injects a DeviceListActivity.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui;

public interface DeviceListActivity_GeneratedInjector {
  void injectDeviceListActivity(DeviceListActivity deviceListActivity);
}
