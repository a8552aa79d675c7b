package com.altezo.alwan;

public final class R {
    private R() {
        // Prevent initialisation of this class.
    }
}
