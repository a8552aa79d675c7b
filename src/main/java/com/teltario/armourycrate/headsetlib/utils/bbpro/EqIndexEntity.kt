/*
 * Mutable data record that ties an equalizer index, a nickname and default and customized EQ data
 * strings to a device address.
 */
package com.teltario.armourycrate.headsetlib.utils.bbpro

data class EqIndexEntity(
    public var address: String,
    public var mode: Int,
    public var eqIndex: Int,
    public var nickName: String,
    public var sampleRate: Byte,
    public var defaultEqData: String,
    public var customizeEqData: String,
)
