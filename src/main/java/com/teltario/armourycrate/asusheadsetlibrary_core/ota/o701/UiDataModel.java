/*
 * One process-wide map of named values, open to concurrent get and set.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.o701;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Parameters OtaO701 shares between its connection, FOTA and commit steps (address, running flags,
 * battery threshold), kept by name for the life of the process.
 */
public class UiDataModel {
    private static final UiDataModel INSTANCE = new UiDataModel();
    private final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    public static UiDataModel getInstance() {
        return INSTANCE;
    }

    public void setParam(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values with NullPointerException, so a parameter
        // cannot be cleared by setting null.
        params.put(key, value);
    }

    /** The value last set under the key, or null. */
    public Object getParam(String key) {
        return params.get(key);
    }
}
