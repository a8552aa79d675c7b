/*
 * Fixes dump type Mini_Dump and region index 0 for the inherited StageQueryDumpLogAddress, adding
 * no sending or parsing of its own.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.liblogdump.LorvevelDumpMgr;

/**
 * Asks for the address and length of the exception log: the first region of the minidump type.
 */
public class StageGetExceptionLogAddress extends StageQueryDumpLogAddress {

    public StageGetExceptionLogAddress(LorvevelDumpMgr mgr) {
        super(mgr, DumpTypeEnum.Mini_Dump, 0);
    }
}
