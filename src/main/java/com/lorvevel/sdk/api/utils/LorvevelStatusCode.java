package com.lorvevel.sdk.api.utils;

/** How a request to the device ended. */
public enum LorvevelStatusCode {
    STATUS_SUCCESS,
    STATUS_FAIL,
    STATUS_CANCEL,
    STATUS_TIMEOUT
}
