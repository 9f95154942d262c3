/*
 * Sends an action, its source id and optional parameters to the "licence" endpoint through one
 * shared instance, and reports back through a LicenceListener. The loader is shown before the
 * request and hidden on either answer. The listener then gets either a LicenceResponse wrapping
 * the JSON or the error's title and description.
 */
package com.albelix.utils;

import android.app.Activity;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/** Asks the server whether the user may take an action; only the server can grant it. */
public class LicenceCheckManager {
    private static final LicenceCheckManager instance = new LicenceCheckManager();

    /**
     * licenceCheck calls only showLoader, onGrantActionSuccess and showUserMessage.
     */
    public interface LicenceListener {
        void onGrantActionSuccess(LicenceResponse response);

        void onGrantAction(String action);

        void openPayWall(String url);

        void onLicenceCancel();

        void showLoader(boolean show);

        void showUserMessage(String title, String message);
    }

    public static LicenceCheckManager getInstance() {
        return instance;
    }

    public void licenceCheck(final Activity activity, String action, String sourceId, JSONObject params, final LicenceListener listener) {
        listener.showLoader(true);
        SLApiClient request = new SLApiClient("licence", new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, final Object response) {
                // Answers are posted to the activity's UI thread because the listener updates
                // views. The response is cast to JSONObject, so the endpoint must answer with an
                // object.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        listener.onGrantActionSuccess(new LicenceResponse((JSONObject) response));
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        listener.showUserMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        request.addBodyParam("action", action);
        request.addBodyParam("sourceId", sourceId);
        // A null params is sent as JSONObject.NULL, so the key is present with a JSON null.
        request.addBodyParam("params", params == null ? JSONObject.NULL : params);
        request.fire();
    }
}
