// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads;

public class AdValue {

    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
