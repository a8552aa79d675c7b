package com.qualcomm.qti.gaiaclient.core;

public final class R {
    private R() {
        // Prevent initialisation of this class.
    }
}
