// Stand-in for the Play services Status: the message of a request that failed.
package com.google.android.gms.common.api;

public final class Status {

    private final String message;

    public Status(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Status: " + message;
    }
}
