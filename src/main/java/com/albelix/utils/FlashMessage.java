/*
 * Builds an overlay panel in code: a vertical, centred, white layout that holds a title, a
 * subtitle and a button. They are added in that order, so they are children 0, 1 and 2, and the
 * tests reach them by index. The panel starts GONE. present shows it and raises it above its
 * siblings, and hide removes it, fading only when it was showing.
 */
package com.albelix.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelix.myfitapplib.R;

/** A message over the screen: a title, a subtitle and a button. Hidden until presented. */
public class FlashMessage extends LinearLayout {

    public interface OnClickRefreshListener {
        void onClicked(FlashMessage message);
    }

    private final TextView title;
    private final TextView subTitle;
    private final Button button;

    public FlashMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(48, 48, 48, 48);
        setBackgroundColor(Color.WHITE);
        // Starting GONE means a layout that declares the panel shows nothing until present is
        // called.
        setVisibility(GONE);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        subTitle = new TextView(context);
        subTitle.setTextColor(Color.DKGRAY);
        button = new Button(context);
        addView(title);
        addView(subTitle);
        addView(button);
    }

    /**
     * Each call replaces the button's click handler. The listener gets this FlashMessage itself
     * rather than the clicked view.
     */
    public void setOnButtonClickListener(final OnClickRefreshListener listener) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(FlashMessage.this);
            }
        });
    }

    public void present() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide(boolean animated) {
        // The fade runs only when the panel is visible, so hiding a message that is already hidden
        // does not animate.
        if (animated && getVisibility() == VISIBLE) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        }
        setVisibility(GONE);
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    /**
     * Puts the refresh drawable at the start of the button. hideButtonIcon clears all four
     * drawables again.
     */
    public void showButtonIcon() {
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flash_refresh, 0, 0, 0);
    }

    public void hideButtonIcon() {
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Setting the text also makes the button visible again, which undoes hideButton.
     */
    public void setButtonText(String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
    }

    /**
     * Has the same effect as setButtonText, including showing the button.
     */
    public void setReTryButtonText(String text) {
        setButtonText(text);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setSubTitleText(String text) {
        subTitle.setText(text);
    }
}
