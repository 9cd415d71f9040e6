/*
 * Runs one scripted session of the app inside a single Robolectric test, set up by system
 * properties. run() sets logging and the device qualifiers, serves the data folder, launches the
 * app, then hands each whitespace-separated input to apply() and calls report() after it. apply()
 * turns an input into one harness action and, for most inputs, lets the app run another 1.5 s.
 * report() numbers each step with the shared counter, saves a screenshot under out and prints the
 * state. The harness server is static and is stopped once, after the class.
 */
package com.dornelio.tv;

import android.view.KeyEvent;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start run (see README): starts the stand-in server on a data folder, starts the app from
 * its launcher, then runs the given remote-control inputs in order, printing after each what is
 * on screen, any toast, what the player plays, and a screenshot.
 *
 * Properties: start.data (default stubs/data), start.inputs (space separated, default none),
 * start.out (default target/start), start.device (tv or mobile, default tv), start.log (true prints
 * the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartRun {
    private AppHarness harness;
    private File out;
    /**
     * Counts reports and is incremented before use, so the launch report is step 1 and its
     * screenshot is 01-start.png.
     */
    private int step;

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        String device = System.getProperty("start.device", "tv");
        // Any value other than exactly "mobile" counts as tv, so "Mobile" or a misspelling still
        // adds the television qualifier.
        if (!"mobile".equals(device)) {
            // Set before the launch so the activity starts with the television configuration; the
            // leading "+" adds to the qualifiers from @Config rather than replacing them.
            RuntimeEnvironment.setQualifiers("+television");
        }
        AppHarness.serve(new File(System.getProperty("start.data", "stubs/data")));
        out = new File(System.getProperty("start.out", "target/start"));
        harness = new AppHarness().launch(4000);
        report("start");
        String inputs = System.getProperty("start.inputs", "").trim();
        // The empty check matters: "".split gives one empty input, which apply would reject as the
        // unknown key KEYCODE_.
        for (String input : inputs.isEmpty() ? new String[0] : inputs.split("\\s+")) {
            apply(input);
            report(input);
        }
    }

    private void apply(String input) {
        // The limit of 2 keeps later colons in the argument: "click:lv_channel:3" gives the
        // command "click" and the argument "lv_channel:3".
        String[] parts = input.split(":", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        // Only the command is lower-cased; the argument keeps its case, so list ids and button
        // texts are matched as written.
        switch (parts[0].toLowerCase()) {
            case "wait":
                // The argument is in seconds, so "wait:3" runs 3000 ms. It returns here, so no
                // further 1500 ms is added; a missing or non-numeric argument throws
                // NumberFormatException.
                harness.run(Long.parseLong(argument) * 1000);
                return;
            case "click":
                harness.clickRow(list(argument), row(argument));
                break;
            case "longpress":
                harness.longPressRow(list(argument), row(argument));
                break;
            case "button":
                harness.clickText(argument);
                break;
            case "restart":
                // Restart and boot run their own 4000 ms and return, skipping the shared 1500 ms
                // below.
                harness.restart(4000);
                return;
            case "boot":
                harness.boot(4000);
                return;
            default:
                // A run of digits becomes one key per digit, so "12" presses KEYCODE_1 and then
                // KEYCODE_2; this relies on KEYCODE_0 to KEYCODE_9 being consecutive.
                if (input.matches("[0-9]+")) {
                    for (char digit : input.toCharArray()) {
                        harness.key(KeyEvent.KEYCODE_0 + (digit - '0'));
                    }
                } else {
                    String name = input.toUpperCase();
                    // Any other input is a key name in any case: "ok" maps to DPAD_CENTER, "up" to
                    // DPAD_UP, and "back" stays BACK and gives KEYCODE_BACK.
                    name = name.equals("OK") ? "DPAD_CENTER" : name.matches("UP|DOWN|LEFT|RIGHT") ? "DPAD_" + name : name;
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) {
                        throw new IllegalArgumentException("Unknown input " + input);
                    }
                    harness.key(code);
                }
        }
        // Click, long press, button and key inputs all end here, so the app settles for 1500 ms
        // before the report.
        harness.run(1500);
    }

    /** click:ROW or click:LIST_ID:ROW, the front list when no id is given. */
    private static String list(String argument) {
        // lastIndexOf keeps colons inside the id: "a:b:3" gives the list "a:b", while "3" gives
        // null.
        return argument.contains(":") ? argument.substring(0, argument.lastIndexOf(':')) : null;
    }

    private static int row(String argument) {
        // With no colon, lastIndexOf is -1 and the whole argument is parsed; "lv_channel:x" throws
        // NumberFormatException.
        return Integer.parseInt(argument.substring(argument.lastIndexOf(':') + 1));
    }

    private void report(String input) throws Exception {
        step++;
        // Characters other than letters, digits and underscore become underscores, so step 3,
        // "click:lv_channel:2", is saved as 03-click_lv_channel_2.png.
        File shot = new File(out, String.format("%02d-%s.png", step, input.replaceAll("[^A-Za-z0-9_]", "_")));
        harness.screenshot(shot);
        StringBuilder text = new StringBuilder();
        // The header names the class of the top activity and flags it when it is finishing.
        text.append("== ").append(step).append(". ").append(input).append(" -> ")
                .append(harness.top().getClass().getSimpleName())
                .append(harness.top().isFinishing() ? " (finishing)" : "").append('\n');
        text.append("   texts: ").append(harness.texts()).append('\n');
        text.append("   focus: ").append(harness.focus()).append('\n');
        text.append("   toast: ").append(harness.toast()).append('\n');
        int type = harness.playerType();
        text.append("   player: ").append(harness.playingUrl()).append(" (type ").append(type)
                .append(type == 1 ? ", software" : type == 2 ? ", hardware" : "").append(")\n");
        // The line for other intents is printed only when some were recorded.
        if (!harness.otherIntents().isEmpty()) {
            text.append("   other intents: ").append(harness.otherIntents()).append('\n');
        }
        text.append("   screenshot: ").append(shot.getAbsolutePath());
        System.out.println(text);
    }
}
