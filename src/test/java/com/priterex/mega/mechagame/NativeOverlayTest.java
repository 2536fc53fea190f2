/*
 * Tests NativeOverlay's static entry points the way the game calls them. Each test checks the
 * views attached to the Activity and the ordered list of messages sent to UnityPlayer. setUp
 * clears the overlay's static state, builds a fresh Activity and empties the message list, so
 * tests do not see each other's ads or messages. Ads are queued with AdLoader.serve before
 * Preload, and the main looper is idled so the posted load answer arrives. Timed behaviour is
 * driven two ways: retry delays are stepped on the paused main looper, while the countdown is run
 * by a thread and needs real sleeps interleaved with idling.
 */
package com.priterex.mega.mechagame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BiConsumer;

/** Calls NativeOverlay as the Unity game does and checks what Unity is sent and what shows. */
@RunWith(RobolectricTestRunner.class)
public class NativeOverlayTest {

    /**
     * The expected Unity messages for a show, a close, and the revenue of ad(): 1,500,000 micros
     * is 1.5 USD.
     */
    private static final String SHOW = "UnitySendMessage NativeCallback.OnNativeShow \"\"";
    private static final String CLOSED = "UnitySendMessage NativeCallback.OnNativeClosed \"\"";
    private static final String REVENUE = "UnitySendMessage NativeReceiverRevenue.OnNativeRevenue \"1.5|USD\"";

    /** An ad unit of this test alone: the stand-in network keeps what it is served. */
    private final String unit = "unit" + System.nanoTime();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // NativeOverlay keeps its state in statics: each test starts from none.
        for (Field field : NativeOverlay.class.getDeclaredFields()) {
            // Only non-final statics are reset, to 0 for int, false for boolean and null for the
            // rest.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? 0 : field.getType() == boolean.class ? false : null);
            }
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        // messages is static and shared by all tests, so it is emptied before each one.
        UnityPlayer.messages.clear();
    }

    /**
     * Every ad here has the same texts and is worth 1.5 USD. A null call to action or icon colour
     * gives an ad without that asset.
     */
    private static NativeAd ad(String callToAction, Integer iconColour) {
        return new NativeAd("Mecha Wars", "Build robots.", "Priterex", callToAction,
                iconColour == null ? null : new ColorDrawable(iconColour),
                new MediaContent(new ColorDrawable(Color.GRAY)), new AdValue(1_500_000, "USD"));
    }

    /** Serves the ads to the unit, whose first the game preloads. */
    private void preload(String adUnitId, NativeAd... ads) {
        // Ads are queued per unit in order, and Preload takes the first. The load answer is posted
        // to the main looper and only arrives on idle().
        for (NativeAd ad : ads) AdLoader.serve(adUnitId, ad);
        NativeOverlay.Preload(activity, adUnitId);
        idle();
    }

    /** Preloads the ads for this test's unit and shows the first with the given show. */
    private void show(BiConsumer<Activity, String> show, NativeAd... ads) {
        preload(unit, ads);
        show.accept(activity, unit);
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The time from now to the main looper's next scheduled task, which these tests read as the
     * pending retry's delay.
     */
    private static long nextRetryDelay() {
        return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /** Lets the 5 s countdown thread run out. */
    private static void countdown() throws InterruptedException {
        // 60 tenths is 6 s, one second past the 5 s countdown, leaving room for the thread's own
        // scheduling.
        pass(60);
    }

    /** Lets tenths of a second pass, running what the main looper is given. */
    private static void pass(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            // The real sleep lets the countdown thread advance; the idle then runs whatever it
            // posted to the main looper.
            Thread.sleep(100);
            idle();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void assertShown(boolean shown, int id) {
        // A hidden view is expected to be GONE, not INVISIBLE.
        assertEquals(shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
    }

    @Test
    public void preloadRetriesAFailedLoadAndIsReadyOnceAnAdLoads() {
        // Nothing is served yet, so the first load gets "no fill". Advancing 1000 ms runs the
        // first retry, which finds the ad served meanwhile.
        preload(unit);
        assertFalse(NativeOverlay.IsReady());
        AdLoader.serve(unit, ad("Install", Color.RED));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(NativeOverlay.IsReady());

        // The load that succeeded reset the retry counter.
        preload("empty");
        // "empty" never has ads. A first retry delay of 1000 ms shows the counter started over.
        assertEquals(1000, nextRetryDelay());
    }

    @Test
    public void failedLoadsRetryAfter1To16SecondsThenStopUntilTheNextPreload() {
        // A second chain checks that a fresh Preload starts again at 1 s after the previous chain
        // stopped.
        for (int chain = 0; chain < 2; chain++) {
            preload("empty");
            // Each failure doubles the delay. After the fifth retry (16 s) fails, nothing more is
            // scheduled, which the looper reports as Duration.ZERO.
            for (long delay : new long[] {1000, 2000, 4000, 8000, 16000}) {
                assertEquals(delay, nextRetryDelay());
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(delay));
            }
            assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void showSmallBindsTheAdAtTheBottomAndItsCloseButtonClosesIt() {
        // Two ads are served: the first is shown, and the second stays queued for the next
        // preload, hence IsReady afterwards.
        show(NativeOverlay::ShowSmall, ad("Install", Color.RED), ad("Play", Color.BLUE));

        assertEquals("Mecha Wars", ((TextView) view(R.id.primary)).getText().toString());
        assertEquals("Build robots.", ((TextView) view(R.id.body)).getText().toString());
        assertEquals("Priterex", ((TextView) view(R.id.secondary)).getText().toString());
        assertEquals("Install", ((TextView) view(R.id.cta)).getText().toString());
        assertShown(true, R.id.icon);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The media height is expected to be 60% of the screen width, e.g. 1080 px wide gives 648.
        assertEquals((int) (width * 0.60f), view(R.id.media_view).getHeight());
        View overlay = (View) view(R.id.native_ad_view).getParent();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, overlay.getLayoutParams().height);
        assertTrue("the next ad is preloaded", NativeOverlay.IsReady());

        view(R.id.close_button).performClick();
        idle();
        assertNull(view(R.id.native_ad_view));
        // Revenue follows the show because it is paid when the laid-out ad records its first
        // impression.
        assertEquals(List.of(SHOW, REVENUE, CLOSED), UnityPlayer.messages);
    }

    @Test
    public void anAdWithoutIconOrCallToActionHidesThoseViews() {
        show(NativeOverlay::ShowSmall, ad(null, null));
        assertShown(false, R.id.icon);
        assertShown(false, R.id.cta);
    }

    @Test
    public void showsWithNoAdWaitingAttachAnEmptyOverlayAndSendNothing() {
        // With no ad waiting, three shows in a row are expected to leave a single empty container
        // in the content view and send nothing.
        NativeOverlay.ShowSmall(activity, unit);
        NativeOverlay.ShowFull(activity, unit);
        NativeOverlay.ShowFullNew(activity, unit);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void showFullShowsTheCloseButtonAfterTheCountdown() throws Exception {
        show(NativeOverlay::ShowFull, ad("Install", Color.RED));
        // The countdown starts at 5 and hides the close button until it ends.
        assertEquals("5", ((TextView) view(R.id.close_countdown)).getText().toString());
        assertShown(false, R.id.close_button);

        countdown();
        assertShown(false, R.id.close_countdown);
        assertShown(true, R.id.close_button);
        view(R.id.close_button).performClick();
        idle();
        assertEquals(List.of(SHOW, REVENUE, CLOSED), UnityPlayer.messages);
    }

    @Test
    public void showFullNewOffersTheStoreAfterTheCountdownThenCloseOnReturn() throws Exception {
        show(NativeOverlay::ShowFullNew, ad("Install", Color.RED));
        assertShown(false, R.id.open_store);

        countdown();
        assertShown(true, R.id.open_store);
        assertShown(false, R.id.close_button);
        // Losing and regaining focus is how a return from the store looks. The store button is
        // then expected to go, and closing still works.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        idle();
        assertShown(false, R.id.open_store);
        view(R.id.close_button).performClick();
        idle();
        assertEquals(List.of(SHOW, REVENUE, CLOSED), UnityPlayer.messages);
    }

    @Test
    public void aClickDuringTheCountdownShowsTheCloseButtonAfterIt() throws Exception {
        // The countdown of an earlier show, hidden before it ended, must not end this one's.
        show(NativeOverlay::ShowFullNew, ad("Install", Color.RED), ad("Install", Color.BLUE));
        // Three seconds into the first show's countdown it is hidden and a second show starts.
        // Three more seconds pass, so the first countdown would have ended by now.
        pass(30);
        NativeOverlay.Hide(activity);
        NativeOverlay.ShowFullNew(activity, unit);
        pass(30);
        // A click on the headline counts as an ad click. It comes during this show's countdown, so
        // the close button stays hidden until the countdown ends.
        view(R.id.primary).performClick();
        idle();
        assertShown(false, R.id.close_button);

        countdown();
        assertShown(true, R.id.close_button);
        // The earlier click means the store is not offered again when the countdown ends.
        assertShown(false, R.id.open_store);
    }

    @Test
    public void aClickOnOpenStoreAfterTheCountdownShowsTheCloseButton() throws Exception {
        show(NativeOverlay::ShowFullNew, ad("Install", Color.RED));
        countdown();
        // The store button is used after the countdown, which is expected to swap it for the close
        // button.
        view(R.id.open_store).performClick();
        idle();
        assertShown(true, R.id.close_button);
        assertShown(false, R.id.open_store);
    }

    @Test
    public void hideEmptiesTheOverlayWithoutSendingClosed() {
        show(NativeOverlay::ShowSmall, ad("Install", Color.RED));
        NativeOverlay.Hide(activity);
        idle();
        assertNull(view(R.id.native_ad_view));
        // Hide removes the ad view but sends no closed message.
        assertEquals(List.of(SHOW, REVENUE), UnityPlayer.messages);
    }

    @Test
    public void revenueSendsTheShownAdsValueInCurrencyUnits() {
        // 250,000 micros is 0.25 EUR. The absent texts and icon also check that a sparse ad still
        // shows and pays.
        show(NativeOverlay::ShowFull, new NativeAd("Robo Race", null, null, null, null,
                new MediaContent(new ColorDrawable(Color.GRAY)), new AdValue(250_000, "EUR")));
        assertTrue(UnityPlayer.messages.contains(
                "UnitySendMessage NativeReceiverRevenue.OnNativeRevenue \"0.25|EUR\""));
    }
}
