/*
 * Checks home screen behaviour beyond the tiles, against the test server. It covers the
 * conversation badge and the screen it opens, the notification consent dialog sending its answer,
 * and the Bluetooth dialog, which appears only once across config syncs. Answers arrive from
 * requests on other threads, so each step is awaited with waitFor, which runs the main looper
 * until the state appears.
 */
package com.albelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.R;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.utils.BluetoothUtils;
import com.nex3z.notificationbadge.NotificationBadge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

public class HomeExtrasTest extends AppTestBase {

    /**
     * Filters every dialog shown so far in this test by its title text. A count therefore also
     * includes dialogs raised by earlier activities of the same test.
     */
    private static List<AlertDialog> dialogs(MainActivity activity, int titleId) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> (AlertDialog) d)
                .filter(d -> activity.getString(titleId).equals(String.valueOf(shadowOf(d).getTitle())))
                .collect(Collectors.toList());
    }

    /** Expires the stored config and starts the app again, which syncs it. */
    private MainActivity syncAgain(MainActivity previous) {
        // Removing last_sync makes the stored config look expired. commit writes it at once, so
        // the next activity sees the change.
        previous.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("last_sync").commit();
        // The count taken before starting tells a new config request apart from the earlier ones.
        int configs = requests("GET /config").size();
        MainActivity activity = startApp();
        waitFor(() -> requests("GET /config").size() > configs && tiles(activity).getChildCount() > 0);
        return activity;
    }

    @Test
    public void badgeShowsTheUnreadCountAndOpensTheConversations() {
        MainActivity activity = startApp();
        waitFor(() -> tiles(activity).getChildCount() > 0);
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.conversation_action_button);
        assertTrue(item.isVisible());
        NotificationBadge badge = item.getActionView().findViewById(R.id.message_badge);
        // The badge is filled only after the unread count arrives, so the test waits for the text
        // instead of asserting it at once.
        waitFor(() -> "5".equals(badge.getTextView().getText().toString()));

        item.getActionView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationsListActivity.class.getName(), started.getComponent().getClassName());
        ConversationsListActivity conversations = Robolectric.buildActivity(ConversationsListActivity.class, started).setup().get();
        // The list is the first child of the content view. Its three rows load from the server, so
        // the count is awaited before the first row's label is read.
        ListView list = (ListView) ((ViewGroup) conversations.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Front desk (2)", list.getAdapter().getItem(0));
    }

    @Test
    public void consentDialogsYesSendsTheConsent() {
        MainActivity activity = startApp();
        // The dialog is found by its title string. Clicking yes makes the app post the consent
        // body that the server records, and both flags must be true.
        waitFor(() -> !dialogs(activity, R.string.push_notification_tittle).isEmpty());
        dialogs(activity, R.string.push_notification_tittle).get(0).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.consents.isEmpty());
        assertTrue(server.consents.get(0).optBoolean("consent"));
        assertTrue(server.consents.get(0).optBoolean("consentGiven"));
    }

    @Test
    public void bluetoothDialogShowsOnceAndTurnsBluetoothOn() {
        // Bluetooth is switched off on the shadow adapter before launch so that the enable dialog
        // is offered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity first = startApp();
        waitFor(() -> !dialogs(first, R.string.enable_bluetooth_dialog_title).isEmpty());
        dialogs(first, R.string.enable_bluetooth_dialog_title).get(0).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits until BluetoothUtils reads the adapter as enabled after the positive button.
        waitFor(BluetoothUtils::isBluetoothEnabled);

        // Once the config has expired it is synced again, with Bluetooth off once more: no second dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The count covers every dialog shown in this test, so 1 means only the first launch's
        // dialog.
        assertEquals(1, dialogs(syncAgain(first), R.string.enable_bluetooth_dialog_title).size());
        // With Bluetooth on, the next sync starts monitoring the club's region.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        syncAgain(first);
        // get(0) requires a scan to be running, and exactly one filter is expected in it.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().size());
    }
}
