package com.lorvevel.liblinker.statemachine;

import android.os.Message;

/**
 * States for the state machine.
 * <p/>
 * A state supports these basic behaviours:
 * <dl noshade>
 * <dt>enter</dt>
 * <dd>This is invoked when the state is entered.</dd>
 * <dt>processMessage</dt>
 * <dd>This is invoked to process a message.</dd>
 * <dt>exit</dt>
 * <dd>This is invoked when a state is exited.</dd>
 * </dl>
 */
public interface IState {
    /**
     * Constant for state which handled the message
     */
    boolean HANDLED = true;

    /**
     * Constant for state which did <b>not</b> handled the message
     */
    boolean NOT_HANDLED = false;

    /**
     * Called when this state is entered.
     */
    void enter();

    /**
     * Called when this state is exited.
     */
    void exit();

    /**
     * Process the message
     *
     * @param msg the message to process
     * @return HANDLED or NOT_HANDLED
     */
    boolean processMessage(Message msg);

    /**
     * StateMachine and the listeners compare this name as a plain string to identify the current
     * state.
     */
    String getName();
}
