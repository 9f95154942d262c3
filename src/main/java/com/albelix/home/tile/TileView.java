package com.albelix.home.tile;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.albelix.home.HomeTile;

/** A tile drawn at its place and size, its title sized for the view's width. */
public class TileView extends TextView {

    public TileView(Context context, HomeTile tile, int viewWidth) {
        super(context);
        setLayoutParams(tile.layoutParams());
        setBackgroundColor(tile.color);
        setText(tile.title);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // The text size is a twentieth of the view's width in pixels, whatever the tile's size.
        // For example, 1080 px gives 54 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, viewWidth / 20f);
    }
}
