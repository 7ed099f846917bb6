// Part of the Facebook stand-in (no class of the real SDK): reads the one account it signs in,
// stubs/facebook-account.json relative to the working directory.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandInAccount {
    public static final String FILE = "stubs/facebook-account.json";

    private StandInAccount() {
    }

    /** The account's fields: id, access_token and its profile fields. */
    public static JSONObject read() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new FacebookException("Cannot read the Facebook account " + FILE + ": " + e.getMessage(), e);
        }
    }
}
