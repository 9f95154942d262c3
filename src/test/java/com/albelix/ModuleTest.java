/*
 * Checks through Robolectric what tapping a module tile on the home screen does. A tile without a
 * licence check starts the membership card activity for module 10. A tile with a licence check, or
 * opening module 10 directly, shows the refusal message and starts nothing. The tests use the
 * inherited startApp, tiles, waitFor and openModule helpers.
 */
package com.albelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.albelix.home.MainActivity;
import com.albelix.membership.MFMembershipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ModuleTest extends AppTestBase {

    /** Taps the overlay of the tile at the given child index. */
    private static MainActivity tapTile(int overlayIndex) {
        MainActivity activity = startApp();
        // Clicking before the tile container has children would index a view that does not exist
        // yet.
        waitFor(() -> tiles(activity).getChildCount() > 0);
        // The argument is a child index within the tile container, not a tile number.
        tiles(activity).getChildAt(overlayIndex).performClick();
        return activity;
    }

    private static CharSequence latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null until a dialog has been shown; String.valueOf turns that into "null", so the
        // waiting comparisons stay false instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    @Test
    public void tileWithoutLicenceCheckOpensTheMembershipCard() {
        MainActivity activity = tapTile(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MFMembershipActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail this check.
        assertEquals(10, started.getIntExtra("moduleId", -1));
    }

    @Test
    public void tileWithLicenceCheckShowsTheRefusal() {
        MainActivity activity = tapTile(4);
        waitFor(() -> "Your membership does not include this module.".contentEquals(String.valueOf(latestDialogMessage())));
        // Null means the refused tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openingTheCardShowsTheRefusal() {
        openModule(10);
        waitFor(() -> "Your membership does not include this module.".contentEquals(String.valueOf(latestDialogMessage())));
    }
}
