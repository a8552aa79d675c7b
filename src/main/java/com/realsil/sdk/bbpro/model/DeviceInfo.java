package com.realsil.sdk.bbpro.model;

/**
 * What a BBPro device reported about itself; handed to BumblebeeCallback.onDeviceInfoChanged.
 */
public class DeviceInfo {
}
