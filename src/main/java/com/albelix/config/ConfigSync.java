/*
 * Requests "config" for the app's default club, then stores the whole answer through Config.store
 * and returns the Config singleton. Since it has no body, an offline run can replay the cached
 * answer, which stores it again.
 */
package com.albelix.config;

import com.albelix.api.BaseApiClient;

import org.json.JSONObject;

/** Fetches the default club's config and stores it. */
public class ConfigSync extends BaseApiClient<Config> {

    public ConfigSync(Listener<Config> listener) {
        super("config", listener);
        addParam("clubId", Config.getInstance().getDefaultClubId());
    }

    @Override
    protected Config parse(JSONObject json) {
        Config.getInstance().store(json);
        return Config.getInstance();
    }
}
