/*
 * Requests the "home" answer for the default club and fills homeTiles and homeLayout. The request
 * object itself is returned as the result.
 */
package com.albelix.home;

import com.albelix.api.BaseApiClient;
import com.albelix.config.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The home screen's tiles and layout, placed by the server for the view's w and h. */
public class HomeRequest extends BaseApiClient<HomeRequest> {
    /**
     * Null until a successful parse; a failed parse leaves the previous values.
     */
    public ArrayList<HomeTile> homeTiles;
    public HomeLayout homeLayout;

    public HomeRequest(Listener<HomeRequest> listener) {
        super("home", listener);
        addParam("clubId", Config.getInstance().getDefaultClubId());
    }

    @Override
    protected HomeRequest parse(JSONObject json) throws JSONException {
        // getJSONArray and getJSONObject throw when "tiles" or "layout" is missing, which the base
        // class reports as error 1006.
        JSONArray tiles = json.getJSONArray("tiles");
        homeTiles = new ArrayList<>();
        for (int i = 0; i < tiles.length(); i++) {
            homeTiles.add(new HomeTile(tiles.getJSONObject(i)));
        }
        homeLayout = new HomeLayout(json.getJSONObject("layout"));
        return this;
    }
}
