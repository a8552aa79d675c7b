/*
 * Composite key of address and role for hash-based collections. The hash is the sum of both field
 * hashes, so equal keys hash alike, and both fields must be non-null.
 */
package com.lorvevel.libfota1568.fota.stage;

public class MapKey {
    public String Addr, Role;

    @Override
    public final int hashCode() {
        return Addr.hashCode() + Role.hashCode();
    }

    @Override
    public final boolean equals(Object object) {

        MapKey mapKey = (MapKey) object;
        boolean pass = Addr.equals(mapKey.Addr);
        pass &= Role.equals(mapKey.Role);
        return pass;
    }
}
