// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): a request for an ad,
// which the stand-ins never fill.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
