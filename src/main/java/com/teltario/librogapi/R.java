package com.teltario.librogapi;

public final class R {
    private R() {
    }
}
