package com.albelix.home;

import android.graphics.Color;

import org.json.JSONObject;

public class HomeLayout {
    private final JSONObject json;

    HomeLayout(JSONObject json) {
        this.json = json;
    }

    public String getBgImageUrl() {
        // Returns an empty string when the URL is missing.
        return json.optString("bgImageUrl");
    }

    /** "aspectFill" fills the view with the image; any other mode makes it the content's background. */
    public String getBgImageMode() {
        return json.optString("bgImageMode");
    }

    public double getVisibleContentHeight() {
        // Returns 0 when the height is missing.
        return json.optDouble("visibleContentHeight", 0);
    }

    public int getBgColor() {
        // The default is white. An unreadable colour string throws IllegalArgumentException.
        return Color.parseColor(json.optString("bgColor", "#FFFFFF"));
    }
}
