package com.albelix.utils;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarUtils {

    /** Shows the up arrow when showBack; the manifest's parent activity is its target. */
    public static void setActionBar(Activity activity, boolean showBack) {
        ActionBar actionBar = activity.getActionBar();
        // Some themes have no action bar, and then nothing happens.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }
}
