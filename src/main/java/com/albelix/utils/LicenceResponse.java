package com.albelix.utils;

import org.json.JSONObject;

/** A granted licence check's answer. */
public class LicenceResponse {
    /**
     * The server's answer as received, with no parsing.
     */
    public final JSONObject json;

    public LicenceResponse(JSONObject json) {
        this.json = json;
    }
}
