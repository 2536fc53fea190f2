// Stand-in for the ad network's SDK, which is not served and not rebuilt here: only the members that
// NativeOverlay calls, answering from the ads that a caller gives AdLoader.serve.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {

    private final String headline;
    private final String body;
    private final String advertiser;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final AdValue adValue;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** An ad as the network serves it; a null headline, body, advertiser, call to action or icon is absent. */
    public NativeAd(String headline, String body, String advertiser, String callToAction, Drawable icon,
                    MediaContent mediaContent, AdValue adValue) {
        this.headline = headline;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
        this.icon = icon == null ? null : new Image(icon);
        this.mediaContent = mediaContent;
        this.adValue = adValue;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Ends the ad: no clicks or paid events come from it after this. */
    public void destroy() {
        destroyed = true;
    }

    /** The listener of the loader that served this ad, which hears its clicks. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    void performClick() {
        if (!destroyed && adListener != null) adListener.onAdClicked();
    }

    /** The first impression pays the ad's value. */
    void recordImpression() {
        if (destroyed || impressionRecorded) return;
        impressionRecorded = true;
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(adValue);
    }

    public static class Image {

        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
