package ch.weltarel.swissjass;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
