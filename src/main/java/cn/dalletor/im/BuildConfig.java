package cn.dalletor.im;

/**
 * What the Android Gradle plugin would generate for this build; only the field the code reads.
 */
public final class BuildConfig {
    public static final boolean ENTERPRISE_MODE = true;
}
