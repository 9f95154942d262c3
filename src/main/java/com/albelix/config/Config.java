/*
 * Holds the club config, stored as one JSON string under "config" in the "config" preferences,
 * plus flags and settings in that same file. Each getter reads preferences and reparses the JSON,
 * so a store from ConfigSync is seen at once. Missing or unreadable config gives defaults: null
 * club, no modules and empty regions.
 */
package com.albelix.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.module.MembershipCardModule;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The club's config as last synced, and the app's own settings, kept in SharedPreferences.
 */
public class Config {
    private static Config instance;
    /**
     * Made once per Config object, and the singleton lasts for the process, so each process run
     * has its own GUID.
     */
    private final String sessionGUID = UUID.randomUUID().toString();

    /**
     * Synchronized so that threads racing on first use still create only one instance.
     */
    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.instance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private JSONObject json() {
        try {
            // With no stored config, this parses "{}"; a corrupt string also gives an empty
            // object, so getters fall back to defaults instead of throwing.
            return new JSONObject(prefs().getString("config", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private boolean flag(String name, boolean defaultValue) {
        return prefs().getBoolean(name, defaultValue);
    }

    private void setFlag(String name, boolean value) {
        prefs().edit().putBoolean(name, value).apply();
    }

    /** The API's address: a setting, by default this machine. */
    public String getApiUrl() {
        // Falls back to the R.string.api_url resource until setApiUrl stores a value.
        return prefs().getString("api_url", App.instance().getString(R.string.api_url));
    }

    public void setApiUrl(String url) {
        prefs().edit().putString("api_url", url).apply();
    }

    /**
     * Package-private; ConfigSync.parse calls it with the whole answer. The sync time is reset on
     * each store.
     */
    void store(JSONObject config) {
        prefs().edit().putString("config", config.toString()).apply();
        updateConfigLastSync();
    }

    public boolean didExpireConfig() {
        // ttl is in seconds. With last_sync 1,000,000 ms and ttl 3600, expiry is 1,000,000 +
        // 3,600,000 = 4,600,000 ms. Without a ttl, expiry equals last_sync, so the config reads as
        // expired right away.
        long expiry = prefs().getLong("last_sync", 0) + json().optLong("ttl") * 1000;
        return !prefs().contains("config") || System.currentTimeMillis() >= expiry;
    }

    public void updateConfigLastSync() {
        prefs().edit().putLong("last_sync", System.currentTimeMillis()).apply();
    }

    public Club getActiveClub() {
        JSONObject club = json().optJSONObject("club");
        return club == null ? null : new Club(club);
    }

    public int getDefaultClubId() {
        return App.instance().getResources().getInteger(R.integer.club_id);
    }

    /**
     * Returns the first module with a matching id, or null. Type "membershipCard" gets the
     * MembershipCardModule subclass; all others get a plain Module.
     */
    public Module getModule(int id) {
        JSONArray modules = json().optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (module.optInt("id") == id) {
                return "membershipCard".equals(module.optString("type")) ? new MembershipCardModule(module) : new Module(module);
            }
        }
        return null;
    }

    public JSONArray getBeaconRegions() {
        JSONObject club = json().optJSONObject("club");
        JSONArray regions = club == null ? null : club.optJSONArray("beaconRegions");
        // Never returns null, so callers can loop over the result directly.
        return regions == null ? new JSONArray() : regions;
    }

    public boolean isEnabledPersonalComm() {
        return json().optBoolean("personalComm");
    }

    public boolean showNotification() {
        return json().optBoolean("showNotification");
    }

    public String getAPI19PushMessage() {
        return json().optString("api19PushMessage");
    }

    public boolean isNotificationUserConsentGiven() {
        // "consent_given" is only ever set to true here, while "consent" holds the answer itself,
        // true or false.
        return flag("consent_given", false);
    }

    public void setNotificationUserConsentGiven() {
        setFlag("consent_given", true);
    }

    public boolean getNotificationUserConsent() {
        return flag("consent", false);
    }

    public void setNotificationUserConsent(boolean consent) {
        setFlag("consent", consent);
    }

    public void setNotificationShownTimestamp(long timestamp) {
        prefs().edit().putLong("notification_shown", timestamp).apply();
    }

    public boolean getAppOpenByInstall() {
        // Defaults to true until setAppOpenByInstall stores a value.
        return flag("open_by_install", true);
    }

    public void setAppOpenByInstall(boolean value) {
        setFlag("open_by_install", value);
    }

    public boolean getBluetoothWarningShown() {
        return flag("bluetooth_warning_shown", false);
    }

    public void setBluetoothWarningShown(boolean value) {
        setFlag("bluetooth_warning_shown", value);
    }

    public String getSessionGUID() {
        return sessionGUID;
    }
}
