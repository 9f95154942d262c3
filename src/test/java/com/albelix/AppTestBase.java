package com.albelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.membership.MFMembershipActivity;
import com.albelix.myfitapplib.R;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.MFRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.ApiStandIn;

/** Runs each test against a fresh API stand-in that the app's API address setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new ApiStandIn();
        // Set before any screen starts, so that every request goes to this server.
        Config.getInstance().setApiUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The requests the stand-in received that start with the prefix, such as "GET /home". */
    protected List<String> requests(String prefix) {
        return server.requests.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds, while the app's requests run on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the callbacks that worker threads have posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the request threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last answer posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and lets the home screen load. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home load is delayed, and one second lets it start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Opens a module of the synced config from the home screen, as a tile does. */
    public static MFMembershipActivity openModule(int moduleId) {
        return moduleScreen(moduleId).get();
    }

    /** Opens a module as openModule does; the controller drives the screen's lifecycle. */
    public static ActivityController<MFMembershipActivity> moduleScreen(int moduleId) {
        MainActivity main = startApp();
        // Tiles show that the config has synced, so getModule can find the module.
        waitFor(() -> tiles(main).getChildCount() > 0);
        MFRouter.loadModule(main, Config.getInstance().getModule(moduleId), 1, EventSourceType.NATURAL, "", "", "");
        // Under Robolectric the router only records the intent, and this builds the screen from
        // that intent.
        return Robolectric.buildActivity(MFMembershipActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    public static ViewGroup tiles(MainActivity activity) {
        return activity.findViewById(R.id.home_screen_content);
    }
}
