// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + code + ": " + message;
    }
}
