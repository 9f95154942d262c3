package de.appsonair.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the appsonair utils library's YesCancelDialog, which no registry serves: a
 * two-button dialog whose yes runs the given Runnable.
 */
public class YesCancelDialog {

    public static void show(Activity activity, String title, String message, final Runnable onYes) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onYes.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
