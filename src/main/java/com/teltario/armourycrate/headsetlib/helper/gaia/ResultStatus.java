package com.teltario.armourycrate.headsetlib.helper.gaia;

/**
 * All results have one of the 3 status. when the status is error, will have a reason attached.
 */
public enum ResultStatus {
    /**
     * The request is successfully executed.
     */
    SUCCESS,
    /**
     * The request is failed. Along with error status,
     * the result should have a reason value inside to indicate why the failure happened.
     */
    FAIL,
    /**
     * The request is still in progress.
     */
    IN_PROGRESS,
}
