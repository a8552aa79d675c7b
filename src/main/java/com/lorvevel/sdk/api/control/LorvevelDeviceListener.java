package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Callback for every request; onRead reports query results, onChanged reports changes, and
 * lorvevelBaseMsg may be null.
 */
public interface LorvevelDeviceListener {
    void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg);
    void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg lorvevelBaseMsg);
}
