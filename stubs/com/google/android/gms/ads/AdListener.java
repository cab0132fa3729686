// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): told when a shown ad is
// closed; no ad is ever loaded, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
