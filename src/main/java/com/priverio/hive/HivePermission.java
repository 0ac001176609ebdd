/*
 * Pairs a permission code and the rationale text shown for it with a callback; run forwards the
 * permission result code to that callback unchanged.
 */
package com.priverio.hive;

public class HivePermission {

    public final String code;
    public final String rationale;
    private final HiveCallback callback;

    //------------------------------------------------
    public HivePermission(String permission, String rationale, HiveCallback callback) {

        this.code       = permission;
        this.rationale  = rationale;
        this.callback   = callback;
    }

    //------------------------------------------------
    public void run(int permissionResult) {

        callback.run(permissionResult);
    }
}
