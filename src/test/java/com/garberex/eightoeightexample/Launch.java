/*
 * Runs a session script as one Robolectric test: each line is a Dart or user step applied through
 * a Device, and afterwards what Dart received, the player's state, the notification and started
 * activities are printed. The script comes from the system property session, by default
 * src/test/resources/session.txt. launch and media lines set things up before MainActivity exists;
 * the first other line launches it, with the shared intent if a launch line gave one.
 */
package com.garberex.eightoeightexample;

import android.content.Intent;
import android.media.AudioManager;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start (README): plays the Dart side of a session file against MainActivity, printing what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Maps a focus step's word to the AudioManager code passed to onAudioFocusChange.
     */
    static final Map<String, Integer> FOCUS = Map.of("gain", AudioManager.AUDIOFOCUS_GAIN,
            "loss", AudioManager.AUDIOFOCUS_LOSS, "transient", AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            "duck", AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    /** The notification last printed. */
    static String shown = "none";

    @Test
    public void run() throws Exception {
        String session = System.getProperty("session");
        if (session == null || session.isEmpty()) session = "src/test/resources/session.txt";
        Device device = new Device();
        Intent launchIntent = null;
        for (String line : Files.readAllLines(new File(session).toPath())) {
            // $MUSIC becomes this Device's music folder; blank lines and lines starting with # are
            // skipped.
            line = line.replace("$MUSIC", device.music.getPath()).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // At most four words, so a call's JSON argument keeps its spaces; e.g. "call
            // com.garberex.eightoeight app.getTracks" has three words and no argument.
            String[] words = line.split(" ", 4);
            System.out.println("> " + line);
            if (words[0].equals("launch")) {
                // Only records the intent; it takes effect at the first later step that is not
                // media, so it must come before that step.
                launchIntent = Device.shared(words[1], words[2]);
                continue;
            }
            if (words[0].equals("media")) {
                // substring(6) drops "media " and reads the rest as one JSON row.
                device.media((HashMap<String, Object>) json(line.substring(6)));
                continue;
            }
            if (device.activity == null) {
                // Launched once, after any media rows exist, and printed with its trackInfo before
                // the step runs.
                device.launch(launchIntent);
                print(device, "launched; trackInfo " + device.activity.trackInfo);
            }
            switch (words[0]) {
                case "call":
                    String answer = device.call(words[1], words[2], words.length > 3 ? json(words[3]) : null);
                    print(device, "answer: " + answer);
                    break;
                case "wait":
                    device.wait(Integer.parseInt(words[1]));
                    break;
                case "grant":
                case "deny":
                    device.answerPermission(words[1], words[0].equals("grant"));
                    break;
                case "tap":
                    if (device.notification() == null) System.out.println("  no notification to tap");
                    else device.tap(words[1]);
                    break;
                case "broadcast":
                    Intent intent = new Intent(words[1]);
                    if (words.length > 2) {
                        // Extras come from the JSON object at the first {; each value is cast to
                        // Integer, so they must be whole numbers, e.g. {"state": 1} for
                        // HeadsetReceiver.
                        Map<String, Object> extras = (Map<String, Object>) json(line.substring(line.indexOf('{')));
                        for (Map.Entry<String, Object> extra : extras.entrySet()) {
                            intent.putExtra(extra.getKey(), (Integer) extra.getValue());
                        }
                    }
                    device.broadcast(intent);
                    break;
                case "focus":
                    device.focus(FOCUS.get(words[1]));
                    break;
                case "pause":
                    device.pause();
                    break;
                case "resume":
                    device.resume();
                    break;
                case "destroy":
                    device.destroy();
                    break;
                case "install":
                    device.install(words[1]);
                    break;
                default:
                    System.out.println("  unknown step");
            }
            // Prints after every step, including unknown ones.
            print(device, null);
        }
    }

    static Object json(String text) throws Exception {
        return Device.fromJson(new JSONTokener(text).nextValue());
    }

    /** Prints what Dart received since the last step, with position and duration ticks folded. */
    static void print(Device device, String answer) {
        List<Object[]> sent = device.sent;
        // Position and duration messages are counted, not printed, and only their last values
        // show; every other message prints with its arguments.
        int ticks = 0;
        for (Object[] s : sent) {
            if (s[1].equals("player.position") || s[1].equals("player.duration")) {
                ticks++;
            } else {
                System.out.println("  dart <- " + s[1] + (s[2] == null ? "" : " " + s[2]));
            }
        }
        if (ticks > 0) {
            System.out.println("  dart <- " + ticks + " ticks, last player.position " + device.last("player.position")
                    + ", player.duration " + device.last("player.duration"));
        }
        if (answer != null) System.out.println("  " + answer);
        AppPlayer player = device.player();
        // Player, notification and started activities are left out of launch and answer prints;
        // the print after the step follows and shows them.
        if (answer == null) {
            if (player != null) {
                System.out.println("  player: " + player.state + (player.player == null ? ""
                        : " at " + player.player.j() + "/" + player.player.p() + " ms, volume " + player.player.volume()));
            }
            // Printed only when it differs from the text last printed, kept in shown.
            if (!device.shown().equals(shown)) System.out.println("  notification: " + (shown = device.shown()));
            for (String started : device.started()) System.out.println("  started: " + started);
        }
        // Clearing sent makes the next print show only what arrived since this one.
        sent.clear();
    }
}
