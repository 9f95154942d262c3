/*
 * Starts MFMembershipActivity for a membership card module, with the module id and the source id
 * as intent extras.
 */
package com.albelix.utils;

import android.app.Activity;
import android.content.Intent;

import com.albelix.membership.MFMembershipActivity;
import com.albelix.module.MembershipCardModule;
import com.albelix.module.Module;

/** Opens a module's screen; BaseActivity reads the module and the source back from the intent. */
public class MFRouter {
    /**
     * Package-visible, so the code that reads the extras back uses the same strings.
     */
    static final String EXTRA_MODULE_ID = "moduleId";
    static final String EXTRA_SOURCE_ID = "sourceId";

    public static void loadModule(Activity activity, Module module, int clubId, EventSourceType sourceType, String sourceId, String referrer, String params) {
        // Any other module type starts nothing, and the call returns without effect.
        if (module instanceof MembershipCardModule) {
            Intent intent = new Intent(activity, MFMembershipActivity.class);
            intent.putExtra(EXTRA_MODULE_ID, module.getId());
            intent.putExtra(EXTRA_SOURCE_ID, sourceId);
            activity.startActivity(intent);
        }
    }
}
