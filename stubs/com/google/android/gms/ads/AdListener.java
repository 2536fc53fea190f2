// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
