/*
 * Declares the app's map-receive permission name as a string constant.
 */
package directory.jewish.jewishdirectory;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "directory.jewish.jewishdirectory.permission.MAPS_RECEIVE";
    }
}
