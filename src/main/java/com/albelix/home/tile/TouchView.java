/*
 * Makes a clickable transparent view placed and sized like its tile. A state list background
 * darkens it while pressed.
 */
package com.albelix.home.tile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.albelix.home.HomeTile;

/** The clickable overlay of a selectable tile; it darkens the tile while pressed. */
public class TouchView extends View {

    public TouchView(Context context, HomeTile tile) {
        super(context);
        setLayoutParams(tile.layoutParams());
        StateListDrawable background = new StateListDrawable();
        // 0x66000000 is black at alpha 0x66, about 40% opacity.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x66000000));
        // An empty state set matches every state, and the first match wins, so it must come after
        // the pressed entry or it would hide it.
        background.addState(new int[0], new ColorDrawable(0x00000000));
        setBackground(background);
        setClickable(true);
    }
}
