/*
 * The config module of type "membershipCard", adding banner image and code display type, each ""
 * when missing.
 */
package com.albelix.module;

import org.json.JSONObject;

public class MembershipCardModule extends Module {

    public MembershipCardModule(JSONObject json) {
        super(json);
    }

    public String getBannerImage() {
        return json.optString("bannerImage");
    }

    public String getCodeDisplayType() {
        return json.optString("codeDisplayType");
    }
}
