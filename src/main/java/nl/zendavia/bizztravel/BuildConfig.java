package nl.zendavia.bizztravel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
