/*
 * Stand-in for the sign-in server, which is not here: it accepts any non-empty e-mail and password and
 * issues a new random token for the account.
 */
package com.zalmefen.connect.services;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SignInService {

    public static JSONObject signIn(String email, String password) throws JSONException {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("An e-mail and a password are required");
        }
        return new JSONObject()
                .put("id", UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).toString())
                .put("name", email.split("@")[0])
                .put("email", email)
                .put("token", UUID.randomUUID().toString());
    }
}
