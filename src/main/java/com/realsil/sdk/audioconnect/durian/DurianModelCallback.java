/*
 * Callback base whose onDeviceInfoChanged does nothing, so subclasses override it only if they
 * need it.
 */
package com.realsil.sdk.audioconnect.durian;

import com.realsil.sdk.bbpro.internal.ModelClientCallback;

public abstract class DurianModelCallback extends ModelClientCallback {

    public void onDeviceInfoChanged(int status, DurianDeviceInfo deviceInfo) {

    }
}
