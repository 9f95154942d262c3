/*
 * Checks the membership card screen. It covers a stored card drawn with the module's code type and
 * decoded back with ZXing, and the profile request either storing a card or returning the server's
 * error code. It also covers full screen brightness while the card is shown and the logout from
 * the login message. Modules 10 and 11 of the synced config are opened through MFRouter, as a home
 * tile would open them. Answers from background requests are awaited by running the main looper.
 */
package com.albelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.membership.MFMembershipActivity;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.R;
import com.albelix.utils.FlashMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class MembershipTest extends AppTestBase {

    /** Sends the profile request with the given credentials; answers the response or the error. */
    private static Object profile(String providerId, String username, String password) {
        // The callback may run off the test thread, so the answer is held in an AtomicReference
        // that waitFor polls.
        AtomicReference<Object> answer = new AtomicReference<>();
        MFPartnerProfileRequest request = new MFPartnerProfileRequest(providerId, 1, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                answer.set(response);
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                answer.set(error);
            }
        });
        // The credentials go in as body params after construction and before fire.
        request.addBodyParam("username", username);
        request.addBodyParam("password", password);
        request.addBodyParam("providerId", providerId);
        request.fire();
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    private static String text(MFMembershipActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the drawn barcode bitmap, checks its size in pixels and decodes its ARGB pixels with
     * ZXing. decode throws when no code is found, which fails the test.
     */
    private static Result barcode(MFMembershipActivity activity, int width, int height) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.legend_barcode)).getDrawable()).getBitmap();
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // Holds one int per pixel, row by row, with a stride of width, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
    }

    @Test
    public void storedCardIsDrawnWithTheModulesCodeType() throws Exception {
        // The empty statusText is expected to hide the status line, as asserted below.
        JSONObject card = new JSONObject().put("fullName", "Anna Berg").put("memberNo", "RF-10442").put("barcode", "RF10442")
                .put("cardName", "Gold").put("statusText", "");
        AppUser.save("riverside", "anna", "swim2026", card, null);
        AppUser.save("partner", "anna", "swim2026", card, null);

        MFMembershipActivity qr = openModule(10);
        assertEquals("Anna Berg", text(qr, R.id.legend_membership_username));
        assertEquals("RF-10442", text(qr, R.id.legend_membership_number));
        assertEquals("Gold", text(qr, R.id.legend_membership_type));
        assertEquals(android.view.View.GONE, qr.findViewById(R.id.legend_membership_status).getVisibility());
        // The QR code is a square 200 sp on each side, converted to pixels by the activity's own
        // spToPx.
        int side = qr.spToPx(200f, qr);
        Result qrCode = barcode(qr, side, side);
        assertEquals(BarcodeFormat.QR_CODE, qrCode.getBarcodeFormat());
        assertEquals("RF10442", qrCode.getText());
        // The QR module leaves the number under the code empty, while the linear module prints it.
        assertEquals("", text(qr, R.id.legend_barcode_number));

        MFMembershipActivity linear = openModule(11);
        // The linear code spans the screen width less 50 sp and is 50 sp high.
        Result code39 = barcode(linear, linear.getScreenWidth() - linear.spToPx(50f, linear), linear.spToPx(50f, linear));
        assertEquals(BarcodeFormat.CODE_39, code39.getBarcodeFormat());
        assertEquals("RF10442", code39.getText());
        assertEquals("RF10442", text(linear, R.id.legend_barcode_number));
    }

    @Test
    public void profileWithGoodCredentialsStoresTheCardThatIsDrawn() {
        startApp();
        JSONObject response = (JSONObject) profile("riverside", "anna", "swim2026");
        // 30 is the refresh interval the server sends with the profile. The 31-second idle below
        // goes just past one such interval.
        assertEquals(30, response.optInt("updateApiFrequency"));
        MFMembershipActivity activity = openModule(10);
        assertEquals("Anna Berg", text(activity, R.id.legend_membership_username));
        assertEquals("Active", text(activity, R.id.legend_membership_status));

        // Past the licence: an answer that comes after the screen is destroyed schedules no refresh.
        ActivityController<MFMembershipActivity> screen = moduleScreen(10);
        // loadDataFromServer is called by reflection to start a load just before the screen is
        // destroyed.
        ReflectionHelpers.callInstanceMethod(screen.get(), "loadDataFromServer");
        screen.pause().stop().destroy();
        // Each poll advances the looper 100 ms so the answer's posted callbacks run. The wait ends
        // when isLoading clears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !ReflectionHelpers.<Boolean>getField(screen.get(), "isLoading");
        });
        // Thirty-one seconds passes the 30-second interval, so a scheduled refresh would have set
        // isLoading again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(ReflectionHelpers.<Boolean>getField(screen.get(), "isLoading"));
    }

    @Test
    public void profileErrorsCarryTheServersCode() {
        startApp();
        // A wrong password gives 1013 and the partner provider gives 1008. The failed partner
        // profile leaves no user stored.
        assertEquals(1013, ((MFResponseError) profile("riverside", "anna", "wrong")).getCode());
        assertEquals(1008, ((MFResponseError) profile("partner", "anna", "swim2026")).getCode());
        assertNull(AppUser.getUserByProviderId("partner"));
    }

    @Test
    public void brightnessIsFullWhileShownAndPutBackOnLeaving() {
        // The system brightness starts at 100, so restoring it can be told apart from the 255 set
        // while the card is shown.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        ActivityController<MFMembershipActivity> screen = moduleScreen(10);
        MFMembershipActivity activity = screen.get();
        assertEquals(255, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // Both the system setting and the window's own brightness, where 1 means full, are raised.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.onBackPressed();
        screen.pause().stop().destroy();
        // The value is checked only after back and the full teardown, so either step may be the
        // one that restores it.
        assertEquals(100, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void loginMessageButtonLogsOut() {
        startApp();
        // A profile with good credentials stores the riverside user, which the logout then
        // removes.
        profile("riverside", "anna", "swim2026");
        MFMembershipActivity activity = openModule(10);
        // showLoginFlashMessage is called directly to raise the message. Its button, child 2,
        // triggers the logout.
        activity.showLoginFlashMessage();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        flash.getChildAt(2).performClick();
        // The stored user is gone once the logout completes. The recorded logout body carries the
        // username that LogoutManager adds for a stored user.
        waitFor(() -> AppUser.getUserByProviderId("riverside") == null);
        assertEquals("anna", server.logouts.get(0).optString("username"));
    }
}
