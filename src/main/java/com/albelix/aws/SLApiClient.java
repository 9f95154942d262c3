/*
 * Wraps BaseApiClient for POST calls. The constructor adapts a ResultListener to the base Listener
 * and always creates a body, which addBodyParam fills. parse passes the answer's JSONObject
 * through unchanged.
 */
package com.albelix.aws;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that posts its body params as JSON; its answer is the answer's JSONObject.
 */
public class SLApiClient extends BaseApiClient<Object> {

    public interface ResultListener {
        void onSuccessResponse(SLApiClient request, Object response);

        void onErrorResponse(SLApiClient request, MFResponseError error);
    }

    /**
     * The cast to SLApiClient holds because the base class only ever passes this object to its
     * listener.
     */
    public SLApiClient(String path, final ResultListener listener) {
        super(path, listener == null ? null : new Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient api, Object response) {
                listener.onSuccessResponse((SLApiClient) api, response);
            }

            @Override
            public void onErrorResponse(BaseApiClient api, MFResponseError error) {
                listener.onErrorResponse((SLApiClient) api, error);
            }
        });
        // Because body is never null, every SLApiClient is sent as POST, even "{}" with no params,
        // and is never cached or answered offline.
        body = new JSONObject();
    }

    public void addBodyParam(String name, Object value) {
        try {
            // A put that throws, for example for a NaN double, is only logged, and the param is
            // left out of the request.
            body.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return json;
    }
}
