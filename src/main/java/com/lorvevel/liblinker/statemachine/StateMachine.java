/*
 * Runs a flat state machine on a HandlerThread that the constructor creates and starts, so every
 * state callback, transition and deferred-message replay happens on that one thread through
 * mHandler. Subclasses register states with addState and pick one with setInitialState, then call
 * start, which posts the initial enter. Messages queued before that runnable runs find no current
 * state and are dropped. transitionTo and deferMessage only take effect when called during a
 * state's processMessage on this thread, because the dispatch loop checks mDestState right after
 * that call returns.
 */
package com.lorvevel.liblinker.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A flat state machine on its own thread. Each message goes to the current state's
 * processMessage; a transitionTo asked for there takes effect after it returns: the old state's
 * exit, then the new state's enter, then the messages it deferred go back to the front of the
 * queue in their order.
 */
public class StateMachine {
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final String mName;
    private final HandlerThread mThread;
    private final Handler mHandler;
    private final Set<State> mStates = new LinkedHashSet<>();
    private final ArrayList<Message> mDeferred = new ArrayList<>();
    private State mInitialState;
    /**
     * Volatile because getCurrentState may be read from threads other than the handler thread that
     * writes it.
     */
    private volatile State mCurrentState;
    private State mDestState;

    protected StateMachine(String name) {
        mName = name;
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    public final void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public final String getName() {
        return mName;
    }

    protected final void addState(State state, State parent) {
        mStates.add(state);
    }

    protected final void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentState = mInitialState;
                mCurrentState.enter();
            }
        });
    }

    public final IState getCurrentState() {
        return mCurrentState;
    }

    protected final void transitionTo(IState destState) {
        mDestState = (State) destState;
    }

    protected final void deferMessage(Message msg) {
        // A copy is stored because the Looper recycles the dispatched message once handleMessage
        // returns.
        mDeferred.add(Message.obtain(msg));
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    public final void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public final void sendMessage(Message msg) {
        // Only what, arg1, arg2 and obj are copied into a new message for this handler; msg itself
        // is not sent.
        mHandler.sendMessage(Message.obtain(mHandler, msg.what, msg.arg1, msg.arg2, msg.obj));
    }

    public final Looper getLooper() {
        return mThread.getLooper();
    }

    /** Stops the thread; pending messages are dropped. */
    public final void quit() {
        onHalting();
        mThread.quit();
    }

    protected void onHalting() {
    }

    private void processMessage(Message msg) {
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.processMessage(msg);
        while (mDestState != null) {
            State dest = mDestState;
            mDestState = null;
            mCurrentState.exit();
            mCurrentState = dest;
            dest.enter();
            // Walking backwards while pushing to the front keeps the original order: deferred A
            // then B puts B at the front, then A before it, so A runs first.
            for (int i = mDeferred.size() - 1; i >= 0; i--) {
                Message deferred = mDeferred.get(i);
                mHandler.sendMessageAtFrontOfQueue(Message.obtain(mHandler, deferred.what, deferred.arg1, deferred.arg2, deferred.obj));
            }
            mDeferred.clear();
        }
    }
}
