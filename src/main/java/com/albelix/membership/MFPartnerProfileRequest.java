package com.albelix.membership;

import com.albelix.aws.SLApiClient;
import com.albelix.modal.AppUser;

import org.json.JSONException;
import org.json.JSONObject;

/** The member's profile at a provider: its answer is stored as the provider's user. */
public class MFPartnerProfileRequest extends SLApiClient {
    private final String providerId;
    /** Seconds until the profile is to be asked again; 0 for never. */
    public long updateApiFrequency = 0;

    public MFPartnerProfileRequest(String providerId, int clubId, ResultListener listener) {
        super("profile", listener);
        this.providerId = providerId;
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        // The username and password come from this request's body, so they must be added as body
        // params before fire. A missing "card" throws, and then nothing is stored.
        AppUser.save(providerId, body.optString("username"), body.optString("password"), json.getJSONObject("card"), json.optJSONObject("metadata"));
        // Returns 0 when the server gives no frequency.
        updateApiFrequency = json.optLong("updateApiFrequency");
        return json;
    }
}
