// Stand-in for Play services' Status (com.google.android.gms.common.api.Status). The app's code
// never names this type, so the stand-in uses the real name; c() is isSuccess as the code calls it.
package com.google.android.gms.common.api;

public final class Status {

    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * isSuccess
     */
    public boolean c() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (success ? "SUCCESS" : "ERROR") + ", message=" + message + "}";
    }
}
