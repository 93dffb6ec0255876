/*
 * Exposes one package-scoped permission name as a nested-class constant.
 */
package vas.master.vpn.vasmaster;

@SuppressWarnings("all")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vas.master.vpn.vasmaster.permission.C2D_MESSAGE";
    }
}
