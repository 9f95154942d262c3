package com.albelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.albelix.home.MainActivity;
import com.albelix.home.tile.TouchView;
import com.albelix.myfitapplib.R;
import com.albelix.utils.FlashMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: it plays the host's part. It starts the API stand-in, points the app at
 * it, opens the launcher under Robolectric and prints what the home screen shows.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = startApp();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        // Also stops when the flash message shows, so a failed load still prints something.
        waitFor(() -> tiles(activity).getChildCount() > 0 || flash.isShown());
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < tiles(activity).getChildCount(); i++) {
            View view = tiles(activity).getChildAt(i);
            // Overlays carry no text and are not printed; they only mark the tile before them.
            if (view instanceof TouchView) {
                continue;
            }
            // A tile opens a module only when the next child is its overlay; the bound check
            // covers the last child.
            boolean selectable = i + 1 < tiles(activity).getChildCount() && tiles(activity).getChildAt(i + 1) instanceof TouchView;
            System.out.println("Tile: " + ((TextView) view).getText() + (selectable ? " (opens a module)" : ""));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are printed, since the shown list also keeps dismissed
            // ones.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        if (flash.isShown()) {
            System.out.println("Message: " + ((TextView) flash.getChildAt(0)).getText() + ": " + ((TextView) flash.getChildAt(1)).getText());
        }
    }
}
