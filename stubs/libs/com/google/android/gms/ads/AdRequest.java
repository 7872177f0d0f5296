// Stand-in for the mobile ads SDK (ad service, not rebuilt): an ad request. No ad service reads
// it, so it keeps no settings.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
