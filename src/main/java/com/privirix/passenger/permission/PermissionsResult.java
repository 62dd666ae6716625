/*
 * Holds the result of a permission check: either one permission name or an array of names, plus
 * whether the check found it granted. Each constructor fills only one of the two name fields and
 * leaves the other null, so readers must check both getters.
 */
package com.privirix.passenger.permission;

/**
 * 权限回调
 */
public class PermissionsResult {

    private String permissionsKey;

    private String[] permissionsKeys;

    /**
     * True only when the permission was already granted at the time of the check.
     */
    private boolean isGain;

    public PermissionsResult(String permissionsKey, boolean isGain) {
        this.permissionsKey = permissionsKey;
        this.isGain = isGain;
    }

    public PermissionsResult(String[] permissionsKeys,boolean isGain){
        this.permissionsKeys = permissionsKeys;
        this.isGain = isGain;
    }

    public String getPermissionsKey() {
        return permissionsKey;
    }

    public void setPermissionsKey(String permissionsKey) {
        this.permissionsKey = permissionsKey;
    }

    public String[] getPermissionsKeys() {
        return permissionsKeys;
    }

    public void setPermissionsKeys(String[] permissionsKeys) {
        this.permissionsKeys = permissionsKeys;
    }

    public boolean isGain() {
        return isGain;
    }

    public void setGain(boolean gain) {
        isGain = gain;
    }
}
