/*
 * Wraps one tile object from the home answer. Its id, selectability and linked module are read
 * from the JSON on each call.
 */
package com.albelix.home;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.albelix.config.Config;
import com.albelix.module.Module;

import org.json.JSONObject;

/** A tile of the home screen, at the place and size in pixels that the server gave it. */
public class HomeTile {
    public boolean visible;
    public final String title;
    public final int color;
    private final JSONObject json;

    HomeTile(JSONObject json) {
        this.json = json;
        visible = json.optBoolean("visible", true);
        title = json.optString("title");
        // Color.parseColor throws IllegalArgumentException on a malformed string; a missing colour
        // falls back to grey.
        color = Color.parseColor(json.optString("color", "#607D8B"));
    }

    public int getId() {
        return json.optInt("id");
    }

    public boolean isSelectable() {
        return json.optBoolean("selectable");
    }

    public Module getLinkedModule() {
        // A missing moduleId becomes -1, which finds no module unless the config has one with id
        // -1.
        return Config.getInstance().getModule(json.optInt("moduleId", -1));
    }

    public RelativeLayout.LayoutParams layoutParams() {
        // Builds a new params object on each call, with size and margins in pixels and 0 for
        // missing values. TileView and TouchView both use it, so the overlay covers the tile
        // exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(json.optInt("width"), json.optInt("height"));
        params.leftMargin = json.optInt("x");
        params.topMargin = json.optInt("y");
        return params;
    }
}
