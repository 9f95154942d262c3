package com.albelix.utils;

import android.app.Fragment;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.config.Club;
import com.albelix.config.Config;

/** The base of the screens' fragments, hosted by a BaseActivity. */
public class BaseFragment extends Fragment {
    protected View rootView;

    /**
     * Needs an attached host, because getActivity() is null before attach and after detach.
     */
    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    /**
     * The host must be a BaseActivity, or the cast throws.
     */
    public void updateActionBar() {
        ((BaseActivity) getActivity()).updateActionBar();
    }

    /** Turns the refresh wheel in the club's colour. */
    public void updateRefreshColor(SwipeRefreshLayout swipeRefreshLayout) {
        Club club = Config.getInstance().getActiveClub();
        // Without an active club the wheel keeps its current colours.
        if (club != null) {
            swipeRefreshLayout.setColorSchemeColors(club.getColor());
        }
    }

    /** Shows the text as a toast. */
    public void showSnackBar(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
