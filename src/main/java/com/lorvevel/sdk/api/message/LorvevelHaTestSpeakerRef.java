/*
 * Builds a map with ten fixed integer keys, each defaulting to zero, then overlays the caller's
 * values only for keys already in that set; the getter returns this same map, so changes made
 * through it are seen here.
 */
package com.lorvevel.sdk.api.message;

import java.util.HashMap;
import java.util.Map;

public class LorvevelHaTestSpeakerRef {
    private HashMap<Integer, Integer> _reference  = new HashMap <Integer, Integer> ();
    public LorvevelHaTestSpeakerRef(HashMap<Integer, Integer> reference) {
        this._reference.put(64 , 0);
        this._reference.put(125 , 0);
        this._reference.put(250 , 0);
        this._reference.put(500 , 0);
        this._reference.put(1000 , 0);
        this._reference.put(2000 , 0);
        this._reference.put(4000 , 0);
        this._reference.put(6000 , 0);
        this._reference.put(8000 , 0);
        this._reference.put(12000 , 0);
        // Keys outside the ten defaults are skipped, so the map never grows: an entry 500→3
        // replaces 500→0, while 300→3 is ignored. A null reference map throws when its entry set
        // is read.
        for (Map.Entry<Integer, Integer> e : reference.entrySet()) {
            if (this._reference.containsKey(e.getKey())) {
                this._reference.remove(e.getKey());
                this._reference.put(e.getKey(), e.getValue());
            }
        }
    }
    public final HashMap<Integer, Integer> getReference() {
        return this._reference;
    }
}
