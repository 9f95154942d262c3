package com.albelix.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.beacon.MFBeaconManager;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.home.tile.TileView;
import com.albelix.home.tile.TouchView;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.R;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.BluetoothUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.MFRouter;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.NotificationUtils;
import com.albelix.utils.UserConsent;
import com.nex3z.notificationbadge.NotificationBadge;

import de.appsonair.android.utils.YesCancelDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getName();
    public HomeLayout homeLayout;
    NotificationBadge notificationBadge;
    private View scrollView;
    private RelativeLayout content;
    private ImageView bgImageView;
    private CustomScrollView scrollViewBG;
    private int viewWidth = -1;
    private int viewHeight = -1;
    private FlashMessage flashMessage;
    private boolean forceRefresh = false;
    private ArrayList<HomeTile> moduleList = null;
    private ViewGroup parentView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout imageWrapper;
    private CompositeDisposable compositeDisposable =  new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Cleared first so that repeated calls do not stack duplicate conversation items.
        menu.clear();
        inflater.inflate(R.menu.conversation, menu);
        super.onCreateOptionsMenu(menu, inflater);
        //add custom layout to menu item
        MenuItem menuItem = menu.findItem(R.id.conversation_action_button);
        View actionView = menuItem.getActionView();
        notificationBadge = actionView.findViewById(R.id.message_badge);
        // A custom action view consumes its own clicks, so the tap is forwarded to
        // onOptionsItemSelected by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onOptionsItemSelected(menuItem);
            }
        });
        // Shows the last known unread count at once, before the unread stream emits anything.
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);
        try {
            MenuItem item = menu.findItem(R.id.conversation_action_button);
            item.setVisible(Config.getInstance().isEnabledPersonalComm());
        } catch (Exception e) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }

    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            MenuItem item = menu.findItem(R.id.conversation_action_button);
            item.setVisible(Config.getInstance().isEnabledPersonalComm());
        } catch (Exception e) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.conversation_action_button) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getActivity(), ConversationsListActivity.class);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Club club = Config.getInstance().getActiveClub();
        try {
            setTitle(club.getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        rootView = view.findViewById(R.id.root_view);
        flashMessage = view.findViewById(R.id.flash_message);

        // A null moduleList means no tiles have been loaded. loadHomeScreen uses this to decide
        // whether to keep the current screen when offline.
        moduleList = null;

        scrollView = view.findViewById(R.id.home_screen_scrollview);


        content = view.findViewById(R.id.home_screen_content);
        bgImageView = view.findViewById(R.id.bg_image);
        imageWrapper = getView().findViewById(R.id.image_wrapper);
        scrollViewBG = view.findViewById(R.id.bg_image_scroll);

        // The background scroll view never scrolls on its own.
        scrollViewBG.setEnableScrolling(false);
        parentView = view.findViewById(R.id.body_container);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh forces the next HomeRequest to refresh. The flag is cleared
                // after a successful load or on an offline load with nothing shown.
                forceRefresh = true;
                loadHomeScreen();
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        activity.showProgressWheel();
        // Runs one second after the activity is created, and only if the fragment is still
        // attached. loadHomeScreen reads the scroll view's measured size, which stays 0 until a
        // layout pass has run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) loadHomeScreen();
            }
        }, 1000);

    }

    /**
     * Does nothing until the menu has created the badge. A count of 0 hides the badge, and counts
     * above 99 show "99+" (150 gives "99+", 42 gives "42").
     */
    private void setupBadge(int count) {
        if (notificationBadge == null) return;
        if (count == 0) notificationBadge.clear(true);
        else {
            String numberText = (count > 99) ? "99+" : String.valueOf(count);
            notificationBadge.setText(numberText, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);

       Disposable disposable =  AppSyncConversationMessageProvider.getInstance().totalUnreadCount.doOnError(new Consumer<Throwable>() {
           @Override
           public void accept(Throwable e) throws Exception {
               Log.e("RX","Throwable "+ e.getMessage());
           }
       }).subscribe(new Consumer<Integer>() {
           @Override
           public void accept(final Integer count) throws Exception {
               // The count can arrive off the main thread, so the badge update is posted to the UI
               // thread.
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       setupBadge(count);
                   }
               });
           }
       }, new Consumer<Throwable>() {
           @Override
           public void accept(Throwable e) throws Exception {
               // Logged by doOnError; taken here so that it doesn't reach the global error handler.
           }
       });
       compositeDisposable.add(disposable);
    }


    /**
     * Ends both the pull-to-refresh spinner and the activity's progress wheel.
     */
    private void stopLoading() {
        swipeRefreshLayout.setRefreshing(false);
        if(getActivity()!=null) {
            ((MainActivity) getActivity()).hideProgressWheel(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes the subscription but keeps the composite usable, so onStart can add a
        // new one next time.
        compositeDisposable.clear();
    }

    private void loadHomeScreen() {
        // Decides between four paths. With an expired config and a network, it syncs the config
        // first and re-enters from syncResponse. Online with a current config, it falls through.
        // Offline with tiles already shown, it keeps them, shows a snackbar and stops. Offline
        // with nothing loaded, it clears forceRefresh and still fires the request.
        if (Config.getInstance().didExpireConfig() && NetworkUtils.isNetworkAvailable()) {
            ConfigSync configSync = new ConfigSync(syncResponse);
            configSync.fire();
            return;
        } else if (NetworkUtils.isNetworkAvailable()) {
            /* no-op, default logic will continue. */
        } else if (moduleList != null) {
            showSnackBar(getString(R.string.home_screen_no_network_toast_message));
            stopLoading();
            return;
        } else {
            forceRefresh = false;
            /* continue */
        }
        // The measured scroll view size is sent to the home API as "w" and "h". It is also used
        // below as viewWidth and viewHeight for sizing the content and the tiles.
        viewWidth = scrollView.getMeasuredWidth();
        viewHeight = scrollView.getMeasuredHeight();
        loadHomeApi();
        // The consent dialog is shown while the config asks for notifications and no consent
        // choice has been stored. Once the user has consented, a settings prompt follows whenever
        // system notifications are off (KitKat and up).
        if(Config.getInstance().showNotification() && !Config.getInstance().isNotificationUserConsentGiven())
        {
            showNotificationConfirmation();
        }
        else{
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                    && Config.getInstance().showNotification() && Config.getInstance().getNotificationUserConsent() && !NotificationUtils.isNotificationEnabled()){

                showUserSettingsAlert();
            }
        }
    }

    /**
     * Handles the config sync result. Responses that arrive after the fragment is detached are
     * dropped, and the work is moved onto the UI thread.
     */
    BaseApiClient.Listener syncResponse = new BaseApiClient.Listener<Config>() {
        @Override
        public void onSuccessResponse(BaseApiClient api, Config config) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateActionBar();
                    loadHomeScreen();
                    initBeaconMonitoring();
                }
            });

        }

        @Override
        public void onErrorResponse(BaseApiClient api, final MFResponseError error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the config as synced before reloading. Without this, loadHomeScreen
                    // would take the sync branch again whenever didExpireConfig still reports
                    // expired.
                    if (Config.getInstance().getActiveClub() != null) {
                        //Sync onload failed but we have club details
                        Config.getInstance().updateConfigLastSync();
                        loadHomeScreen();
                    } else {
                        stopLoading();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText("Try again");
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                swipeRefreshLayout.setRefreshing(true);
                                flashMessage.hide(true);
                                loadHomeScreen();
                            }
                        });
                        flashMessage.present();
                    }
                }
            });

        }
    };

    /**
     * Returns a new logger on every call; each caller below builds and submits one event with it.
     */
    public KinesisEventLog getEventLogger(){
        return new KinesisEventLog();
    }

    /**
     * Handles the home screen response. Both fields must be set before updateHomeScreen, which
     * returns early if either is null.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<HomeRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient api, final HomeRequest response) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moduleList = response.homeTiles;
                    homeLayout = response.homeLayout;
                    updateHomeScreen();
                    stopLoading();
                    // Cleared after success so that later automatic loads are not forced.
                    forceRefresh = false;
                    updateActionBar();
                    try {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.setHomeUpIndicator();
                    }catch (NullPointerException e){

                    }
                    Club club = Config.getInstance().getActiveClub();
                    if(club!=null){
                        setTitle(club.getName());
                    }

                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_SUCCESS.getValue());
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.save();
                    eventLogger.submit();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient api, final MFResponseError error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopLoading();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText("Try again");
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                swipeRefreshLayout.setRefreshing(true);
                                flashMessage.hide(true);
                                loadHomeScreen();
                            }
                        });
                        // Overrides the "Try again" label set above for these error codes, so it
                        // must come after that call.
                        if (error.getCode() == 1002 || error.getCode() == 1006 || error.getCode() == 1004) {
                            flashMessage.setReTryButtonText(getString(R.string.HOME_ERR_VIEW_BTN_REFRESH));
                        }


                        flashMessage.present();
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // The failure event is logged even when building the flash message threw.
                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_FAILURE.getValue());
                    eventLogger.setApiError(error);
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.save();
                    eventLogger.submit();
                }
            });
        }
    };


    private void loadHomeApi() {
        HomeRequest request = new HomeRequest(listener);
        request.addParam("w", viewWidth);
        request.addParam("h", viewHeight);
        request.setForceRefresh(forceRefresh);
        request.fire();
    }

    private void showContent() {
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the tile screen from moduleList and homeLayout. The options menu is invalidated
     * first, even when the data is missing, so the conversation button's visibility is re-applied.
     */
    private void updateHomeScreen() {
        Activity activity = getActivity();

        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        if (moduleList == null || homeLayout == null) {
            Log.e(TAG, "Unable to update list without ModelHomeScreen instance!");
            return;
        }

        showContent();

        try{
            if (homeLayout.getBgImageUrl() != null && homeLayout.getBgImageUrl().length() > 0) {
                if (homeLayout.getBgImageMode().equalsIgnoreCase("aspectFill")) {
                    // Image height is the larger of the server's visible content height and the
                    // measured view height. For example, a content height of 1800 with a view of
                    // 1200 gives 1800, and a content height of 900 gives 1200.
                    int imageHeight = (int) homeLayout.getVisibleContentHeight() < viewHeight ? viewHeight : (int) homeLayout.getVisibleContentHeight();
                    FrameLayout.LayoutParams imageWrapperParams = new FrameLayout.LayoutParams(viewWidth, imageHeight);
                    imageWrapper.setLayoutParams(imageWrapperParams);
                    bgImageView.setVisibility(View.VISIBLE);
                    imageWrapper.setVisibility(View.VISIBLE);

                    // Glide.with throws for a destroyed activity, so the load is skipped when the
                    // activity is finishing or gone.
                    if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(homeLayout.getBgImageUrl())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bgImageView.setImageBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }

                    // In aspectFill mode the image sits in its own ImageView behind the content,
                    // so the content background must stay transparent for it to show. In every
                    // other mode the bitmap becomes the content's own background drawable.
                    content.setBackgroundResource(android.R.color.transparent);
                } else {
                    bgImageView.setVisibility(View.GONE);
                    imageWrapper.setVisibility(View.GONE);

                    if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(homeLayout.getBgImageUrl())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                                        // setBackground exists only from API 16; older versions
                                        // use the deprecated setBackgroundDrawable.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            content.setBackgroundDrawable(background);
                                        } else {
                                            content.setBackground(background);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }
            } else {
                content.setBackgroundResource(android.R.color.transparent);
            }
        }catch(NullPointerException e){

        }

        rootView.setBackgroundColor(homeLayout.getBgColor());
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // Same rule as the background image: content is at least as tall as the visible scroll
        // view, so short layouts still fill the screen.
        layoutParams.height = (int) homeLayout.getVisibleContentHeight();

        if (layoutParams.height < viewHeight) {
            layoutParams.height = viewHeight;
        }
        // Removes earlier tiles so that a reload does not stack a second set over the first.
        content.removeAllViews();
        content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        for (final HomeTile tile : moduleList) {
            // Hidden tiles are skipped, and so is every tile once the fragment has been detached.
            if (tile.visible == false || getActivity() == null) continue;
            TileView tileView = null;
            try {
                tileView = new TileView(getActivity(), tile, viewWidth);
                content.addView(tileView);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }


            // Only selectable tiles get a TouchView. It is added after its TileView, so it is
            // drawn above the tile and receives the taps. It is added even when creating the
            // TileView failed with OutOfMemoryError.
            if (tile.isSelectable() == false) continue;

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.alignWithParent = true;
            TouchView buttonView = new TouchView(getActivity(), tile);
            content.addView(buttonView);

            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tiles without a linked module ignore taps.
                    final com.albelix.module.Module module = tile.getLinkedModule();
                    if (module == null) return;
                    try {
                        // A licence-gated module opens only after the check grants access. A grant
                        // action opens the deep link flagged as a licence check. The paywall and
                        // cancel callbacks do nothing.
                        if (module.isLicenceCheckEnabled()) {
                            LicenceCheckManager.getInstance().licenceCheck(getActivity(), "module.open", String.valueOf(module.getId()),null, new LicenceCheckManager.LicenceListener() {
                                @Override
                                public void onGrantActionSuccess(LicenceResponse response) {
                                    MFRouter.loadModule(getActivity(), module,Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");
                                }

                                @Override
                                public void onGrantAction(String action) {
                                    DeepLinkInfo deepLinkInfo = new DeepLinkInfo(action);
                                    deepLinkInfo.isLicenceCheck = true;
                                    ((MainActivity)getActivity()).openAppLink(deepLinkInfo, null);
                                }

                                @Override
                                public void openPayWall(String url) {
                                }

                                @Override
                                public void onLicenceCancel() {
                                }

                                @Override
                                public void showLoader(boolean show) {
                                    // Hiding the loader also ends any pull-to-refresh spinner.
                                    if (show) {
                                        ((MainActivity)getActivity()).showProgressWheel();
                                    }else{
                                        stopLoading();

                                    }
                                }

                                @Override
                                public void showUserMessage(String status, String message) {
                                    ((MainActivity) getActivity()).showDialog(status,message);
                                }
                            });
                        } else {
                            MFRouter.loadModule(getActivity(), module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A plain clickable, focusable view sized to fill a LinearLayout parent.
     */
    public View getButtonView() {
        View myView = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        myView.setLayoutParams(params);
        myView.setClickable(true);
        myView.setFocusable(true);

        return myView;
    }

    /**
     * Does nothing unless beacon regions are registered. The Bluetooth prompt is marked as shown
     * before it opens, so it appears at most once whatever the user picks. Monitoring starts
     * whether or not Bluetooth gets enabled.
     */
    private void initBeaconMonitoring() {
        //check bluetooth status
        boolean isRegionMonitoring =  MFBeaconManager.getInstance().getRegionCount() > 0;
        if(isRegionMonitoring && !BluetoothUtils.isBluetoothEnabled() && !Config.getInstance().getBluetoothWarningShown())
        {
            //show dialog
            Config.getInstance().setBluetoothWarningShown(true);
            YesCancelDialog.show(getActivity(),
                    getString(R.string.enable_bluetooth_dialog_title),
                    getString(R.string.enable_bluetooth_dialog_message),
                    new Runnable() {
                        @Override
                        public void run() {
                            BluetoothUtils.enableBluetooth();
                        }
                    });
        }
        if(isRegionMonitoring) {
            MFBeaconManager.getInstance().startMonitoring();
        }

    }


    /*
	* Push notification consent dialog
	* */
    private void showNotificationConfirmation()
    {
        // The wording depends on whether system notifications are already on and the app was not
        // opened by install. Below KitKat the message comes from the config instead. The buttons
        // differ in what they store. The positive button records consent as true and given. The
        // negative button records it as given only. The neutral button stores nothing, so the
        // dialog returns on a later load. All three post the consent to the server.
        String askMeLaterBtnText = getString(R.string.push_notification_ask_me_later);
        String message = "";
        String positiveBtnText = "";
        String negativeBtnText = "";
        if(NotificationUtils.isNotificationEnabled() && !Config.getInstance().getAppOpenByInstall()){

            message = getString(R.string.push_notification_enabled_user_message);
            positiveBtnText = getString(R.string.push_notification_enabled_positive_button_text);
            negativeBtnText = getString(R.string.push_notification_enabled_negative_button_text);
        }
        else{

            message = getString(R.string.push_notification_disabled_user_message);
            positiveBtnText = getString(R.string.push_notification_disabled_positive_button_text);
            negativeBtnText = getString(R.string.push_notification_disabled_negative_button_text);
        }
        //fetch API message from config
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            message = Config.getInstance().getAPI19PushMessage();

        }

        //update date time in config
        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        // Not cancelable, so the user must press one of the three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.push_notification_tittle)).setMessage(message).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Config.getInstance().setNotificationUserConsent(true);
                // User consent is Given
                Config.getInstance().setNotificationUserConsentGiven();
                Config.getInstance().setAppOpenByInstall(false);
                //call to server to save user notification consent
                fireUserConsent();
                // Below KitKat the settings prompt always follows a positive answer. On KitKat and
                // up it follows only when system notifications are off.
                if ((!NotificationUtils.isNotificationEnabled()) || (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {

                    //show app setting if device option is off
                    showUserSettingsAlert();
                }

            }
        }).setNeutralButton(askMeLaterBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                fireUserConsent();

            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Config.getInstance().setNotificationUserConsentGiven();
                Config.getInstance().setAppOpenByInstall(false);
                fireUserConsent();
            }
        }).setCancelable(false);


        android.app.AlertDialog alert = builder.create();
        alert.show();

        // getButton returns the buttons only after show(). Each block stacks the buttons
        // vertically and right-aligns them. A failed cast of the button parent leaves that button
        // in the default layout.
        try{
            Button button = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            LinearLayout parent = (LinearLayout)button.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            parent.setOrientation(LinearLayout.VERTICAL);
            button.setLayoutParams(layoutParams);
        }
        catch(Exception e){

        }
        try{
            Button button = alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
            LinearLayout parent = (LinearLayout)button.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            parent.setOrientation(LinearLayout.VERTICAL);
            layoutParams.gravity = Gravity.RIGHT;
            button.setLayoutParams(layoutParams);
        }
        catch(Exception e){

        }

        try{
            Button button = alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
            LinearLayout parent = (LinearLayout)button.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            parent.setOrientation(LinearLayout.VERTICAL);
            button.setLayoutParams(layoutParams);
        }
        catch(Exception e){

        }
    }


    /**
     * Both dialogs record the time they were shown in the config.
     */
    private void showUserSettingsAlert()
    {

        //update date time in config
        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Configure Settings")
                .setMessage(getString(R.string.push_notification_enable_settings_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //show settings to turn on notifications
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //Open to particular App setting in Android 5.0+
                            Intent intent = new Intent();
                            // Sets both the older "app_package"/"app_uid" extras and
                            // EXTRA_APP_PACKAGE, which newer Android versions read, so that the
                            // same intent opens this app's notification page.
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", App.instance().getApplicationContext().getPackageName());
                            try {
                                intent.putExtra("app_uid", App.instance().getApplicationContext().getPackageManager().getApplicationInfo(App.instance().getApplicationContext().getPackageName(), 0).uid);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("android.provider.extra.APP_PACKAGE", App.instance().getApplicationContext().getPackageName());
                            startActivity(intent);
                        }
                        else if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                            //Open to particular App setting below Android 5
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", App.instance().getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            // The activity is started from the application context, which requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.instance().startActivity(intent);

                        }
                    }
                });

        // "Remind me later" exists only from KitKat on. Its empty listener just dismisses the
        // dialog, and below KitKat OK is the only way out.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {



                }
            });
        }

        builder.setCancelable(false).show();
    }

    /**
     * Call to server to save user notification consent
     */
    private void fireUserConsent() {

        // Fire-and-forget: with a null listener the result is never observed here.
        UserConsent userConsent = new UserConsent(null);
        userConsent.fire();

    }

}
