/*
 * Exercises the home screen's loading paths against the test server. These are the first load with
 * its tiles, title, background and success event; a pull to refresh that asks for an uncached
 * answer; and the error panel, shown when offline or when the server is down, whose button
 * reloads. Network state is faked by swapping the shadow ConnectivityManager's active network. The
 * refresh is triggered by calling the swipe layout's listener directly.
 */
package com.albelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.home.MainActivity;
import com.albelix.home.tile.TileView;
import com.albelix.home.tile.TouchView;
import com.albelix.myfitapplib.R;
import com.albelix.utils.FlashMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class HomeScreenTest extends AppTestBase {

    /**
     * The first connected network seen is kept, so going online again restores that same object.
     */
    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        // Null as the active network is what NetworkUtils reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private static void pullToRefresh(MainActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // mListener is the layout's listener field. Calling it runs the screen's refresh as a
        // swipe would, without a touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void opensWithTheClubsTilesAndLogsTheSuccess() {
        MainActivity activity = startApp();
        waitFor(() -> tiles(activity).getChildCount() > 0);
        // Welcome (no overlay), membership card and partner card (each with an overlay); the invisible tile is skipped.
        assertEquals(5, tiles(activity).getChildCount());
        assertEquals("Welcome to Riverside", ((TextView) tiles(activity).getChildAt(0)).getText().toString());
        assertTrue(tiles(activity).getChildAt(1) instanceof TileView);
        assertTrue(tiles(activity).getChildAt(2) instanceof TouchView);
        assertEquals("Riverside Fitness", activity.getTitle().toString());
        ImageView background = activity.findViewById(R.id.bg_image);
        // The background image loads after the tiles, so it is awaited separately.
        waitFor(() -> background.getDrawable() != null);
        // The event string matches ServerLogEventType.HOME_SCREEN_API_SUCCESS. It reaches the
        // server through the posted event queue, so it is awaited.
        waitFor(() -> server.events.stream().anyMatch(e -> e.optString("eventType").equals("home_screen_api_success")));

        // Leaving within the first second: the delayed load finds the screen gone and does nothing.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Advancing the looper one second runs the delayed load against the destroyed activity.
        // The test only requires that this runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullToRefreshReloadsWithForceRefresh() {
        MainActivity activity = startApp();
        waitFor(() -> tiles(activity).getChildCount() > 0);
        // Counting home requests before the refresh lets get(before) pick exactly the request that
        // the refresh made.
        int before = requests("GET /home").size();
        pullToRefresh(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        waitFor(() -> requests("GET /home").size() > before && !swipe.isRefreshing());
        // The first home request after the refresh must be recorded with a trailing no-cache,
        // which is how a forced refresh shows.
        assertTrue(requests("GET /home").get(before).endsWith("no-cache"));
        assertEquals(5, tiles(activity).getChildCount());
    }

    @Test
    public void offlineWithNothingStoredShowsTheErrorAndItsButtonReloads() {
        // Going offline before the first launch leaves no stored home answer, so the error panel
        // is all the screen can show.
        setOnline(false);
        MainActivity activity = startApp();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor(() -> flash.isShown());
        // Child 2 is the button, by the order in which FlashMessage adds its views.
        Button button = (Button) flash.getChildAt(2);
        assertEquals(activity.getString(R.string.HOME_ERR_VIEW_BTN_REFRESH), button.getText().toString());

        setOnline(true);
        button.performClick();
        // Five tiles show that the reload went through once the network was back.
        waitFor(() -> tiles(activity).getChildCount() == 5);
        // The failure event, queued while offline, goes out with the next submit.
        waitFor(() -> server.events.stream().anyMatch(e -> e.optInt("errorCode") == 1002));
    }

    @Test
    public void configSyncErrorWithoutAClubShowsTheErrorAndItsButtonReloads() throws Exception {
        // With the server stopped, the config sync fails before any club is known.
        server.stop();
        MainActivity activity = startApp();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor(() -> flash.isShown());
        assertEquals("Server unreachable", ((TextView) flash.getChildAt(0)).getText().toString());
        assertEquals("Try again", ((Button) flash.getChildAt(2)).getText().toString());

        // startServer makes a new server and points the API address at it, so the retry reaches a
        // live one.
        startServer();
        flash.getChildAt(2).performClick();
        waitFor(() -> tiles(activity).getChildCount() == 5);
    }

    @Test
    public void offlineShowsTheToastOrTheStoredAnswer() {
        MainActivity first = startApp();
        waitFor(() -> tiles(first).getChildCount() > 0);
        setOnline(false);
        // With a home answer already loaded, an offline refresh only shows the no-network toast.
        pullToRefresh(first);
        assertEquals(first.getString(R.string.home_screen_no_network_toast_message), ShadowToast.getTextOfLatestToast());

        // A new launch while still offline fills all five tiles from the answer the first load
        // left behind.
        MainActivity second = startApp();
        waitFor(() -> tiles(second).getChildCount() == 5);
    }
}
