// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
