package com.mi.socialconnect.service;

import com.mi.socialconnect.Utilities.EGLogging;

/**
 * Hands a newly registered user over to TrueID, the outside identity service. No address of
 * that service is configured anywhere, so the hand-over is only logged.
 */
public class EGTrueIdService {

    public void registerTrueId(String phoneNumber, String password, String thaiId) {
        EGLogging.logI("EGTrueIdService", "registerTrueId: phone " + phoneNumber + ", thai id " + thaiId);
    }
}
