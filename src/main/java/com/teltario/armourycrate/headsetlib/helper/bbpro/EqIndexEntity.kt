/*
 * Room entity with one row per address, mode and EQ index, storing a nickname, sample rate and EQ
 * data.
 */
package com.teltario.armourycrate.headsetlib.helper.bbpro

import androidx.room.Entity

/**
 * The composite key allows only one row for each address, mode and eqIndex triple.
 */
@Entity(tableName = "table_eq_index", primaryKeys = ["address", "mode", "eqIndex"])

data class EqIndexEntity (
    var address: String,
    var mode: Int,
    var eqIndex: Int,
    var nickName: String,
    var sampleRate: Byte,
    var defaultEqData: String,
    var customizeEqData: String,
)
