package com.lorvevel.liblinker.physical.spp;

public interface SppListener {

    void onSppConnected();

    /**
     * Called on the SPP reader thread with a new array holding one read of at most 2000 bytes.
     */
    void onSppDataReceived(byte[] buffer);

    void onSppDisconnected();

    /**
     * Error code see SppErrorCode
     */
    void onSppError(int errorCode);

    /**
     * Handle init event.
     */
    void  onSppInitialized();

    void  onSppReadyToReconnect();

    /**
     * Handle waiting ready event
     */
    void onSppWaitingReady();

}
