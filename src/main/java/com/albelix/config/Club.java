package com.albelix.config;

import android.graphics.Color;

import org.json.JSONObject;

public class Club {
    private final JSONObject json;

    Club(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        // Returns 0 when the id is missing.
        return json.optInt("id");
    }

    public String getName() {
        return json.optString("name");
    }

    /** The club's colour, for the action bar and the refresh wheel. */
    public int getColor() {
        // The default colour is used when none is given. A colour string that parseColor can't
        // read throws IllegalArgumentException.
        return Color.parseColor(json.optString("color", "#3F51B5"));
    }
}
