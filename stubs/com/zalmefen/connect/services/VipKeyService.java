/*
 * Stand-in for the membership service that redeems VIP keys. That service is not here, and a VIP key is a
 * purchase check, so this stand-in refuses every key, with a reason: no key, setting or date makes one pass.
 */
package com.zalmefen.connect.services;

public class VipKeyService {

    /** Returns why the key was refused. */
    public static String redeem(String key) {
        return "VIP key " + key + " was not accepted: the membership service could not confirm it.";
    }
}
