package com.dorvira.picnic;

public final class BuildConfig {

    public static final Boolean ACRA_ENABLED = false;
    public static final Boolean DEBUG_LOGGING = false;
    // Not "debug": AppSignature's signing check stays in force.
    public static final String BUILD_TYPE = "release";
    public static final boolean TEST = false;
}
