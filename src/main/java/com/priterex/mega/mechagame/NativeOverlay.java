/*
 * Shows a Google Mobile Ads native ad as a bottom-anchored overlay on top of a Unity activity, in
 * three layouts: a compact one, a full-screen one with a five-second close countdown, and a
 * full-screen one whose countdown ends in either a close button or an Open Store call-to-action,
 * depending on whether the ad was clicked. One ad waits in a static preload slot filled by
 * Preload, which retries failed loads with doubling delays. Each show call takes that slot,
 * renders into one shared FrameLayout and starts loading the next ad. View work is posted to the
 * UI thread, and show, close and paid events go back to Unity through UnitySendMessage, while
 * currentAd is destroyed before each new show and on close or Hide.
 */
package com.priterex.mega.mechagame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

/**
 * All state is static, so the process has one overlay and one pending ad; the public entry points
 * post their view work to the UI thread before touching these fields.
 */
public class NativeOverlay {

    /**
     * The loaded ad waiting to be shown, where null means nothing is ready; each show method
     * clears it after binding it, so one loaded ad is displayed at most once.
     */
    private static NativeAd preloadAd;
    /**
     * Created on the first show with the activity passed in, then reused; once added it stays in
     * that activity's content even when emptied.
     */
    private static FrameLayout overlayContainer;
    /**
     * The ad currently bound to the overlay, owned until destroyOldAd destroys it and sets this to
     * null.
     */
    private static NativeAd currentAd;

    /**
     * Only reports whether a preloaded ad exists and starts no load; a show call made while this
     * is false attaches an empty overlay and does not trigger a load either.
     */
    public static boolean IsReady() {
        return preloadAd != null;
    }

    public static void Preload(final Activity activity, final String adUnitId) {
        activity.runOnUiThread(() -> {
            AdLoader adLoader = new AdLoader.Builder(activity, adUnitId).forNativeAd(nativeAd -> {
                        preloadAd = nativeAd;
                        // A success resets the counter, so the next run of failures starts again
                        // at a one-second delay.
                        preloadRetry = 0; // Reset retry khi load thành công
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // The same listener keeps serving the ad after it is displayed, so
                            // clicks on a shown ad reach onAdWasClicked.
                            onAdWasClicked();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // After five retries the counter resets and loading stops; only a
                            // later explicit Preload call starts a new sequence.
                            if (preloadRetry >= MAX_PRELOAD_RETRY) {
                                preloadRetry = 0;
                                return;
                            }

                            // The delay doubles per retry: counters 0 to 4 give 1000, 2000, 4000,
                            // 8000 and 16000 ms, and the sixth failure, seen with the counter at
                            // 5, gives up.
                            long delayMs = 1000 * (1L << preloadRetry);
                            preloadRetry++;

                            // The delay runs on a main-looper handler, and Preload itself posts
                            // the new load to the UI thread again.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> Preload(activity, adUnitId), delayMs);
                        }
                    })
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        });
    }

    /**
     * A single counter shared by every Preload call, whatever ad unit id it was given.
     */
    private static int preloadRetry = 0;
    private static final int MAX_PRELOAD_RETRY = 5;

    /**
     * A null activity is ignored; the load is deferred to the UI thread because the overlay views
     * may only be changed there.
     */
    public static void ShowSmall(final Activity activity, final String adUnitId) {
        if (activity == null) return;
        activity.runOnUiThread(() -> loadSmall(activity, adUnitId));
    }

    private static void loadSmall(Activity activity, String adUnitId) {
        // The old ad is destroyed and the container emptied before inflating, so the view lookups
        // that follow find only the new layout's views.
        destroyOldAd();
        createOverlay(activity, false);

        // Without a preloaded ad the overlay stays attached but empty, and no load is started
        // here.
        if (preloadAd != null) {
            // Nếu có sẵn load 0s
            showNativeSmall(activity, preloadAd);
            // Cleared so the same ad is not bound again on the next show; from here currentAd owns
            // it.
            preloadAd = null;

            // Preload lại 1 ad khác cho lần hiện sau
            Preload(activity, adUnitId);
        }
    }

    /**
     * Inflates the compact layout into the container just emptied by createOverlay, binds the ad's
     * assets, wires the close button, and reports the show and paid events to Unity.
     */
    private static void showNativeSmall(Activity activity, NativeAd nativeAd) {
        currentAd = nativeAd;

        // Inflate layout
        activity.getLayoutInflater().inflate(R.layout.native_small, overlayContainer, true);

        // The inflated layout must define each of these ids, since the results are used without
        // null checks.
        NativeAdView adView = overlayContainer.findViewById(R.id.native_ad_view);
        final MediaView mediaView = adView.findViewById(R.id.media_view);
        ImageView icon = adView.findViewById(R.id.icon);
        RatingBar rating = adView.findViewById(R.id.rating_bar);
        TextView primary = adView.findViewById(R.id.primary);
        TextView secondary = adView.findViewById(R.id.secondary);
        TextView body = adView.findViewById(R.id.body);
        AppCompatButton cta = adView.findViewById(R.id.cta);
        ImageView closeBtn = adView.findViewById(R.id.close_button);

        // Set MediaView height = 60% screen width
        final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080-pixel-wide screen gives 1080 × 0.60 = 648 pixels, with the cast
        // dropping any fraction.
        final int mediaHeight = (int) (screenWidth * 0.60f);
        mediaView.getLayoutParams().height = mediaHeight;
        mediaView.requestLayout();

        // NativeAdView không bắt click
        adView.setClickable(false);
        adView.setFocusable(false);

        // Gán view cho Native Ad
        adView.setMediaView(mediaView);
        // Only media, headline, call-to-action and icon are registered as asset views; the body
        // and advertiser texts are filled below but not registered.
        adView.setHeadlineView(primary);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        // Raised above its siblings so the close button draws on top of the media view.
        closeBtn.bringToFront();
        // Closing empties the container but leaves it attached for reuse, then destroys the ad and
        // tells Unity.
        closeBtn.setOnClickListener(view -> {
            overlayContainer.removeAllViews();
            destroyOldAd();
            UnityPlayer.currentActivity.runOnUiThread(() ->
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeClosed", "")
            );
        });

        // Nội dung quảng cáo
        if (nativeAd.getMediaContent() != null)
            mediaView.setMediaContent(nativeAd.getMediaContent());
        // The headline is set without a check; the optional assets below are hidden or left as the
        // layout defines them when the ad has none.
        primary.setText(nativeAd.getHeadline());
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }
        if (nativeAd.getCallToAction() != null) {
            cta.setText(nativeAd.getCallToAction());
        } else {
            cta.setVisibility(View.GONE);
        }
        // When the ad has no body or advertiser, these views keep the layout's own text.
        if (nativeAd.getBody() != null)
            body.setText(nativeAd.getBody());
        if (nativeAd.getAdvertiser() != null)
            secondary.setText(nativeAd.getAdvertiser());

        // Bind native ad
        adView.setNativeAd(nativeAd);
        // Posted to the container's queue, so the show notice reaches Unity only after this method
        // and the current UI message have finished.
        overlayContainer.post(() ->
                UnityPlayer.currentActivity.runOnUiThread(() ->
                        UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeShow", "")
                )
        );

        // Revenue arrives in micros, for example 2500 becomes 0.0025 and is sent as "0.0025|USD"
        // when the currency code is USD.
        nativeAd.setOnPaidEventListener(adValue -> {
            double value = adValue.getValueMicros() / 1_000_000.0d;
            UnityPlayer.UnitySendMessage("NativeReceiverRevenue", "OnNativeRevenue", value + "|" + adValue.getCurrencyCode());
        });
    }

    /**
     * Creates the container once, empties it, and gives it full width with either full height or
     * wrap-content height, anchored to the bottom.
     */
    private static void createOverlay(Activity activity, boolean fullScreen) {
        // Khởi tạo overlay nếu cần
        if (overlayContainer == null) {
            overlayContainer = new FrameLayout(activity);
        }

        // Xóa nội dung cũ
        overlayContainer.removeAllViews();

        // Gắn vào Activity nếu chưa có
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM;

        // The view is added only while it has no parent; later calls just update its layout
        // params, because adding a view that already has a parent throws IllegalStateException.
        if (overlayContainer.getParent() == null) {
            activity.addContentView(overlayContainer, params);
        } else {
            overlayContainer.setLayoutParams(params);
        }
    }

    /**
     * Same entry pattern as ShowSmall, but the overlay is sized to full screen.
     */
    public static void ShowFull(final Activity activity, final String adUnitId) {
        if (activity == null) return;
        activity.runOnUiThread(() -> loadFull(activity, adUnitId));
    }

    /**
     * Mirrors loadSmall with a full-height container and the native_real layout.
     */
    private static void loadFull(Activity activity, String adUnitId) {
        destroyOldAd();
        createOverlay(activity, true);

        if (preloadAd != null) {
            showNativeFull(activity, preloadAd);
            preloadAd = null;

            // Preload lại 1 ad khác cho lần hiện sau
            Preload(activity, adUnitId);
        }
    }

    /**
     * Like showNativeSmall, but the close button starts hidden and a countdown view covers it
     * until a background thread reveals it.
     */
    private static void showNativeFull(final Activity activity, NativeAd nativeAd) {
        currentAd = nativeAd;

        // Inflate layout
        activity.getLayoutInflater().inflate(R.layout.native_real, overlayContainer, true);

        NativeAdView adView = overlayContainer.findViewById(R.id.native_ad_view);
        MediaView mediaView = adView.findViewById(R.id.media_view);
        ImageView icon = adView.findViewById(R.id.icon);
        RatingBar rating = adView.findViewById(R.id.rating_bar);
        TextView primary = adView.findViewById(R.id.primary);
        TextView secondary = adView.findViewById(R.id.secondary);
        TextView body = adView.findViewById(R.id.body);
        AppCompatButton cta = adView.findViewById(R.id.cta);
        ImageView closeBtn = adView.findViewById(R.id.close_button);
        TextView countdownView = adView.findViewById(R.id.close_countdown);

        // NativeAdView không bắt click
        adView.setClickable(false);
        adView.setFocusable(false);

        // Gán view cho Native Ad
        adView.setMediaView(mediaView);
        adView.setHeadlineView(primary);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        countdownView.bringToFront();
        closeBtn.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);

        // The thread posts six updates one second apart: 5, 4, 3, 2 and 1 as text, then at 0 it
        // hides the countdown and shows the close button, about five seconds after the show.
        new Thread(() -> {
            for (int i = 5; i >= 0; i--) {
                final int seconds = i;
                activity.runOnUiThread(() -> {
                    if (seconds > 0) {
                        countdownView.setText(String.valueOf(seconds));
                    } else {
                        countdownView.setVisibility(View.GONE);
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                });
                try {
                    // Sleeping after each post spaces the ticks; an interrupt is swallowed and
                    // only shortens that one interval.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }).start();

        closeBtn.bringToFront();
        closeBtn.setOnClickListener(view -> {
            overlayContainer.removeAllViews();
            destroyOldAd();
            UnityPlayer.currentActivity.runOnUiThread(() ->
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeClosed", "")
            );
        });

        // Nội dung quảng cáo
        if (nativeAd.getMediaContent() != null)
            mediaView.setMediaContent(nativeAd.getMediaContent());
        primary.setText(nativeAd.getHeadline());
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }
        if (nativeAd.getCallToAction() != null) {
            cta.setText(nativeAd.getCallToAction());
        } else {
            cta.setVisibility(View.GONE);
        }
        if (nativeAd.getBody() != null)
            body.setText(nativeAd.getBody());
        if (nativeAd.getAdvertiser() != null)
            secondary.setText(nativeAd.getAdvertiser());

        // Bind native ad
        adView.setNativeAd(nativeAd);
        overlayContainer.post(() ->
                UnityPlayer.currentActivity.runOnUiThread(() ->
                        UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeShow", "")
                )
        );

        nativeAd.setOnPaidEventListener(adValue -> {
            double value = adValue.getValueMicros() / 1_000_000.0d;
            UnityPlayer.UnitySendMessage("NativeReceiverRevenue", "OnNativeRevenue", value + "|" + adValue.getCurrencyCode());
        });
    }

    /**
     * Third variant: the countdown leads to either the close button or the Open Store button,
     * chosen by whether the ad was clicked.
     */
    public static void ShowFullNew(final Activity activity, final String adUnitId) {
        if (activity == null) return;
        activity.runOnUiThread(() -> loadRealNew(activity, adUnitId));
    }

    /**
     * Same steps as loadFull, but it renders the native_realnew layout.
     */
    private static void loadRealNew(Activity activity, String adUnitId) {
        destroyOldAd();
        createOverlay(activity, true);

        if (preloadAd != null) {
            showNativeRealNew(activity, preloadAd);
            preloadAd = null;

            // Preload lại 1 ad khác cho lần hiện sau
            Preload(activity, adUnitId);
        }
    }

    /**
     * These static references let the click and focus callbacks, which run outside
     * showNativeRealNew, switch view visibility; clearRealNewRefs nulls them.
     */
    private static TextView sCountdownView;
    private static View sOpenStoreView;
    private static View sCloseXView;
    private static View sInfoPanel;
    private static ViewTreeObserver.OnWindowFocusChangeListener sFocusListener;
    /**
     * Set only by the last tick of the current countdown in the Open Store variant.
     */
    private static boolean sCountdownDone;
    /**
     * Set by any click reported through the loader's listener and reset at each Open Store show.
     */
    private static boolean sAdClicked;

    /**
     * Records the click; if the countdown has already ended it replaces Open Store with the close
     * button, otherwise the countdown's last tick reads the flag.
     */
    private static void onAdWasClicked() {
        sAdClicked = true;
        // Chỉ cập nhật UI khi countdown đã xong
        Activity activity = UnityPlayer.currentActivity;
        // There is no activity to post to while Unity has none current, so the view update is
        // skipped.
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (sCountdownDone) {
                if (sCountdownView != null) sCountdownView.setVisibility(View.GONE);
                if (sOpenStoreView != null) sOpenStoreView.setVisibility(View.GONE);
                if (sCloseXView != null) sCloseXView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Detaches the focus listener and nulls the shared views, so callbacks after a close or Hide
     * find nothing; nulling sCountdownView also makes the countdown's last tick skip its
     * visibility changes.
     */
    private static void clearRealNewRefs() {
        if (sFocusListener != null && overlayContainer != null) {
            try {
                overlayContainer.getViewTreeObserver().removeOnWindowFocusChangeListener(sFocusListener);
            } catch (Exception e) {}
        }
        sFocusListener = null;
        sCountdownView = null;
        sOpenStoreView = null;
        sCloseXView = null;
        sInfoPanel = null;
        sCountdownDone = false;
        sAdClicked = false;
    }

    private static void showNativeRealNew(final Activity activity, NativeAd nativeAd) {
        currentAd = nativeAd;
        // Reset for each show so a click on an earlier ad does not carry over.
        sAdClicked = false;
        sCountdownDone = false;

        // Inflate layout
        activity.getLayoutInflater().inflate(R.layout.native_realnew, overlayContainer, true);

        // Tìm view NativeAdView và các thành phần trong đó
        NativeAdView adView = overlayContainer.findViewById(R.id.native_ad_view);
        MediaView mediaView = adView.findViewById(R.id.media_view);
        ImageView icon = adView.findViewById(R.id.icon);
        TextView primary = adView.findViewById(R.id.primary);
        TextView body = adView.findViewById(R.id.body);
        View openStore = adView.findViewById(R.id.open_store);

        // Countdown và nút X tìm trong overlayContainer
        TextView countdownView = overlayContainer.findViewById(R.id.close_countdown);
        ImageView closeBtn = overlayContainer.findViewById(R.id.close_button);

        sCountdownView = countdownView;
        sOpenStoreView = openStore;
        sCloseXView = closeBtn;
        sInfoPanel = null;

        // NativeAdView không bắt click
        adView.setClickable(false);
        adView.setFocusable(false);

        // Gán view cho Native Ad
        adView.setMediaView(mediaView);
        adView.setHeadlineView(primary);
        adView.setIconView(icon);
        // Because open_store is the registered call-to-action, taps on it go through the ad's own
        // click handling and reach onAdClicked.
        adView.setCallToActionView(openStore); // CTA là Open Store

        // Ban đầu: countdown hiện, openStore ẩn, X ẩn
        countdownView.setVisibility(View.VISIBLE);
        // Starting state: only the countdown is visible, and the close and Open Store buttons are
        // hidden.
        openStore.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);

        // Nội dung quảng cáo
        if (nativeAd.getMediaContent() != null)
            mediaView.setMediaContent(nativeAd.getMediaContent());
        primary.setText(nativeAd.getHeadline());
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }
        if (nativeAd.getBody() != null)
            body.setText(nativeAd.getBody());

        // Gán sự kiện close - ẩn ngay lập tức
        closeBtn.setOnClickListener(view -> {
            overlayContainer.removeAllViews();
            destroyOldAd();
            // Unlike the other two variants, closing here also clears the shared view references
            // and the focus listener.
            clearRealNewRefs();
            UnityPlayer.currentActivity.runOnUiThread(() ->
                    UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeClosed", "")
            );
        });

        // Bind native ad
        adView.setNativeAd(nativeAd);

        overlayContainer.post(() ->
                UnityPlayer.currentActivity.runOnUiThread(() ->
                        UnityPlayer.UnitySendMessage("NativeCallback", "OnNativeShow", "")
                )
        );

        nativeAd.setOnPaidEventListener(adValue -> {
            double value = adValue.getValueMicros() / 1_000_000.0d;
            UnityPlayer.UnitySendMessage("NativeReceiverRevenue", "OnNativeRevenue", value + "|" + adValue.getCurrencyCode());
        });

        // Lắng nghe focus để fallback nếu onAdClicked không kích hoạt
        if (sFocusListener != null) {
            // Any earlier listener is removed first, so only one focus listener is attached at a
            // time.
            try { overlayContainer.getViewTreeObserver().removeOnWindowFocusChangeListener(sFocusListener); } catch (Exception e) {}
        }
        // Focus fallback: if the window regains focus after the countdown while Open Store still
        // shows, for example on return from the store opened by tapping it, the close button
        // appears even if no click was reported.
        sFocusListener = hasFocus -> {
            if (hasFocus && sCountdownDone) {
                // Nếu quay lại mà Open Store vẫn hiện thì ẩn nó và hiện nút X
                if (sOpenStoreView != null && sOpenStoreView.getVisibility() == View.VISIBLE) {
                    sOpenStoreView.setVisibility(View.GONE);
                    if (sCountdownView != null) sCountdownView.setVisibility(View.GONE);
                    if (sCloseXView != null) sCloseXView.setVisibility(View.VISIBLE);
                }
            }
        };
        try {
            overlayContainer.getViewTreeObserver().addOnWindowFocusChangeListener(sFocusListener);
        } catch (Exception e) {}

        // Đếm ngược 5 giây
        new Thread(() -> {
            // Same five-second schedule as showNativeFull, but the last tick acts only if this
            // countdown view is still the one held in sCountdownView.
            for (int i = 5; i >= 0; i--) {
                final int seconds = i;
                activity.runOnUiThread(() -> {
                    if (seconds > 0) {
                        countdownView.setText(String.valueOf(seconds));
                    } else if (countdownView == sCountdownView) { // not after a close, Hide or a newer show
                        countdownView.setVisibility(View.GONE);
                        // Marked done before the branch so a click arriving later takes the
                        // onAdWasClicked path instead.
                        sCountdownDone = true;
                        // Sau countdown: đã click thì show X; chưa click thì chuyển sang Open Store
                        if (sAdClicked) {
                            closeBtn.setVisibility(View.VISIBLE);
                        } else {
                            openStore.setVisibility(View.VISIBLE);
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Empties the container, destroys the current ad and clears the shared references; the
     * container stays attached, and preloadAd is left alone so the next show can still use it.
     */
    public static void Hide(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (overlayContainer != null) {
                overlayContainer.removeAllViews();
            }
            destroyOldAd();
            clearRealNewRefs();
        });
    }

    /**
     * Errors from destroy are ignored, and the reference is cleared whenever an ad was present, so
     * calling this twice is harmless.
     */
    private static void destroyOldAd() {
        if (currentAd != null) {
            try {
                currentAd.destroy();
            } catch (Exception e) {
                // Quảng cáo có thể đã bị hủy trước đó
            }
            currentAd = null;
        }
    }

}
