package com.albelix.api;

import org.json.JSONObject;

/**
 * An error answer of the API, or the client's own: 1002 no network, 1004 server unreachable,
 * 1006 an answer that cannot be read.
 */
public class MFResponseError extends Exception {
    private final int code;
    private final String title;

    public MFResponseError(int code, String title, String description) {
        super(description);
        this.code = code;
        this.title = title;
    }

    /**
     * Missing fields become 0 or empty strings.
     */
    public MFResponseError(JSONObject json) {
        this(json.optInt("code"), json.optString("title"), json.optString("description"));
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The description is carried as the exception's message.
     */
    public String getDescription() {
        return getMessage();
    }
}
