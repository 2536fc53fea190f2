/*
 * Runs a script of NativeOverlay calls against a Robolectric Activity, printing what the overlay
 * shows and what Unity is sent. Each line is a command word plus up to two arguments. After every
 * command the main looper is idled, so work posted by that command runs before the next line is
 * read. This includes ad answers, which come back on the main looper. Ads must be served with an
 * "ad" line before a Preload or show can find them.
 */
package com.priterex.mega.mechagame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: does the Unity host's part under Robolectric. It builds the game's Activity, sets
 * UnityPlayer.currentActivity and runs the file named by -Dcalls, one call a line, letting the main
 * looper run after each; the UnityPlayer stand-in prints what Unity is sent. Left out of the default
 * test run: mvn -q test -Dtest=NativeOverlayExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeOverlayExample {

    /** The media content of every ad given here: a plain grey image. */
    private static final int MEDIA_COLOUR = 0xFF90A4AE;

    @Test
    public void run() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        UnityPlayer.currentActivity = activity;
        View window = activity.getWindow().getDecorView();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 3 keeps everything after the unit as one word, so the ad fields may
            // contain spaces.
            String[] words = line.trim().split(" ", 3);
            switch (words[0]) {
                // A blank or whitespace-only line trims to "", and its split is [""], so it lands
                // here and is skipped.
                case "" -> { }
                // The -1 limit keeps trailing empty fields. An ad ending in "|USD" or "||"
                // therefore still gives seven elements, the last ones empty.
                case "ad" -> AdLoader.serve(words[1], ad(words[2].split("\\|", -1)));
                case "Preload" -> NativeOverlay.Preload(activity, words[1]);
                case "ShowSmall" -> NativeOverlay.ShowSmall(activity, words[1]);
                case "ShowFull" -> NativeOverlay.ShowFull(activity, words[1]);
                case "ShowFullNew" -> NativeOverlay.ShowFullNew(activity, words[1]);
                case "Hide" -> NativeOverlay.Hide(activity);
                case "IsReady" -> System.out.println("IsReady " + NativeOverlay.IsReady());
                case "wait" -> {
                    // Seconds become milliseconds, taken in 100 ms steps with a real sleep (for
                    // threads) and a looper advance (for posted tasks). For example, "wait 0.25"
                    // gives 250, 150, 50: three steps, 300 ms in all.
                    for (long ms = (long) (Double.parseDouble(words[1]) * 1000); ms > 0; ms -= 100) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                }
                case "click" -> {
                    // getIdentifier returns 0 for an unknown id name. That case is treated like a
                    // view that is absent or hidden.
                    int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                    View view = id == 0 ? null : window.findViewById(id);
                    if (view == null || !view.isShown()) System.out.println("click " + words[1] + ": not shown");
                    else view.performClick();
                }
                // Losing and regaining window focus acts like the user leaving for another app and
                // coming back.
                case "focus" -> controller.windowFocusChanged(false).windowFocusChanged(true);
                case "screen" -> printShown(window);
                case "shot" -> {
                    // The decor view is drawn at its laid-out size. Real pixels come from the
                    // NATIVE graphics mode set on the class.
                    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                    window.draw(new Canvas(bitmap));
                    try (OutputStream out = new FileOutputStream(words[1])) {
                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                default -> throw new IllegalArgumentException("unknown call: " + line);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** headline|body|advertiser|callToAction|iconColour|valueMicros|currencyCode; empty is absent. */
    private static NativeAd ad(String[] fields) {
        // An empty field becomes null, which NativeAd treats as absent. The value field is still
        // parsed as a long, so it must be given. The icon colour goes through Color.parseColor,
        // e.g. "#F44336".
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].isEmpty()) fields[i] = null;
        }
        return new NativeAd(fields[0], fields[1], fields[2], fields[3],
                fields[4] == null ? null : new ColorDrawable(Color.parseColor(fields[4])),
                new MediaContent(new ColorDrawable(MEDIA_COLOUR)),
                new AdValue(Long.parseLong(fields[5]), fields[6]));
    }

    /**
     * Walks the view tree depth first. A view that is not shown ends its whole subtree, since
     * isShown is false for every descendant of a hidden view.
     */
    private static void printShown(View view) {
        if (!view.isShown()) return;
        // Only views with an id are printed: the id's entry name, the class, and any non-empty
        // text in quotes.
        if (view.getId() != View.NO_ID) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getName() + (text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printShown(((ViewGroup) view).getChildAt(i));
        }
    }
}
