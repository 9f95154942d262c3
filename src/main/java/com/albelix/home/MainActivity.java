package com.albelix.home;

import android.os.Bundle;

import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

/** The launcher: hosts the home screen. */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateActionBar();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        }
    }

    /** The home screen is the top: no up arrow. */
    public void setHomeUpIndicator() {
        ActionBarUtils.setActionBar(this, false);
    }
}
