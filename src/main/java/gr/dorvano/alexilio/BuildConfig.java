package gr.dorvano.alexilio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
