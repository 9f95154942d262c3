/*
 * Posts a logout for one provider to the "logout" endpoint. The result reaches the listener either
 * as true with a null error, or as false with the server's error.
 */
package com.albelix.utils;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.modal.AppUser;

/** Tells the server that the provider's stored user logs out. */
public class LogoutManager {

    public interface Listener {
        void onLogoutCompletionHandler(Boolean success, MFResponseError error);
    }

    public static void logout(String providerId, final Listener listener) {
        SLApiClient request = new SLApiClient("logout", new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                listener.onLogoutCompletionHandler(true, null);
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                listener.onLogoutCompletionHandler(false, error);
            }
        });
        request.addBodyParam("providerId", providerId);
        // The username is added only when a user is stored for the provider; otherwise only the
        // providerId is sent.
        AppUser user = AppUser.getUserByProviderId(providerId);
        if (user != null) {
            request.addBodyParam("username", user.getUserName());
        }
        request.fire();
    }
}
