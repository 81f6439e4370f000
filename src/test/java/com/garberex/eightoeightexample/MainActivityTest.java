/*
 * Drives MainActivity and its player end to end through a Device harness. Each test sends method
 * calls on the APP channel with d.call and moves the clock with d.wait. It then checks the reply,
 * the player, or the messages read back with d.last and d.count. queue(index, repeatMode,
 * items...) builds a play request, as the index and repeatMode checks in the update test confirm.
 * setUp gives every test a new Device with two media and a launched activity, before anything is
 * played.
 */
package com.garberex.eightoeightexample;

import static com.garberex.eightoeightexample.Device.APP;
import static com.garberex.eightoeightexample.Device.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Channel "com.garberex.app" and AppPlayer's own work, through the program as it joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Device d;
    /**
     * Paths of the two media from setUp; the waits below rely on a lasting 3000 ms and b lasting
     * 6000 ms.
     */
    String a, b;

    @Before
    public void setUp() throws Exception {
        d = new Device();
        // Only track a gets an art color, so getColor finds a color for a but must fall back to
        // the default for b.
        HashMap<String, Object> row = Device.row(1, "a.mp3", 3000);
        row.put("art", "#cc2200");
        a = d.media(row);
        b = d.media(Device.row(2, "b.mp3", 6000));
        // Launched with no intent; launchAsksForStartInfo shows this alone already yields duration
        // 0 and one onStop.
        d.launch(null);
    }

    @Test
    public void launchAsksForStartInfo() {
        assertEquals(0, d.last("player.duration"));
        assertEquals(1, d.count("player.onStop"));
    }

    @Test
    public void startPlaysTheQueueTrackWithNotificationAndProgress() {
        // Index 1 with repeat mode 0 starts on b, so after 2000 ms the position is 2 and the
        // duration 6, both in whole seconds.
        d.call(APP, "app.start.play", queue(1, 0, a, b));
        assertEquals(0xff3f51b5, d.last("player.color"));
        Map<String, Object> info = (Map<String, Object>) d.last("player.on.play");
        assertEquals("channel.start", info.get("event"));
        assertEquals(PlayRequest.toMap(new PlayRequest(queue(1, 0, a, b))), info.get("play"));
        assertTrue(d.count("player.onStart") > 0);
        assertEquals("T1 / A [PREVIOUS PLAY NEXT STOP]", d.shown());
        Notification n = d.notification();
        assertEquals("Piper Channel", n.getChannelId());
        assertEquals(Notification.MediaStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(1, shadowOf(d.player()).getLastForegroundNotificationId());
        d.wait(2000);
        assertEquals(2, d.last("player.position"));
        assertEquals(6, d.last("player.duration"));
    }

    @Test
    public void streamPlaysWithoutEnd() {
        // A stream request has no queue items; its URL, name and artist come as extra keys, and
        // the shown text puts the artist first with only PLAY and STOP.
        HashMap<String, Object> stream = queue(0, 0);
        stream.putAll(Map.of("isStream", true, "streamUrl", "https://stream.invalid/live", "streamName", "S", "streamArtist", "R"));
        d.call(APP, "app.start.play", stream);
        assertEquals("R / S [PLAY STOP]", d.shown());
        // 10 s outlasts both media, yet the stream still plays at position 0, since a source
        // without a known duration never reaches an end.
        d.wait(10000);
        assertTrue(d.player().isPlaying());
        assertEquals(0, d.last("player.position"));
    }

    @Test
    public void resumeContinuesThePausedPlayerOrTheSavedPosition() {
        d.call(APP, "app.start.play", queue(1, 0, a, b));
        // After 2.5 s on b, resuming the paused player gives 2400 ms; after stop and an activity
        // pause and resume, no player is left, and the same 2400 ms must come back from the saved
        // position.
        d.wait(2500);
        d.call(APP, "app.pause", null);
        d.call(APP, "app.resume.play", queue(1, 0, a, b));
        assertEquals(2400, d.player().player.j());
        d.call(APP, "app.pause", null);
        d.call(APP, "app.stop", null);
        d.pause();
        d.resume();
        d.call(APP, "app.resume.play", queue(1, 0, a, b));
        assertEquals(b, d.player().currentItem().uri);
        assertEquals(2400, d.player().player.j());
    }

    @Test
    public void nextAndPreviousWrapAndPreviousRestartsAfterFourSeconds() {
        d.call(APP, "app.start.play", queue(1, 0, a, b));
        // From index 1 (b), next wraps to index 0 (a), and previous within four seconds goes back
        // to b.
        d.call(APP, "app.next", null);
        assertEquals(a, d.player().currentItem().uri);
        d.call(APP, "app.previous", null);
        assertEquals(b, d.player().currentItem().uri);
        // After 4.1 s on b, which lasts 6 s and so has not ended, previous restarts b at 0 instead
        // of moving back.
        d.wait(4100);
        d.call(APP, "app.previous", null);
        assertEquals(b, d.player().currentItem().uri);
        assertEquals(0, d.player().player.j());
    }

    @Test
    public void missingFileIsSkippedEndOfTheQueueCompletesRepeatOneRepeatsRepeatTwoWraps() {
        // The missing first item is skipped, so a is what the player loads; 3100 ms passes a's
        // 3000 ms and moves to b.
        d.call(APP, "app.start.play", queue(0, 0, "/gone.mp3", a, b));
        assertEquals(a, ((c.b.a.a.h.r) d.player().player.source()).uri().getPath());
        d.wait(3100);
        assertEquals(b, d.player().currentItem().uri);
        // 3100 + 6000 = 9100 ms passes a plus b (9000 ms), so the queue completes once.
        d.wait(6000);
        assertEquals(1, d.count("player.onComplete"));
        // Repeat mode 1 replays b after its 6 s; repeat mode 2 from b wraps to a, and neither
        // counts as another completion.
        d.call(APP, "app.start.play", queue(0, 1, "/gone.mp3", b));
        d.wait(6100);
        assertEquals(b, d.player().currentItem().uri);
        d.call(APP, "app.start.play", queue(1, 2, a, b));
        d.wait(6100);
        assertEquals(a, d.player().currentItem().uri);
        assertEquals(1, d.count("player.onComplete"));
    }

    @Test
    public void pauseAndStop() {
        // Even with no player, pause sends onStop, so the count goes from launch's one to two.
        d.call(APP, "app.pause", null);
        assertEquals(2, d.count("player.onStop"));
        d.call(APP, "app.start.play", queue(0, 0, a));
        d.call(APP, "app.pause", null);
        assertEquals(1, d.count("player.onPause"));
        d.call(APP, "app.stop", null);
        assertNull(d.player());
    }

    @Test
    public void seekTakesWholeSecondsAndRejectsOthers() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        // Seek answers null on success and takes seconds: 4 becomes 4000 ms; a string or no
        // argument each gets its own error.
        assertEquals("null", d.call(APP, "app.seek", 4));
        assertEquals(4000, d.player().player.j());
        assertEquals("error INVALID_ARG_TYPE: Position must be specified by an integer.", d.call(APP, "app.seek", "4"));
        assertEquals("error NO_POSITION: No position was specified.", d.call(APP, "app.seek", null));
    }

    @Test
    public void isPlayingAndCurrentTrack() {
        assertEquals("false", d.call(APP, "app.isPlaying", null));
        assertEquals("null", d.call(APP, "app.currentTrack", null));
        d.call(APP, "app.start.play", queue(0, 0, b));
        assertEquals("true", d.call(APP, "app.isPlaying", null));
        assertTrue(d.call(APP, "app.currentTrack", null).contains("uri=" + b));
    }

    @Test
    public void updateGoesToTheServiceOrComesBackWithoutAPlayer() {
        d.call(APP, "app.start.play", queue(0, 0, a, b));
        // With a player, the update's params reach player.on.update, so its index is 1.
        d.call(APP, "app.update.play", new HashMap<>(Map.of("event", "channel.refresh", "params", queue(1, 0, a, b))));
        Map<String, Object> info = (Map<String, Object>) d.last("player.on.update");
        assertEquals(1, ((Map<String, Object>) info.get("play")).get("index"));
        // Without a player, the update comes back with event channel.refresh rather than the x
        // sent, together with the new params' repeat mode 2.
        d.activity.player = null;
        d.call(APP, "app.update.play", new HashMap<>(Map.of("event", "x", "params", queue(0, 2, a))));
        info = (Map<String, Object>) d.last("player.on.update");
        assertEquals("channel.refresh", info.get("event"));
        assertEquals(2, ((Map<String, Object>) info.get("play")).get("repeatMode"));
    }

    @Test
    public void indexRestoresTheStartInfoSavedOnPause() {
        d.call(APP, "app.start.play", queue(1, 0, a, b));
        d.wait(2000);
        d.call(APP, "app.pause", null);
        // Cleared so the checks see only what index sends: the position 2 and duration 6 saved at
        // the pause, and one onStop.
        d.sent.clear();
        d.call(APP, "app.index", null);
        assertEquals(2, d.last("player.position"));
        assertEquals(6, d.last("player.duration"));
        assertEquals(1, d.count("player.onStop"));
    }

    @Test
    public void sleepTimerStopsPlaybackAndStopTimerCancelsIt() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        // 0.05 shows up as 3000.0 (0.05 × 60000), so 3100 ms outlasts it; a timer stopped first
        // leaves playback on, while a running one ends it and removes the player.
        d.call(APP, "app.startTimer", 0.05);
        d.call(APP, "app.stopTimer", null);
        d.wait(3100);
        assertEquals("true", d.call(APP, "app.isPlaying", null));
        d.call(APP, "app.startTimer", 0.05);
        assertEquals("true", d.call(APP, "app.timerRunning", null));
        assertEquals("3000.0", d.call(APP, "app.timerPosition", null));
        d.wait(3100);
        assertEquals("false", d.call(APP, "app.timerRunning", null));
        assertNull(d.player());
        assertEquals("error NO_ARGS_SPECIFIED: No time was specified", d.call(APP, "app.startTimer", null));
    }

    @Test
    public void storagePermissionCodes() {
        String write = "android.permission.WRITE_EXTERNAL_STORAGE";
        // requestPermission asks for WRITE_EXTERNAL_STORAGE; checkPermission gives 2 while
        // unanswered, 1 when denied and 0 when granted.
        assertEquals("null", d.call(APP, "app.requestPermission", null));
        assertEquals(write, shadowOf(d.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("2", d.call(APP, "app.checkPermission", null));
        d.answerPermission(write, false);
        assertEquals("1", d.call(APP, "app.checkPermission", null));
        d.answerPermission(write, true);
        assertEquals("0", d.call(APP, "app.checkPermission", null));
    }

    @Test
    public void colorOfTheEmbeddedPictureOrTheDefaultArtworkAndZeroWithoutAMap() {
        // -3399168 is 0xffcc2200 as a signed int, the opaque form of a's art color; b falls back
        // to the default, and a non-map argument gives 0.
        assertEquals("-3399168", d.call(APP, "app.getColor", Device.track(0, a)));
        assertEquals(String.valueOf(0xff3f51b5), d.call(APP, "app.getColor", Device.track(0, b)));
        assertEquals("0", d.call(APP, "app.getColor", "x"));
    }

    @Test
    public void equalizerBugReportAndUnknownMethod() {
        // The equalizer opens only once an activity handles the control-panel action; the bug
        // report then starts a chooser around a mailto send.
        assertEquals("false", d.call(APP, "app.openSystemEqualizer", null));
        d.install(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        assertEquals("true", d.call(APP, "app.openSystemEqualizer", null));
        d.call(APP, "app.reportBug", null);
        assertEquals(Arrays.asList(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, Intent.ACTION_CHOOSER
                + " offering " + Intent.ACTION_SENDTO + " mailto:feedback@music-app.example"), d.started());
        assertEquals("not implemented", d.call(APP, "app.nothing", null));
    }

    @Test
    public void sharedOrViewedAudioFillsTrackInfo() {
        // A share or a view of b fills trackInfo from b's tags, with the duration as a long in
        // seconds.
        MainActivity shared = d.launch(Device.shared("send", b));
        assertEquals("T2", shared.trackInfo.get("title"));
        assertEquals(6L, shared.trackInfo.get("duration"));
        assertEquals(5, shared.trackInfo.get("trackNumber"));
        MainActivity viewed = d.launch(Device.shared("view", b));
        assertEquals("T2", viewed.trackInfo.get("title"));
    }

    @Test
    public void trackMapsTakeTextNumbersAndNeedEveryKeyButArtwork() {
        HashMap<String, Object> map = Device.track(0, a);
        // Text values for id and duration are parsed to numbers; without genre, fromMap throws a
        // NullPointerException.
        map.put("id", "12");
        map.put("duration", "245");
        Track track = Track.fromMap(map);
        assertEquals(12, track.id);
        assertEquals(245, track.duration);
        map.remove("genre");
        org.junit.Assert.assertThrows(NullPointerException.class, () -> Track.fromMap(map));
    }

    @Test
    public void notificationButtons() throws Exception {
        d.call(APP, "app.start.play", queue(0, 0, a, b));
        // PLAY toggles: the first tap pauses and the second plays again; PREVIOUS within four
        // seconds returns to a, and STOP leaves a Stopped player in place.
        d.tap("PLAY");
        assertEquals(PlayerState.Paused, d.player().state);
        d.tap("PLAY");
        d.tap("NEXT");
        assertEquals(b, d.player().currentItem().uri);
        d.tap("PREVIOUS");
        assertEquals(a, d.player().currentItem().uri);
        d.tap("STOP");
        assertEquals(PlayerState.Stopped, d.player().state);
    }

    @Test
    public void audioFocusLossStopsTransientPausesAndDuckLowersTheVolume() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        // A transient loss pauses and a gain resumes; a duckable loss sets the volume to 0.3 until
        // a gain restores 1; a full loss stops.
        d.focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerState.Paused, d.player().state);
        d.focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Playing, d.player().state);
        d.focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, d.player().player.volume(), 0);
        d.focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, d.player().player.volume(), 0);
        d.focus(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayerState.Stopped, d.player().state);
    }

    @Test
    public void unplugPausesOnlyAfterAPlug() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        // An unplug before any plug leaves playback alone; only a plug followed by an unplug
        // pauses.
        d.broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(PlayerState.Playing, d.player().state);
        d.broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        d.broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(PlayerState.Paused, d.player().state);
    }

    @Test
    public void activityPauseUnbindsResumeRebindsDestroyStopsAnIdlePlayer() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        // Activity pause unbinds and resume binds again; destroying with the player paused removes
        // it, unlike the playing player kept in destroyLeavesAPlayingPlayer.
        d.pause();
        assertFalse(d.activity.bound);
        d.resume();
        assertTrue(d.activity.bound);
        d.call(APP, "app.pause", null);
        d.destroy();
        assertNull(d.player());
    }

    @Test
    public void destroyLeavesAPlayingPlayer() {
        d.call(APP, "app.start.play", queue(0, 0, b));
        d.destroy();
        assertTrue(d.player().isPlaying());
    }
}
