/*
 * Holds the last fetched conversations and total unread count for the whole app. updateUnreadCount
 * posts a "conversations" request; on success it replaces both fields and emits the total on
 * totalUnreadCount.
 */
package com.albelix.utils;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.subjects.PublishSubject;

/** The user's conversations and their total unread count, as the server last gave them. */
public class AppSyncConversationMessageProvider {
    private static final AppSyncConversationMessageProvider instance = new AppSyncConversationMessageProvider();
    public int lastUpdatedTotalUnreadCount = 0;
    public JSONArray conversations = new JSONArray();
    /**
     * Only subscribers present at emission get the value; later readers use
     * lastUpdatedTotalUnreadCount instead.
     */
    public final PublishSubject<Integer> totalUnreadCount = PublishSubject.create();

    public static AppSyncConversationMessageProvider getInstance() {
        return instance;
    }

    public void updateUnreadCount() {
        SLApiClient request = new SLApiClient("conversations", new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                JSONObject json = (JSONObject) response;
                // The fields are set before onNext, so subscribers that reread conversations see
                // the new list.
                conversations = json.optJSONArray("conversations");
                lastUpdatedTotalUnreadCount = json.optInt("totalUnread");
                totalUnreadCount.onNext(lastUpdatedTotalUnreadCount);
            }

            // Errors are ignored: the fields keep their last values, and nothing is emitted.
            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
            }
        });
        // Sent in the body, so the request is a POST and has no offline cached answer.
        request.addBodyParam("clubId", Config.getInstance().getDefaultClubId());
        request.fire();
    }
}
