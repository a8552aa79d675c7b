/*
 * Single-letter codes for five log severities, printed in each entry.
 */
package com.teltario.rog.libroglogger.pojo

enum class RLogLevel (val `val`:String) {
    Verbose("V"),
    Info("I"),
    Debug("D"),
    Warning("W"),
    Error("E")
}
