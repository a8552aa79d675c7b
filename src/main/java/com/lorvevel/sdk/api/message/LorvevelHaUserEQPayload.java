/*
 * Holds an overall value plus a band map seeded with fixed keys and overlaid with the caller's
 * values, the same way as the speaker reference map.
 */
package com.lorvevel.sdk.api.message;

import java.util.HashMap;
import java.util.Map;

public class LorvevelHaUserEQPayload {
    private HashMap<Integer, Integer> bands;
    private int overall;
    public LorvevelHaUserEQPayload(int overall, HashMap<Integer, Integer> bands) {
        this.overall = overall;
        this.bands = new HashMap<Integer, Integer>();
        // Seeds 50 keys, from 0 to 12250 in steps of 250, all set to zero. Only these keys can
        // take caller values, so a band keyed 500 is kept and one keyed 300 is dropped.
        for (int i = 0; i < 50; i++) {
            this.bands.put(i * 250, 0);
        }
        for (Map.Entry<Integer, Integer> e : bands.entrySet()) {
            if (this.bands.containsKey(e.getKey())) {
                this.bands.remove(e.getKey());
                this.bands.put(e.getKey(), e.getValue());
            }
        }
    }

    public final HashMap<Integer, Integer> getBands() {
        return this.bands;
    }

    public final void setOverall(int overall) {}
    public final int getOverall() {
        return this.overall;
    }
}
