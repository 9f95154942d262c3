/*
 * Wraps one entry of the config's modules array. Getters read the JSON on each call and give 0, ""
 * or false for missing fields. The JSON is protected so subclasses can read their own fields.
 */
package com.albelix.module;

import org.json.JSONObject;

/** A module of the club's config, which a tile opens. */
public class Module {
    protected final JSONObject json;

    public Module(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isLicenceCheckEnabled() {
        return json.optBoolean("licenceCheck");
    }

    public String getProviderIdAsString() {
        return json.optString("providerId");
    }
}
