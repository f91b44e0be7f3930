/*
 * Gives the filter tests a signing certificate on the test package and reads private fields by
 * reflection.
 */
package com.dorvira.picnic.filter;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** Shared steps of the filter tests. */
final class FilterTestSupport {

    private FilterTestSupport() {
    }

    /** The pipeline reads the signing certificate: give the package one, as a signed install has. */
    static void installSignature() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package record held by the shadow package manager, so later package lookups
        // see the new signatures.
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces whatever signatures the record had with this one.
        info.signatures = new Signature[] { new Signature("308201a2a003020102020900c0ffee0123456789") };
    }

    static Object field(Object target, Class<?> owner, String name) throws Exception {
        // Only fields declared on owner itself are found, so callers pass the declaring class, and
        // setAccessible lets a private field be read.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
