/*
 * Stores one signed-in user per provider id in the "users" preferences, as JSON with username,
 * password, card and metadata. save, called from a profile request's parse, writes an entry;
 * getUserByProviderId reads it back as an AppUser, and removeUserByProvider deletes it.
 */
package com.albelix.modal;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.membership.model.Membercard;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

/** The user signed in to a provider, with the card and metadata of the last profile answer. */
public class AppUser {
    private final String providerId;
    private final JSONObject json;

    private AppUser(String providerId, JSONObject json) {
        this.providerId = providerId;
        this.json = json;
    }

    private static SharedPreferences prefs() {
        return App.instance().getSharedPreferences("users", Context.MODE_PRIVATE);
    }

    /**
     * Returns null both when nothing is stored for the provider and when the stored text is not
     * valid JSON.
     */
    public static AppUser getUserByProviderId(String providerId) {
        try {
            String stored = prefs().getString(providerId, null);
            return stored == null ? null : new AppUser(providerId, new JSONObject(stored));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void save(String providerId, String userName, String password, JSONObject card, JSONObject metaData) throws JSONException {
        // In org.json, put with a null value removes the key, so a missing metadata object leaves
        // no "metadata" field and getMetaData returns null.
        JSONObject json = new JSONObject().put("username", userName).put("password", password).put("card", card).put("metadata", metaData);
        // Replaces any earlier entry for the same provider id.
        prefs().edit().putString(providerId, json.toString()).apply();
    }

    public static void removeUserByProvider(String providerId) {
        prefs().edit().remove(providerId).apply();
    }

    public Membercard getMemberCard() {
        JSONObject card = json.optJSONObject("card");
        // A user saved without a card object has no card, and null is returned.
        return card == null ? null : new Membercard(card);
    }

    public JSONObject getMetaData() {
        return json.optJSONObject("metadata");
    }

    public String getUserName() {
        return json.optString("username");
    }

    public String getPassword() {
        return json.optString("password");
    }

    public String getProviderId() {
        return providerId;
    }
}
