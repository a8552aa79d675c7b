package com.teltario.armourycrate.asusheadsetlibrary_core.ota.o701;

import com.lorvevel.sdk.api.device.ApiStrategy;

/** The connection strategy OtaO701 gives the device it connects to: the SDK's defaults. */
public class TestDeviceStrategy extends ApiStrategy {
}
