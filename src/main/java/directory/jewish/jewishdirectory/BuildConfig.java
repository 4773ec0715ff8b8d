package directory.jewish.jewishdirectory;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
