/*
 * Base for StateMachine states. enter and exit do nothing and processMessage returns NOT_HANDLED,
 * so subclasses override only what they need. getName reports the runtime class's simple name
 * rather than State.
 */
package com.lorvevel.liblinker.statemachine;

import android.os.Message;

/** A state of StateMachine: does nothing and handles nothing unless a subclass says so. */
public abstract class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
