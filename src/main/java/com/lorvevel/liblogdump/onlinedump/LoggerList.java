package com.lorvevel.liblogdump.onlinedump;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
A custom implementation of the Java ArrayList to expose the protected method removeRange
 */

public class LoggerList<E> extends ArrayList<E> {
    /**
     * Public so callers can drop a consumed prefix of buffered bytes in one call instead of
     * removing elements one at a time.
     */
    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
    }

    /**
     * Copies list[fromIndex, toIndex) into a new byte array; bounds follow subList, so fromIndex
     * greater than toIndex or an index past size throws.
     */
    public final byte[] subArray(int fromIndex, int toIndex, LoggerList<Byte> list) {
        List<Byte> subList = list.subList(fromIndex, toIndex);
        byte[] result = new byte[toIndex - fromIndex];
        int cnt = 0;
        for (byte b : subList)
            result[cnt++] = b;
        return result;
    }
}
