package com.albelix.splash;

/** A link into the app; isLicenceCheck marks one that a licence check handed on. */
public class DeepLinkInfo {
    public final String url;
    /**
     * False unless it is set.
     */
    public boolean isLicenceCheck;

    public DeepLinkInfo(String url) {
        this.url = url;
    }
}
