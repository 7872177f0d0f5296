// Stand-in for the mobile ads SDK (ad service, not rebuilt): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {

    static final String DOMAIN = "com.google.android.gms.ads";

    private final int code;
    private final String message;
    private final String domain;

    LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /** The error every load reports here: there is no ad service to answer. */
    static LoadAdError noAdService() {
        return new LoadAdError(0, "no ad service", DOMAIN);
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** No underlying error. */
    public LoadAdError getCause() {
        return null;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
