/*
 * Keeps SppListener instances in a map keyed by an identifier string and passes each SPP event to
 * every registered listener. Adding, removing, clearing and each broadcast all lock this object,
 * so these calls never interleave: a broadcast finishes before another thread can change the map
 * through these methods, and the reverse. Each on... method walks the map's entries and calls the
 * method of the same name on every listener with the same arguments. Call order follows the
 * ConcurrentHashMap's iteration, not the order of registration, and an empty map means nothing is
 * called.
 */
package com.lorvevel.liblinker.physical.spp;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The manage class of {@link SppListener}
 * 
 *
 */
class SppListenerMgr {


	/**
	 * A listener map
	 */
	private ConcurrentHashMap<String, SppListener> mAddrListenerMap = new ConcurrentHashMap<String, SppListener>();

	
	/**
	 * Add a listener. If identifier is duplicated, ignore it.
	 * @param identifier the identifier string of listener
	 * @param listener the listener
	 */
	public final void addListener(String identifier, SppListener listener) {
		synchronized (this) {
			if (identifier == null || listener == null) {
				return;
			}
					
			// The first listener registered under an identifier wins: a second add with the same
			// key keeps the old listener instead of replacing it. A null identifier or listener is
			// dropped without error.
			if (mAddrListenerMap.containsKey(identifier)) {
				return;
			}	
			mAddrListenerMap.put(identifier, listener);	
		}
	}

	
	/**
	 * Remove a listener
	 * @param identifier the identifier string of listener
	 */
	public final void removeListener(String identifier) {
		synchronized (this) {
			if (identifier == null) {
				return;
			}
			// Removing an identifier that was never added changes nothing.
			mAddrListenerMap.remove(identifier);		
		}
	}
	

	/**
	 * Remove all listener
	 */
	public final void clearListener() {
		synchronized (this) {
			mAddrListenerMap.clear();
		}
	}
	

	
	public final void onSppConnected() {
		synchronized (this) {
			Entry<String, SppListener> entry;	
			// Listeners run while this monitor is held, so a listener calling addListener or
			// removeListener on the same thread re-enters the lock. The weakly consistent iterator
			// of ConcurrentHashMap does not throw when the map changes during the loop.
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppConnected();		
			}
		}	
	}	
	

	public final void onSppInitialized() {
		synchronized (this) {
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppInitialized();		
			}
		}	
	}	
	
	
	public final void onSppDisconnected() {
		synchronized (this) {
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppDisconnected();		
			}
		}		
	}	
	
	
	public final void onSppDataReceived(byte[] data) {
		synchronized (this) {
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				// Every listener receives the same array reference, so a listener that changes its
				// contents changes what later listeners see.
				entry.getValue().onSppDataReceived(data);		
			}
		}		
	}
	
	
	public final void onSppReadyToReconnect() {
		synchronized (this) {	
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppReadyToReconnect();		
			}	
		}
	}	
	
	
	public final void onSppError(int reason) {
		synchronized (this) {	
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppError(reason);		
			}		
		}	
	}


	public final void onSppWaitingReady() {
		synchronized (this) {	
			Entry<String, SppListener> entry;	
			for (Iterator<Entry<String, SppListener>> iter = mAddrListenerMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				entry.getValue().onSppWaitingReady();		
			}		
		}	
	}	
}
