/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package de.syvolio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.syvolio.permission.C2D_MESSAGE";
    }
}
