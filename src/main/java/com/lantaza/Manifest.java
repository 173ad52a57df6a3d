/*
 * Holds the app's custom permission name as a constant for code that needs to refer to it.
 */
package com.lantaza;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lantaza.permission.C2D_MESSAGE";
    }
}
