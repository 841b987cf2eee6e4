/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package dorrezo.carrom.king;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dorrezo.carrom.king.permission.C2D_MESSAGE";
    }
}
