/*
 * State contract: enter and exit bracket the state, and processMessage returns HANDLED or
 * NOT_HANDLED for each Android Message.
 */
package com.lorvevel.libanc.statemachine;

import android.os.Message;

public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    String getName();
    void enter();
    void exit();
    boolean processMessage(Message msg);
}
