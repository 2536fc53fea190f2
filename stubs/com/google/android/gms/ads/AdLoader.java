// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class AdLoader {

    /** "No fill": the network has no ad for the request. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final Map<String, Queue<NativeAd>> served = new HashMap<>();

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        onNativeAdLoaded = builder.onNativeAdLoaded;
        adListener = builder.adListener;
    }

    /** Gives the stand-in network an ad to serve, once, to a later load for that ad unit. */
    public static synchronized void serve(String adUnitId, NativeAd ad) {
        served.computeIfAbsent(adUnitId, unit -> new ArrayDeque<>()).add(ad);
    }

    private static synchronized NativeAd next(String adUnitId) {
        Queue<NativeAd> ads = served.get(adUnitId);
        return ads == null ? null : ads.poll();
    }

    /** Answers later on the main looper: the next served ad, or "no fill" when none is left. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = next(adUnitId);
            if (ad == null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            } else {
                ad.setAdListener(adListener);
                onNativeAdLoaded.onNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {

        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
