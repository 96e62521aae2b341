package com.branolor.lcsd.hkplmobileapp.common;

/**
 * Told the push token once the messaging service has one.
 */
public interface APNTokenInterface {
    void onTokenReceived(String token);
}
