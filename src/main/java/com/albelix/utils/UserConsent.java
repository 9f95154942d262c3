package com.albelix.utils;

import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;

/** Sends the user's notification consent, as Config holds it, to the server. */
public class UserConsent extends SLApiClient {

    public UserConsent(ResultListener listener) {
        super("consent", listener);
        // The values are read once here, so a consent changed later needs a new request.
        Config config = Config.getInstance();
        addBodyParam("clubId", config.getDefaultClubId());
        addBodyParam("sessionId", config.getSessionGUID());
        addBodyParam("consent", config.getNotificationUserConsent());
        addBodyParam("consentGiven", config.isNotificationUserConsentGiven());
    }
}
