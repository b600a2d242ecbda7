package com.dt11.minecraft.ipuseraccess;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Looks a player's UUID up by name at the account service. The system property
 * ipuseraccess.profile_url, when set, replaces the service's address.
 */
public class UUIDFetcher {

    private static final String PROFILE_URL = "https://api.mojang.com/users/profiles/minecraft/";

    /**
     * The service answers {"id": "<32 hex digits>", "name": "<name>"}, or nothing when the name
     * has no account.
     *
     * @return the UUID, or null when the name has no account
     */
    public static UUID getUUIDOf(String name) throws Exception {
        // The property is read on every call. Encoding the name keeps spaces and symbols from
        // changing the path.
        URL url = new URL(System.getProperty("ipuseraccess.profile_url", PROFILE_URL) + URLEncoder.encode(name, "UTF-8"));
        // The stream is closed even when parsing fails.
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject profile = new Gson().fromJson(reader, JsonObject.class);
            // Gson gives null for an empty body, which is what an unknown name yields.
            if (profile == null)
                return null;
            // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef
            return UUID.fromString(profile.get("id").getAsString()
                    .replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        }
    }
}
