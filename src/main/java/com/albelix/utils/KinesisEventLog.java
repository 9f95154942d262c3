/*
 * Collects one event's fields into a JSON header. On save, the header is appended to a JSON array
 * stored as a string under "queue" in the private "events" preferences. On submit, the whole queue
 * is posted to the "events" endpoint, and the server's "accepted" count trims that many events off
 * the front of the stored queue. Events saved after the send stay at the end of the queue. Appends
 * and trims of the stored queue run under the class lock.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An event for the server's log: saved to a queue in the app's storage, then submitted. */
public class KinesisEventLog {

    public enum ServerLogEventType {
        HOME_SCREEN_API_SUCCESS("home_screen_api_success"),
        HOME_SCREEN_API_FAILURE("home_screen_api_failure"),
        MF_MEMBER_CARD_SUCCESS("mf_member_card_success"),
        MF_MEMBER_CARD_FAILURE("mf_member_card_failure");

        private final String value;

        ServerLogEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final JSONObject header = new JSONObject();

    public void addHeaderParam(String name, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, so the key is still present. put throws
            // only for a null name or a non-finite number; that exception is printed and the field
            // is skipped.
            header.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setApiError(MFResponseError error) {
        addHeaderParam("errorCode", error.getCode());
        addHeaderParam("errorMessage", error.getDescription());
    }

    public void setSLApiDetails(SLApiClient request, boolean success) {
        addHeaderParam("api", request.path);
        addHeaderParam("apiSuccess", success);
    }

    private static SharedPreferences prefs() {
        return App.instance().getSharedPreferences("events", Context.MODE_PRIVATE);
    }

    private static JSONArray queue() {
        try {
            // A missing or unparsable stored queue reads as empty, so a damaged queue is replaced
            // at the next save.
            return new JSONArray(prefs().getString("queue", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void save() {
        // The session and time are stamped at save, not at submit, so each event keeps the moment
        // it was queued.
        addHeaderParam("sessionId", Config.getInstance().getSessionGUID());
        addHeaderParam("time", System.currentTimeMillis());
        // The read, append and write run under the class lock, so two saves, or a save and a trim,
        // cannot overwrite each other's queue.
        synchronized (KinesisEventLog.class) {
            prefs().edit().putString("queue", queue().put(header).toString()).apply();
        }
    }

    /** Sends the queue; the events that the server accepted leave it. */
    public void submit() {
        SLApiClient request = new SLApiClient("events", new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                // optInt gives 0 when the count is absent, which keeps the whole queue.
                int accepted = ((JSONObject) response).optInt("accepted");
                synchronized (KinesisEventLog.class) {
                    JSONArray queue = queue();
                    JSONArray rest = new JSONArray();
                    // Example: a queue of 5 with accepted 3 keeps entries 3 and 4. An accepted
                    // count at or above the length leaves the queue empty.
                    for (int i = accepted; i < queue.length(); i++) {
                        rest.put(queue.opt(i));
                    }
                    prefs().edit().putString("queue", rest.toString()).apply();
                }
            }

            // On failure the queue is left as it is, so its events go out with a later submit.
            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
            }
        });
        // The queue is sent as it reads now. Events saved while the request runs are not in it,
        // and they remain after the trim.
        request.addBodyParam("events", queue());
        request.fire();
    }
}
