// Small replacement for RxPermissions' result type (not served by the registry), written from its callers.
package com.tbruyelle.rxpermissions2;

/**
 * Lacks the equals and hashCode of the RxPermissions class, so two results compare by identity.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /** The activity may still ask again (the user did not choose "don't ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{" + name + ", granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
