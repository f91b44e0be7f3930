package com.dorvira.picnic;

public final class BuildConfig {

    public static final Boolean ACRA_ENABLED = false;
    public static final Boolean DEBUG_LOGGING = false;
}
