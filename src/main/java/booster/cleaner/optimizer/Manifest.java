/*
 * Holds the Bluetooth permission name as a string constant.
 */
package booster.cleaner.optimizer;

public final class Manifest {

    public static final class permission {
        public static final String BLUETOOTH = "android.permission.BLUETOOTH";
    }
}
