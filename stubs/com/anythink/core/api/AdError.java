/*
 * Stand-in for the ad SDK's AdError, written for this project: the SDK is not served here.
 * It carries a readable text of what failed.
 */
package com.anythink.core.api;

public class AdError {
    private final String msg;

    public AdError(String _msg) {
        msg = _msg;
    }

    public String getFullErrorInfo() {
        return msg;
    }
}
