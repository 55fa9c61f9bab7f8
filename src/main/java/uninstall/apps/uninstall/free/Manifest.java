/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package uninstall.apps.uninstall.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "uninstall.apps.uninstall.free.permission.C2D_MESSAGE";
    }
}
