/*
 * Lists the provider's conversations as "title (unread)" rows. It draws the last known list,
 * subscribes to the unread-count stream, then asks for an update. Each emission redraws the list
 * on the UI thread, and the subscription is disposed in onDestroy.
 */
package com.albelix.personalComm;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** The user's conversations, each with its unread count. */
public class ConversationsListActivity extends BaseActivity {
    private ListView list;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // Shows the provider's current list at once; before any answer this is the initial empty
        // array, so the list is empty.
        showConversations();
        // Emissions come from the request's worker thread, hence runOnUiThread. The count itself
        // is ignored, and the list is reread from the provider.
        disposable = AppSyncConversationMessageProvider.getInstance().totalUnreadCount.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConversations();
                    }
                });
            }
        });
        // The update is asked for after subscribing because the PublishSubject does not replay, so
        // an earlier answer would be missed.
        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
    }

    private void showConversations() {
        JSONArray conversations = AppSyncConversationMessageProvider.getInstance().conversations;
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject conversation = conversations.optJSONObject(i);
            // A conversation titled "Gym" with 3 unread messages shows as "Gym (3)".
            items.add(conversation.optString("title") + " (" + conversation.optInt("unread") + ")");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops redraws on a destroyed activity; the request itself keeps running.
        disposable.dispose();
    }
}
