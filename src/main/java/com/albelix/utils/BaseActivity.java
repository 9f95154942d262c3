/*
 * Base activity for the screens. onCreate reads the module id and source id that MFRouter put into
 * the intent. It also offers a lazily added progress wheel, OK dialogs, the club-coloured action
 * bar and the opening of deep links.
 */
package com.albelix.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.splash.DeepLinkInfo;

/**
 * The screens' base: the module and source that MFRouter put into the intent, the progress wheel,
 * dialogs and the club's action bar.
 */
public class BaseActivity extends Activity {
    public Module module;
    public String sourceInfo;
    private ProgressBar progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is -1, which normally finds no module, leaving module null.
        module = Config.getInstance().getModule(getIntent().getIntExtra(MFRouter.EXTRA_MODULE_ID, -1));
        sourceInfo = getIntent().getStringExtra(MFRouter.EXTRA_SOURCE_ID);
    }

    public Module getModule() {
        return module;
    }

    public ActionBar getActiveActionBar() {
        return getActionBar();
    }

    /** Colours the action bar in the club's colour. */
    public void updateActionBar() {
        Club club = Config.getInstance().getActiveClub();
        if (club != null && getActionBar() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(club.getColor()));
        }
    }

    /**
     * The wheel is created and added over the content once, then reused. bringToFront keeps it
     * above views added later.
     */
    public void showProgressWheel() {
        if (progressWheel == null) {
            progressWheel = new ProgressBar(this);
            addContentView(progressWheel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.bringToFront();
    }

    /**
     * Does nothing if the wheel was never shown.
     */
    public void hideProgressWheel(boolean animated) {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    public void showDialog(String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Opens the link with ACTION_VIEW and passes the source id on. If no activity handles the URL,
     * startActivity throws ActivityNotFoundException.
     */
    public void openAppLink(DeepLinkInfo deepLinkInfo, String sourceInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkInfo.url));
        intent.putExtra(MFRouter.EXTRA_SOURCE_ID, sourceInfo);
        startActivity(intent);
    }

    public KinesisEventLog getEventLogger() {
        // Returns a new logger on each call.
        return new KinesisEventLog();
    }
}
