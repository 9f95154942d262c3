/*
 * Shows the current provider's member card and keeps it refreshed from the server. The card has a
 * name, number, status, card type, a generated barcode or QR image, a banner and a user photo.
 * onCreate first renders whatever user is cached locally, then runs a licence check. Only a
 * granted check leads to loadDataFromServer, whose success re-renders through loadStoredData and
 * may schedule the next request after a server-given interval in seconds. While the activity is in
 * front the system brightness is raised to full, and the recorded prior value is written back on
 * pause and destroy. Error responses either log the provider's user out and restart the licence
 * check, show a flash message with a retry that restarts the licence check, or keep polling.
 */
package com.albelix.membership;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.membership.model.Membercard;
import com.albelix.modal.AppUser;
import com.albelix.module.MembershipCardModule;
import com.albelix.myfitapplib.R;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogoutManager;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the rendering, the network callbacks and the lifecycle methods,
 * so they are read and written on the UI thread through runOnUiThread and the two Handlers.
 */
public class MFMembershipActivity extends BaseActivity {

    FlashMessage flashMessage;
    RelativeLayout membershipFrame;
    Timer freqTimer;
    /**
     * Delays the success handling by 100ms after each response.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds only the pending polling runnables, so onDestroy can cancel them all with one call
     * without touching other work.
     */
    private Handler freqHandler = new Handler();
    /**
     * Set by loadStoredData when a cached user exists, and read later by forceLogout.
     */
    private AppUser user;
    /**
     * True while a profile request is in flight. Both response callbacks clear it, so overlapping
     * calls and poll ticks are dropped instead of queued.
     */
    Boolean isLoading = false;
    /**
     * brightness holds the system brightness recorded before this screen changed it; 0 means
     * nothing has been recorded yet.
     */
    int width,brightness = 0;
    /**
     * Makes the write-settings dialog appear at most once per activity instance, even though every
     * brightness change re-checks the permission.
     */
    Boolean permissionShown = false;
    /**
     * Polling interval in seconds taken from the server; 0 means no further request is scheduled.
     */
    long updateApiFrequency = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_membership_activity);
        flashMessage = findViewById(R.id.flash_message);
        membershipFrame = findViewById(R.id.legend_membership_frame);
        ActionBarUtils.setActionBar(this,true);
        this.getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        // The cached card is rendered before any network work, so the user sees something while
        // the licence check and the request run.
        loadStoredData();
        callLicenceCheckApi();
    }

    /**
     * Renders the cached user's member card into the views. It runs at creation and again after
     * each successful server response, so every view it touches is set explicitly to visible or
     * gone, never just left alone.
     */
    private void loadStoredData(){
        // Clears any loader or earlier error message and raises the card frame above them before
        // redrawing.
        hideProgressWheel(true);
        flashMessage.hide(true);
        membershipFrame.bringToFront();
        final AppUser appUser = getCurrentUser();
       // With no cached user nothing is redrawn, and the views keep their previous or layout
       // state.
       if(appUser != null) {
           this.user = appUser;
           final Membercard memberCard = user.getMemberCard();

           if(memberCard != null) {

               // A non-empty banner image set on the module replaces the card's own banner.
               String s = getMembershipCardModule().getBannerImage();
               if (s != null) {
                   if (s.length() > 0) {
                       memberCard.setBannerImage(s);
                   }
               }

               // The display type must match a BarCodeType constant name exactly, because valueOf
               // is case-sensitive and throws on no match. For example "QRCODE" maps to QRCODE,
               // while "qrcode" or an unknown name falls back to BARCODE39. The raw string is
               // still kept as the read type.
               s = getMembershipCardModule().getCodeDisplayType();
               if (s != null) {
                   if (s.length() > 0) {
                       memberCard.setCardReadType(s);
                       try {
                           memberCard.setCodetype(Membercard.BarCodeType.valueOf(s));
                       } catch (Exception e) {
                           memberCard.setCodetype(Membercard.BarCodeType.BARCODE39);
                       }

                   }
               }

               final ImageView banner = findViewById(R.id.legend_membership_banner);
               final ImageView barcodeImage = findViewById(R.id.legend_barcode);
               final ImageView userImageView = findViewById(R.id.user_image);
               TextView barcodeTextView = findViewById(R.id.legend_barcode_number);

               TextView usernameTextView = findViewById(R.id.legend_membership_username);
               TextView membershipNumberTextView = findViewById(R.id.legend_membership_number);
               TextView cardNameTextView = findViewById(R.id.legend_membership_type);
               TextView statusText = findViewById(R.id.legend_membership_status);

               // Each text row is hidden when its value is empty. These checks call isEmpty
               // directly, so the card accessors are expected to return non-null strings.
               if( memberCard.fullName().isEmpty()){
                   usernameTextView.setVisibility(View.GONE);
               }else{
                   usernameTextView.setVisibility(View.VISIBLE);
                   usernameTextView.setText(memberCard.fullName());
               }

               if(memberCard.memberNo().isEmpty()){
                   membershipNumberTextView.setVisibility(View.GONE);
               }else{
                   membershipNumberTextView.setVisibility(View.VISIBLE);
                   membershipNumberTextView.setText(memberCard.memberNo());
               }

               // QR codes show no number under the image; other code types show the barcode text.
               if(memberCard.getCodetype() == Membercard.BarCodeType.QRCODE){
                   barcodeTextView.setText("");
               }
               else
               {
                  barcodeTextView.setText(memberCard.barcode());
              }

               if(memberCard.statusText().isEmpty()){
                   statusText.setVisibility(View.GONE);
               }else{
                   statusText.setVisibility(View.VISIBLE);
                   statusText.setText(memberCard.statusText());
               }

               if(memberCard.cardName().isEmpty()){
                   cardNameTextView.setVisibility(View.GONE);
               }else{
                   cardNameTextView.setVisibility(View.VISIBLE);
                   cardNameTextView.setText(memberCard.cardName());

               }

               // Using Text Size For Width and Height
               int barcodeWidth = 0,barcodeHeight =0;

               // QR codes get a 200sp square. Other codes span the screen less 50sp and are 50sp
               // tall. For example, a 1080px screen at density 2.625 with font scale 1 gives 50sp
               // = 131px, so the size is 949×131. The side margin is then (1080-949)/2 = 65px,
               // which centres the image.
               if(memberCard.getCodetype() == Membercard.BarCodeType.QRCODE){
                   barcodeWidth = spToPx(200.0f,this);
               }
               else {
                   barcodeWidth = getScreenWidth() - spToPx(50.0f,this);
               }

               if(memberCard.getCodetype() == Membercard.BarCodeType.QRCODE) {
                   barcodeHeight = spToPx(200.0f,this);
               }
               else {
                   barcodeHeight = spToPx(50.0f,this);
               }

               // Equal side margins centre the image whatever its width. A 525px QR on a 1080px
               // screen gets 277px on each side.
               int barcodeSideMargin = (getScreenWidth() - barcodeWidth) / 2;
               int barcodeMarginTop = spToPx(10.0f,this);
               // set layout params with margins
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               params.setMargins(barcodeSideMargin, barcodeMarginTop, barcodeSideMargin , 0);
               barcodeImage.setLayoutParams(params);

               // When no bitmap can be produced, the image view keeps whatever it showed before.
               Bitmap barcodeBitmap = memberCard.barCode(barcodeWidth,barcodeHeight);
               if (barcodeBitmap != null) {
                   barcodeImage.setImageBitmap(barcodeBitmap);

               }
               // Glide.with on a destroyed activity throws, so loading is skipped once the
               // activity is finishing or destroyed. Binding to the activity also ends the request
               // with its lifecycle.
               if(!isFinishing() && !isDestroyed()) {
                   Glide.with(this)
                           .asBitmap()
                           .load(memberCard.bannerImgUrl())
                           .into(new CustomTarget<Bitmap>() {
                               // Nothing is done when the load is cleared, so the banner keeps the
                               // last bitmap it was given.
                               @Override
                               public void onLoadCleared(@Nullable Drawable placeholder) {
                               }

                               @Override
                               public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                   if (banner != null) {
                                       banner.setImageBitmap(resource);
                                   }
                               }
                           });
               }
               String image = memberCard.getUserImage();
               if(image != null) {
                   if (image.length() > 0) {
                       if(!isFinishing() && !isDestroyed()) {
                           // Loaded through the application context, so this request is not tied
                           // to the activity's lifecycle. The circle drawable shows until the
                           // cropped photo arrives.
                           Glide.with(getApplicationContext()).load(image).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(userImageView);
                           userImageView.setVisibility(View.VISIBLE);
                       }
                   }else{
                       userImageView.setVisibility(View.GONE);
                   }
               }else{
                   userImageView.setVisibility(View.GONE);
               }
           }
       }

    }

    /**
     * Reads the metrics of the whole display from system resources rather than from this
     * activity's window.
     */
    public int  getScreenWidth() {
        return  Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts scale-independent pixels using the current density and the user's font scale,
     * truncating the fraction. At density 2.625, 200sp is 525px.
     */
    public int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    /**
     * Starts the chain that leads to the server request. providerId and sessionId are added in
     * separate try blocks, so a failure on one still sends the other.
     */
    public void callLicenceCheckApi(){
        JSONObject  prm = new JSONObject();
        try {
            prm.put("providerId", getMembershipCardModule().getProviderIdAsString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            prm.put("sessionId", Config.getInstance().getSessionGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Access to this screen is checked with the "module.open" action and the module id. Only
        // onGrantActionSuccess continues to loadDataFromServer; onLicenceCancel closes the screen
        // instead.
        LicenceCheckManager.getInstance().licenceCheck(this, "module.open", String.valueOf(module.getId()), prm, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse licenceResponse) {
                hideProgressWheel(true);
                loadDataFromServer();
            }

            @Override
            public void onLicenceCancel() {
                finish();
            }

            @Override
            public void showUserMessage(String errorTitle, String errorMessage) {
                showDialog(errorTitle, errorMessage);
            }



            @Override
            public void openPayWall(String errorMessage) {

            }
            @Override
            public void onGrantAction(String grantActionLink) {
                // The grant link is opened as a deep link marked as coming from a licence check.
                DeepLinkInfo di = new DeepLinkInfo(grantActionLink);
                di.isLicenceCheck = true;
                openAppLink(di, sourceInfo);
            }

            @Override
            public void showLoader(boolean value) {
                if(value) {
                    showProgressWheel();
                }else{
                    hideProgressWheel(true);
                }
            }
        });
    }
    /**
     * Requests the partner profile for the provider and the default club. On success the card is
     * redrawn, and if the server gave an interval the next call is scheduled. Every call after the
     * first is triggered by that schedule, by an error retry, or by a new licence check.
     */
    private void loadDataFromServer(){
        try {
            // Returns at once while an earlier request is still in flight, so a poll tick that
            // lands during a request is dropped.
            if (isLoading) {
                return;
            }
            isLoading = true;
            MFPartnerProfileRequest request = new MFPartnerProfileRequest(getModule().getProviderIdAsString(), Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(final SLApiClient request, Object response) {

                    // Response callbacks are moved onto the UI thread before views and fields are
                    // touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A zero in a later response keeps the earlier interval.
                                    // Responses of 30 and then 0 keep polling every 30 seconds.
                                    if(((MFPartnerProfileRequest) request).updateApiFrequency != 0){
                                        updateApiFrequency = ((MFPartnerProfileRequest) request).updateApiFrequency;
                                    }
                                    loadStoredData();
                                    hideProgressWheel(true);
                                    // Cleared before the next poll is scheduled, so that poll is
                                    // never rejected by the guard.
                                    isLoading = false;

                                    // Logs a success event with the request details and submits
                                    // it.
                                    KinesisEventLog eventLog = getEventLogger();
                                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MEMBER_CARD_SUCCESS.getValue());
                                    eventLog.addHeaderParam("sourceId", null);
                                    eventLog.setSLApiDetails(request,true);
                                    eventLog.save();
                                    eventLog.submit();
                                    // The interval is in seconds. For example, 30 becomes a
                                    // 30000ms delay. None is scheduled once the activity is
                                    // destroyed; those scheduled before are removed in onDestroy.
                                    if(updateApiFrequency != 0 && !isDestroyed()){
                                        // Already on the UI thread here, so the post only adds a
                                        // queue hop before the runnable is put on freqHandler.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                freqHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadDataFromServer();
                                                    }
                                                }, (updateApiFrequency * 1000));
                                            }
                                        });
                                    }
                                }
                            }, 100);
                        }
                    });

                }

                @Override
                public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            // Error code 1013 with a cached user logs that user out and restarts
                            // the licence check; no flash message is shown.
                            if (error.getCode() == 1013 && getCurrentUser() != null) {
                                forceLogout();
                            } else {
                                AppUser  appUser = getCurrentUser();
                                // The error is shown as a flash message only for a cached user
                                // without metadata. With no user, or with metadata, the screen
                                // stays as it is and polling carries on at the last interval.
                                if (appUser != null && (appUser.getMetaData() == null)) {
                                    flashMessage.setTitleText(error.getTitle());
                                    flashMessage.setSubTitleText(error.getDescription());
                                    flashMessage.hideButton();
                                    // Code 1008 shows the message without a retry button. Other
                                    // codes get a retry that goes back through the licence check
                                    // rather than firing the request directly.
                                    if (error.getCode() != 1008) {
                                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                                        flashMessage.showButtonIcon();
                                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                            @Override
                                            public void onClicked(FlashMessage message) {
                                                try {
                                                    flashMessage.hide(true);
                                                    callLicenceCheckApi();
                                                }catch (Exception e) {}
                                                flashMessage.hide(true);
                                            }
                                        });
                                    }
                                    flashMessage.present();
                                } else {
                                    if (updateApiFrequency != 0 && !isDestroyed()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                freqHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadDataFromServer();
                                                    }
                                                }, (updateApiFrequency * 1000));
                                            }
                                        });
                                    }
                                }
                            }
                            // Cleared on every error branch, including logout, so a later call is
                            // not blocked.
                            isLoading = false;
                            // Logs a failure event with the error and the request details.
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.setApiError(error);
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MEMBER_CARD_FAILURE.getValue());
                            eventLog.addHeaderParam("sourceId", null);
                            eventLog.setSLApiDetails(request,false);
                            eventLog.save();
                            eventLog.submit();
                        }
                    });
                }
            });
            // Credentials are added only when a user is cached. providerId and clubId are always
            // sent.
            final AppUser appUser = getCurrentUser();
            if(appUser != null) {
                request.addBodyParam("username", appUser.getUserName());
                request.addBodyParam("password", appUser.getPassword());
            }
            request.addBodyParam("providerId", getModule().getProviderIdAsString());
            request.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
            request.fire();
        }catch (NullPointerException e) {}
    }
    /**
     * Shows a prompt asking the user to log in. Its button runs forceLogout, which removes the
     * local user and restarts the licence check.
     */
    public void showLoginFlashMessage(){
        try {
            flashMessage.setTitleText(getString(R.string.legend_membership_card_login_info));
            flashMessage.setButtonText(getString(R.string.legend_membership_card_login));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    try {
                        forceLogout();
                    }catch (Exception e) {}
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        }catch (Exception e){}
    }
    @Override
    public void onPause() {
        super.onPause();
        setBrightness(brightness);
    }
    @Override
    public void onResume() {
        super.onResume();
        setBrightness(255);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setBrightness(255);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        setBrightness(brightness);
        freqHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Writes the system brightness and applies the same value to this window as a 0–1 fraction,
     * for example 255 becomes 1.0 and 128 about 0.50. The first successful call records the prior
     * system value in the field. Does nothing once the activity is finishing unless a prior value
     * was recorded to put back, when the permission is missing, or when asked for 0. Any settings
     * failure is ignored.
     */
    public void setBrightness(int brightness) {
        // Once finishing with nothing recorded, there is nothing to restore, so the call is
        // skipped and the permission dialog is not shown.
        if (isFinishing() && this.brightness == 0) {
            return;
        }
        if(checkSystemWritePermission() && brightness != 0) {
            try {
                // Recorded only once and never reset. If the system was at 120, each later pause
                // or destroy writes 120 back, even after several resumes at 255.
                if (this.brightness == 0)
                    this.brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
                // The window value is taken from what the system setting now holds, read back
                // after the write.
                int brightnessVal = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightnessVal / (float) 255;
                getWindow().setAttributes(layoutParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * From API 23 the app needs the user to allow writing system settings. On older versions this
     * method returns true without a check. When the permission is missing it returns false and may
     * show the permission dialog.
     */
    private boolean checkSystemWritePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(this);
            if(!retVal){
                openAndroidPermissionsMenu();
            }
             return  retVal;
        }else{
            return  true;
        }
    }
    /**
     * OK opens the system write-settings page for this package, and cancel just closes the dialog.
     * Because permission is checked on every call, the next onRestart or onResume after granting
     * applies the brightness.
     */
    private void openAndroidPermissionsMenu() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionShown) {
            permissionShown =true;
            new AlertDialog.Builder(this).setMessage(R.string.Legend_membershipcard_brightness_message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
        }
    }


    /**
     * Relies on user having been set by loadStoredData. Whatever the logout result, the local user
     * for this provider is removed and the licence check runs again.
     */
    private void forceLogout() {
        LogoutManager.logout(user.getProviderId(), new LogoutManager.Listener() {
            @Override
            public void onLogoutCompletionHandler(Boolean aBoolean, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the user first means the licence check and any later request
                        // run without cached credentials, and loadStoredData will not redraw the
                        // card.
                        AppUser.removeUserByProvider(getModule().getProviderIdAsString());
                        callLicenceCheckApi();
                    }
                });
            }
        });
    }
    /**
     * May return null when no user is stored for the membership module's provider id.
     */
    private AppUser getCurrentUser() {
        return AppUser.getUserByProviderId(getMembershipCardModule().getProviderIdAsString());
    }
    /**
     * The cast throws ClassCastException if the activity was opened with a module of another type.
     */
    protected MembershipCardModule getMembershipCardModule() {
        return (MembershipCardModule) getModule();
    }

    private boolean hasCredential() {
        return true;
    }
}
