/*
 * Keeps one AbstractHost for each link address, in a map guarded by this object's lock. connect
 * either creates a GeneralHost or updates the parameters of the existing one, adds the given
 * listeners and opens its bus. The other calls look the host up by address and return false when
 * there is none. Releasing removes a host from the map, so a later connect builds a new one.
 */
package com.lorvevel.liblinker;

import android.content.Context;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one host per device address: connect makes (or reuses) it, opens its bus and registers
 * the given state listeners; the managers then find it with getHost.
 */
public class LorvevelLinker {
    private final Context mCtx;
    private final HashMap<String, AbstractHost> mHosts = new HashMap<>();

    public LorvevelLinker(Context ctx) {
        mCtx = ctx;
    }

    public final Context getContext() {
        return mCtx;
    }

    public final synchronized AbstractHost connect(LinkParam param, HashMap<String, HostStateListener> listeners) {
        // Keyed by param.getLinkAddress(); getHost and the other lookups must use the same string.
        AbstractHost host = mHosts.get(param.getLinkAddress());
        if (host == null) {
            host = new GeneralHost(mCtx, param);
            mHosts.put(param.getLinkAddress(), host);
        } else {
            host.updateLinkParam(param);
        }
        if (listeners != null) {
            // Listeners are added by key on every connect, so a caller can add more listeners to a
            // host that is already known.
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                host.addHostStateListener(entry.getKey(), entry.getValue());
            }
        }
        // The bus is opened on every call, including for a reused host.
        host.openBus();
        return host;
    }

    public final synchronized AbstractHost getHost(String address) {
        return mHosts.get(address);
    }

    /** Runs the host's initialisation once its link is up. */
    public final boolean init(String address) {
        // Only the lookup in getHost holds the lock; the host call itself runs outside it.
        AbstractHost host = getHost(address);
        return host != null && host.init();
    }

    public final boolean isConnected(String address) {
        AbstractHost host = getHost(address);
        return host != null && host.isOpened();
    }

    public final boolean disconnect(String address) {
        AbstractHost host = getHost(address);
        return host != null && host.closeBus();
    }

    public final synchronized void releaseResource(String address) {
        // Removed from the map before it is released, so no later lookup returns the released
        // host.
        AbstractHost host = mHosts.remove(address);
        if (host != null) {
            host.releaseResource();
        }
    }

    public final synchronized void releaseAllResource() {
        for (AbstractHost host : mHosts.values()) {
            host.releaseResource();
        }
        // Cleared only after every host has been released.
        mHosts.clear();
    }
}
