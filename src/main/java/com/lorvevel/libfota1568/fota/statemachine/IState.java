/*
 * Declares the callbacks a state provides: entry and exit hooks, message handling that reports
 * HANDLED or NOT_HANDLED, and a name.
 */
package com.lorvevel.libfota1568.fota.statemachine;

import android.os.Message;

public interface IState {
  boolean HANDLED = true;
  boolean NOT_HANDLED = false;
  void enter();
  void exit();
  boolean processMessage(Message msg);
  String getName();
}
