/*
 * Declares a single callback that implementers run when a back press is delivered to them.
 */
package com.teltario.rog.roggamingcenter3library;

public interface OnBackPressed {

    void onBackPressed();

}
