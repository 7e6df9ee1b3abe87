/*
 * Exposes the package's C2D_MESSAGE permission string as a constant under Manifest.permission.
 */
package com.pellarex.sincere.hospice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pellarex.sincere.hospice.permission.C2D_MESSAGE";
    }
}
