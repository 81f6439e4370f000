/*
 * Runs audio playback as a started and bound Android service. Start intents carry a PlayRequest
 * holding either a list of local tracks or a single stream. handleStart, advanceQueue and the skip
 * methods pass the current track to playItem, or the stream to playStream, and each of those
 * builds a new player. play, pause, stopPlayback and the audio focus callback share the state,
 * ducked and pausedByFocusLoss fields, which decide what each command does. Progress and status go
 * out as broadcasts, and a media notification mirrors the queue with actions that come back to
 * this service as intents. The last index and position are saved to shared preferences so that
 * restoreStartInfo can report them later.
 */
package com.garberex.eightoeightexample;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.media.app.NotificationCompat;

import c.b.a.a.P;
import c.b.a.a.aa;
import c.b.a.a.e.f_2;
import c.b.a.a.h.r;
import c.b.a.a.h.u;
import c.b.a.a.h.z;
import c.b.a.a.k.H;
import c.b.a.a.t;
import c.b.a.a.y;

import com.google.android.exoplayer2.upstream.l;
import com.google.android.exoplayer2.upstream.n;
import com.google.android.exoplayer2.upstream.s;
import com.google.android.exoplayer2.upstream.w;
import com.mawiraike.garberex.R;

import java.util.Objects;

/**
 * The service is its own focus listener, so requestFocus and abandonFocus pass this same object
 * and onAudioFocusChange receives the callbacks.
 */
public class AppPlayer extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * player and the other package-private fields can be reached by the helper classes in this
     * package that receive this service in their constructors.
     */
    aa player;
    AudioManager audioManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * progressUpdater runs on that thread.
     */
    final Handler handler = new Handler();

    /**
     * scheduleProgress posts this ticker, and pause, seekTo and onDestroy remove it.
     */
    private Runnable progressUpdater = new ProgressTicker(this);

    /**
     * LISTENER FOR EXOPLAYER EVENTS
     */
    private P.EventListener playerListener = new PlayerEventListener(this);

    /**
     * Milliseconds to seek to on the next play() of a local track. handleStart sets it from
     * progress on a resume start, and play() resets it to 0 after one use, so zero means no seek.
     */
    int resumePosition = 0;
    /**
     * Null until the first start with a play extra or a channel.refresh event. Its stream flag
     * chooses between the track path and the stream path throughout the service.
     */
    private PlayRequest queue;

    //BROADCASTS
    Intent progressIntent;
    Intent indexIntent;
    /**
     * The same intent object is reused for every status broadcast, and each sender overwrites the
     * status extra before sending: play sends 0, pause 2, stopPlayback 3, broadcastEnded 5,
     * broadcastIdle 99, and restoreStartInfo sends 1 or 99.
     */
    Intent mediaIntent;
    Intent eventIntent;

    //TRACK DATA
    int mediaMax;
    /**
     * While a local track plays, updateProgress fills these from the player, and it sets them to
     * zero otherwise. saveStartInfo stores both, and restoreStartInfo writes the progress back.
     */
    int progress;

    //STATES
    PlayerState state = PlayerState.Stopped;
    /**
     * Only play() reads this field. NoFocusNoDuck stops playback from starting, and NoFocusCanDuck
     * passes 0.1f to the player instead of 1.0f.
     */
    AudioFocusState focusState = AudioFocusState.Focused;

    //SERVICE METHODS
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * onBind hands this to every client, and its getService method gives the client this instance
     * so it can call the public methods directly.
     */
    private IBinder binder = new AppPlayerBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        //BROADCAST INTENTS
        progressIntent = new Intent("com.garberex.eightoeightexample.seekProgress");
        indexIntent = new Intent("com.garberex.eightoeightexample.seekProgress");
        mediaIntent = new Intent("com.garberex.eightoeightexample.broadcastMedia");
        eventIntent = new Intent("com.garberex.eightoeightexample.broadcast_update");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This receiver is registered on every create and unregistered in onDestroy without a
        // flag, unlike the seek and request receivers.
        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        //REGISTER FOR PLAY REQUESTS
        if (!requestReceiverRegistered) {
            // onDestroy checks the same flag before unregistering, because unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            registerAppReceiver(requestReceiver, new IntentFilter("com.garberex.eightoeightexample.sendrequest"));
            requestReceiverRegistered = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification PendingIntents and startService calls arrive here. With START_STICKY the
        // system recreates the service after killing it and delivers a null intent, which
        // handleIntent ignores.
        handleIntent(intent);
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        abandonFocus();
        unregisterReceiver(headsetReceiver);
        handler.removeCallbacks(progressUpdater);
        if (seekReceiverRegistered) {
            unregisterReceiver(seekBarReceiver);
            seekReceiverRegistered = false;
        }
        if (requestReceiverRegistered) {
            unregisterReceiver(requestReceiver);
            requestReceiverRegistered = false;
        }
        // playerListenerAdded is set when playItem or playStream hands playerListener to a new
        // player. This block runs before shutdown, while that player still exists.
        if (playerListenerAdded && player != null) {
            player.b(playerListener);
            playerListenerAdded = false;
        }
        // shutdown saves the start info for a local queue, then either runs stopPlayback or marks
        // the state Stopped and calls stopSelf.
        shutdown();
    }

    /**
     * REQUEST AUDIO FOCUS
     */
    private boolean requestFocus() {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        int res;
        if (audioManager != null) {
            // Asks for lasting focus on the music stream. A missing AudioManager counts as a
            // failed request, and play() then returns without starting.
            res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            res = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        return res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED constant exists from API 33. Earlier versions let in only
        // senders that hold the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".RECEIVER_NOT_EXPORTED", null);
        }
    }

    /**
     * ABANDON AUDIO FOCUS
     */
    private void abandonFocus() {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

    }

    //BROADCAST RECEIVER
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
    private BroadcastReceiver seekBarReceiver = new SeekReceiver(this);
    private BroadcastReceiver requestReceiver = new RequestReceiver(this);
    private boolean seekReceiverRegistered = false;
    private boolean requestReceiverRegistered = false;
    private boolean playerListenerAdded = false;
    private boolean pausedByFocusLoss = false;
    private boolean ducked = false;
    /** Items in a row that could not be played: advanceQueue does not repeat them. */
    private int skipped = 0;

    int headsetState = 1;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN first reverses a duck, then resumes playback only if a transient loss paused a
        // playing track. LOSS stops playback and ends the service. TRANSIENT pauses and remembers
        // whether the track was playing. CAN_DUCK passes 0.3f once and sets ducked, so a second
        // duck does nothing and the later gain knows to restore 1.0f.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (ducked && player != null) {
                    player.a(1.0f);
                    ducked = false;
                }
                // resume playback
                if (!pausedByFocusLoss) {
                    // If no transient loss caused the pause, nothing more happens, so regaining
                    // focus after a user pause does not restart playback.
                    return;
                }
                if (player != null) {
                    if (state != PlayerState.Playing) play();
                    player.a(1.0f);
                }
                pausedByFocusLoss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // stopPlayback also calls stopSelf, so a lasting loss ends the service instead of
                // pausing it.
                if (state == PlayerState.Playing) stopPlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback because your Audio Focus was
                // temporarily stolen, but will be back soon.
                // i.e. for a phone call

                if (state == PlayerState.Playing) pausedByFocusLoss = true;
                // pause() runs even when not playing. pausedByFocusLoss is set only if state was
                // Playing, so a later gain leaves a track that was already paused alone.
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume, because something else is also
                // playing audio over you.
                // i.e. for notifications or navigation directions

                // Depending on your audio playback, you may prefer to
                // pause playback here instead. You do you.

                if (player != null && !ducked) {
                    player.a(0.3f);
                    ducked = true;
                }
        }

    }

    /**
     * HANDLE INCOMING INTENTS
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();

        // Any action not listed below is ignored.
        switch (action) {
            case "com.garberex.eightoeightexample.action_start":
                handleStart(intent);
                break;
            case "com.garberex.eightoeightexample.action_pause":
                // A pause request while not playing only sends status 99 again, so the sender
                // learns that playback is idle.
                if (isPlaying()) pause();
                else broadcastIdle();
                break;
            case "com.garberex.eightoeightexample.action_stop":
                stopPlayback();
                break;
            case "com.garberex.eightoeightexample.action_toggle_playback":
                //TOGGLE PLAYBACK BASED ON CURRENT ACTION
                if (state == PlayerState.Paused)
                    play();
                else if (state == PlayerState.Playing)
                    pause();
                break;
            case "com.garberex.eightoeightexample.action_next":
                // Next and previous are ignored for stream requests and before any request has
                // arrived.
                if (queue != null && !queue.isStream) skipNext();
                break;
            case "com.garberex.eightoeightexample.action_previous":
                if (queue != null && !queue.isStream) skipPrevious();
                break;
            case "com.garberex.eightoeightexample.start_info":
                restoreStartInfo();
                break;
        }
    }

    private void broadcastIdle() {
        if (!isPlaying()) {
            mediaIntent.putExtra("status", 99);
            sendBroadcast(mediaIntent);
        }
    }

    /**
     * HANDLE START ACTION
     */
    private void handleStart(Intent intent) {
        boolean resumePlaying = intent.getBooleanExtra("resume", false);
        //GET AREQUEST FROM INTENT
        PlayRequest request = intent.getParcelableExtra("play");
        // Without a play extra nothing changes, not even the seek receiver registration.
        if (request == null) return;
        //REGISTER RECEIVER FOR SEEK BAR REQUESTS
        if (!seekReceiverRegistered) {
            registerAppReceiver(seekBarReceiver, new IntentFilter("com.garberex.eightoeightexample.sendseekbar"));
            seekReceiverRegistered = true;
        }
        // The channel must exist before showNotification builds a notification for the "Piper
        // Channel" id on API 26 and above.
        createChannel();
        // The new request replaces the old queue even when the resume branch below only continues
        // the paused player.
        queue = request;
        // A resume start begins at the progress field, which updateProgress and restoreStartInfo
        // fill. Zero means the track starts from the beginning.
        if (resumePlaying && progress != 0) {
            resumePosition = progress;
        } else {
            resumePosition = 0;
        }

        // A resume start while paused keeps the existing player, and play() seeks it to
        // resumePosition. Any other start builds a new player for the request's track or stream.
        if (resumePlaying && state == PlayerState.Paused) {
            play();
        } else {
            if (!queue.isStream) {
                playItem(request.track);
                broadcastEvent("channel.start");
            } else {
                playStream(request.streamUrl, request.streamName, request.streamArtist);
                broadcastEvent("channel.start");
            }
        }

    }

    /**
     * MOVE TO NEXT AUDIO
     */
    final void advanceQueue() {
        // Reached when a track ends or cannot be opened. A stream restarts. repeatMode 1 replays
        // the current track unless the last attempt was skipped. At the end of the list,
        // repeatMode 2 wraps to the start; otherwise the queue ends.
        if (queue.isStream) {
            playStream(queue.streamUrl, queue.streamName, queue.streamArtist);
            broadcastEvent("channel.start");
            return;
        }
        //REPEAT CURRENT ITEM IF ON, UNLESS IT COULD NOT BE PLAYED
        else if (queue.repeatMode == 1 && skipped == 0) {
            playItem(queue.track);
            broadcastEvent("channel.next");
            return;
        }
        //End of queue
        else if (queue.index + 1 >= queue.tracks.size()) {
            //RESET TO BEGINNING OF QUEUE IF REPEAT IS ON, UNLESS NO ITEM OF IT COULD BE PLAYED
            if (queue.repeatMode == 2 && skipped < queue.tracks.size()) {
                // Example: with three tracks that all fail, skipped reaches 3 on the last one, so
                // the wrap is refused and the queue ends instead of retrying forever. With only
                // one failure, skipped is 1, which is less than 3, so the queue wraps.
                setQueueIndex(0);
                playItem(queue.track);
                broadcastEvent("channel.next");
            } else {
                // skipped is reset so the next start counts from zero. state becomes Paused rather
                // than Stopped, so the toggle action can start playback again.
                skipped = 0;
                state = PlayerState.Paused;
                refreshNotification();
                broadcastEnded();
            }
            return;
        }
        //ADVANCE TO NEXT ITEM
        else {
            // The index is increased in place and then passed to setQueueIndex, which hands it to
            // selectTrack before playItem reads queue.track.
            setQueueIndex(++queue.index);
            playItem(queue.track);
            broadcastEvent("channel.next");
        }
    }

    /**
     * RELEASE RESOURCES FROM EXOPLAYER
     */
    private void releasePlayer() {
        // The body runs only when player.b() returns true, and state becomes Stopped either way.
        // playItem and playStream call this before replacing the player.
        if (player != null && player.b()) {
            player.a(0L); //0 is the position.
            //PAUSE ONLY IF IT'S PLAYING
            if (isPlaying()) player.b(false);
            player.l();
        }
        state = PlayerState.Stopped;
    }

    /**
     * PLAY A LOCAL TRACK
     */
    private void playItem(Track item) {
        //PASS TO ADVANCE QUEUE IF ITEM IS NULL
        if (item.uri == null) {
            // A track with no uri counts as skipped and moves on through advanceQueue, which can
            // call back into here for the next track. The skipped count stops the repeat modes
            // from retrying the same unplayable items.
            skipped++;
            advanceQueue();
            return;
        }
        //RELEASE THE PLAYER IF ALREADY INITIALISED
        if (player != null && player.b()) releasePlayer();
        //INITIALIZE THE PLAYER
        player = y.a(this, new c.b.a.a.j.e_2(getApplicationContext()), new t());
        //ADD LISTENER FOR EXO PLAYER EVENTS
        player.a(playerListener);
        playerListenerAdded = true;
        // The uri is opened with a file data source before the player gets a media source, so a
        // file that cannot be opened is counted as skipped, just like a null uri.
        n dataSpec = new n(Uri.parse(item.uri));
        final w dataSource = new w();
        try {
            dataSource.a(dataSpec);
        } catch (w.FileDataSourceException e) {
            skipped++;
            advanceQueue();
            return;
        }
        // A successful open ends the run of skipped items.
        skipped = 0;
        // The factory returns the data source that is already open, not a new one.
        l.Factory factory = (() -> dataSource);
        r audioSource = new r(dataSource.b(), factory,
                new f_2(), null, null);
        player.a(audioSource);
        // creatingService is true here, so showNotification calls startForeground for every new
        // track.
        notifyItem(item, true);
    }

    /**
     * PLAY A STREAM
     */
    private void playStream(String streamUrl, String streamName, String streamArtist) {
        // A null or empty URL returns before the old player is released, so the previous playback
        // carries on.
        if (streamUrl == null || streamUrl.equals("")) return;
        //RELEASE THE PLAYER IF ALREADY INITIALISED
        if (player != null && player.b()) releasePlayer();
        player = y.a(this);

        player.a(playerListener);
        playerListenerAdded = true;
        //CREATE MEDIA SOURCE FROM STREAM URL
        u audioSource = buildMediaSource(Uri.parse(streamUrl));
        player.a(playerListener);
        player.a(audioSource);
        notifyStream(streamUrl, streamName, streamArtist);
    }

    private u buildMediaSource(Uri uri) {
        s defaultFactory = new s(this, H.a(this, "Myoozik"));
        z.Factory mediaFactory = new z.Factory(defaultFactory);
        return mediaFactory.a(uri);
    }

    /**
     * SKIP TO NEXT ITEM
     */
    public void skipNext() {
        // From the last track this wraps to the first: with three tracks, index 2 goes to 0. An
        // empty track list does nothing.
        if (queue.tracks.size() > 0) {
            if (queue.index >= queue.tracks.size() - 1) {
                setQueueIndex(0);
            } else {
                setQueueIndex(++queue.index);
            }
            playItem(queue.track);
            broadcastEvent("channel.next");
        }
    }

    public void skipPrevious() {
        // player.j() is the value that updateProgress stores as progress. Divided by 1000, it must
        // be above 3 while playing for the track to restart from 0. For example, 4500 gives 4, so
        // the track restarts, and 3900 gives 3, so the previous track plays. Going back from index
        // 0 wraps to the last track.
        if (state == PlayerState.Playing && (player.j() / 1000) > 3) {
            if (queue.tracks.size() > 0) {
                seekTo(0);
            }
        } else {
            if (queue.tracks.size() > 0) {
                if (queue.index <= 0) {
                    setQueueIndex(queue.tracks.size() - 1);
                } else {
                    setQueueIndex(--queue.index);
                }
                playItem(queue.track);
                broadcastEvent("channel.next");
            }
        }
    }

    final void placeholder() {
        //Do nothing
    }

    /**
     * PLAY CURRENT ITEM
     */
    final void play() {
        //WE CANNOT HOLD THE  DUCKING STATE
        if (focusState == AudioFocusState.NoFocusNoDuck) {
            if (state == PlayerState.Playing) pause();
            return;
        }

        if (focusState == AudioFocusState.NoFocusCanDuck) {
            player.a(0.1f);
        } else {
            player.a(1.0f);
            ducked = false;
        }

        // Focus is requested only when moving into Playing. If the request is refused, the method
        // returns before the notification and broadcasts below.
        if (state != PlayerState.Playing) {
            //REQUEST AUDIO FOCUS
            boolean result = requestFocus();
            if (!result) {
                return;
            }

            // A one-time resume seek for local tracks: if player.p(), the value updateProgress
            // stores as mediaMax, is more than 2000 greater than resumePosition, the player seeks
            // there, otherwise to 0. For example, 180000 and 42000 leave 138000, so it seeks to
            // 42000, while 180000 and 179000 leave 1000, so it seeks to 0.
            if (resumePosition != 0 && !queue.isStream) {
                if (player != null) {
                    if (player.p() - resumePosition > 2000) {
                        System.out.println(player.p());
                        player.a(resumePosition);
                    } else {
                        player.a(0L);
                    }
                }
                resumePosition = 0;
            }
            // state becomes Playing only when a player exists.
            if (player != null) {
                player.b(true);
                state = PlayerState.Playing;
            }
        }

        // These lines also run when playback was already playing, so a repeated play re-sends
        // status 0 and channel.start and restarts the ticker.
        refreshNotification();
        scheduleProgress();
        //BROADCAST PLAY EVENT
        mediaIntent.putExtra("status", 0);
        sendBroadcast(mediaIntent);
        broadcastEvent("channel.start");
    }

    public void pause() {
        // The start info is saved before pausing, using the progress that updateProgress last
        // stored. The state and status 2 change only when a player exists, but the notification is
        // always refreshed.
        if (queue != null && !queue.isStream) {
            saveStartInfo();
        }
        //PAUSE CURRENT PLAYBACK IF INITIALISED
        if (player != null) {
            player.b(false);
            state = PlayerState.Paused;
            mediaIntent.putExtra("status", 2);
            sendBroadcast(mediaIntent);
            handler.removeCallbacks(progressUpdater);
        }
        refreshNotification();
    }

    /**
     * STOP PLAYBACK COMPLETELY
     */
    private void stopPlayback() {
        // From Stopped this does nothing, not even stopSelf. The Paused state that advanceQueue
        // sets at the end of the queue still allows a stop.
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            //BROADCAST STOP EVENT
            mediaIntent.putExtra("status", 3);
            sendBroadcast(mediaIntent);
            handler.removeCallbacks(progressUpdater);
            abandonFocus();
            if (player != null) {
                releasePlayer();
                player.o();
            }
            state = PlayerState.Stopped;
            // stopSelf leads to onDestroy, where shutdown can reach this method again. By then
            // state is Stopped, so the body is skipped.
            stopSelf();
        }
    }

    private void shutdown() {
        if (queue != null &&  !queue.isStream)  {
            saveStartInfo();
        }
        // Passing true also removes the notification that startForeground posted with id 1.
        stopForeground(true);
        if (player != null) {
            stopPlayback();
        } else {
            state = PlayerState.Stopped;
            stopSelf();
        }
    }

    public boolean isPlaying() {
        if (state == PlayerState.Playing) return true;
        else return false;
    }

    /**
     * HELPER FUNCTION TO SEEK
     */
    public void seekTo(int msec) {
        //DO NOTHING IF ITS A STREAM
        if (queue.isStream) return;
        // The ticker is removed and posted again so the next progress broadcast shows the new
        // position straight away.
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.a(msec);
            scheduleProgress();
        }
    }

    /**
     * Only channel.refresh is handled. It swaps in the request without touching the player and
     * broadcasts the event again.
     */
    public void onQueueEvent(PlayRequest request, String eventType) {
        if (eventType == null) return;

        if (eventType.equals("channel.refresh")) {
            setQueue(request);
            broadcastEvent("channel.refresh");
        }
    }

    private void setQueueIndex(int index) {
        if (queue != null) {
            queue.selectTrack(index);
        }
    }

    private void setQueue(PlayRequest request) {
        queue = request;
    }

    /**
     * BROADCAST AN EVENT
     */
    public void broadcastEvent(String event) {
        // A null event keeps the event extra from the previous send, because the intent is reused.
        // The queue is attached every time and is null before any request.
        if (event != null) eventIntent.putExtra("event", event);
        eventIntent.putExtra("play", queue);
        sendBroadcast(eventIntent);
    }

    /**
     * BROADCASTS TO TELL ACTIVITIES TO UPDATE SEEK BAR
     */
    private void broadcastProgress(int position, int duration) {
        // Values are sent as strings of whole seconds, cut down rather than rounded: 65432 and
        // 180000 send "65" and "180". A zero duration sends "0" for both.
        if (duration != 0) {
            progressIntent.putExtra("position", String.valueOf(position / 1000)); //DIVIDE BY 1000 TO CONVERT TO SECONDS
            progressIntent.putExtra("duration", String.valueOf(duration / 1000));
        } else {
            progressIntent.putExtra("position", "0");
            progressIntent.putExtra("duration", "0");
        }
        sendBroadcast(progressIntent);
    }

    private void broadcastIndex(int index) {
        indexIntent.putExtra("index", index);
        sendBroadcast(indexIntent);
    }

    /**
     * Returns null when paused, stopped or streaming, even if a queue is loaded.
     */
    public Track currentItem() {
        if (isPlaying() && !queue.isStream) {
            return queue.track;
        } else {
            return null;
        }
    }

    /**
     * START THE PROGRESS TICKER
     */
    private void scheduleProgress() {
        // Removing the ticker first keeps at most one pending post, and a post with no delay runs
        // on the next pass of the looper.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    final void updateProgress() {
        if (state == PlayerState.Playing && !queue.isStream) {
            progress = (int) player.j();
            mediaMax = (int) player.p();
            // The progress field holds the player.j() value and is sent as position, while
            // mediaMax is sent as duration. The zero check in broadcastProgress therefore looks at
            // mediaMax.
            broadcastProgress(progress, mediaMax);
        } else if (queue.isStream) {
            // Streams always report zero for both values.
            mediaMax = 0;
            progress = 0;
            broadcastProgress(progress, mediaMax);
        } else {
            // A local track that is not playing resets both values to zero without a broadcast.
            mediaMax = 0;
            progress = 0;
        }
    }

    private void broadcastEnded() {
        mediaIntent.putExtra("status", 5);
        sendBroadcast(mediaIntent);
    }

    //BINDER CLASS FOR SERVICE CONNECTIONS FROM ACTIVITIES
    class AppPlayerBinder extends Binder {
        public AppPlayer getService() {
            return AppPlayer.this;
        }
    }

    /**
     * NOTIFICATIONS
     */
    private void createChannel() {
        // Creating a channel with an id that already exists does not make a second one, so this
        // can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            CharSequence name = "Myoozik";
            NotificationChannel mChannel = new NotificationChannel("Piper Channel", name, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableVibration(false);
            mChannel.setDescription("Piper app");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private void showNotification(Track track, boolean creatingService) {
        String title = "";
        String artist = "";

        // A missing title or artist is shown as empty text.
        if (track.title != null) title = track.title;
        if (track.artist != null) artist = track.artist;
        Intent notificationIntent = new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        // Below API 21 nothing is posted and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "Piper Channel");
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(title);
            builder.setContentText(artist);
            builder.setLargeIcon(loadArtwork(track.uri, false));
            builder.setOngoing(true);
            // Dismissing the notification sends the stop action, the same as the cancel button.
            builder.setDeleteIntent(actionIntent(4));
            //ADD COMPONENTS
            NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();
            // The compact view shows the first three actions added below: previous, play/pause and
            // next. Stop appears only in the expanded view.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(actionIntent(4));
            builder.setStyle(mediaStyle);



            builder.addAction(R.drawable.icon_previous, "PREVIOUS", actionIntent(3));
            // The icon reflects the state at build time, so the notification shows the right icon
            // only if it is rebuilt after each play or pause.
            builder.addAction(playPauseIcon(), "PLAY", actionIntent(1));
            builder.addAction(R.drawable.icon_next, "NEXT", actionIntent(2));
            builder.addAction(R.drawable.icon_stop, "STOP", actionIntent(4));


            notification = builder.build();

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // notify and startForeground both use id 1, so track and stream notifications replace
            // each other.
            mNotificationManager.notify(1, notification);
            if (creatingService) {
                //START FOREGROUND ONLY IF THE SERVICE ISN'T ALREADY CREATED
                startForeground(1, notification);
            }
        }

    }

    private void showStreamNotification(String streamUrl, String streamName, String streamArtist, boolean creatingService) {
        Intent notificationIntent = new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "Piper Channel");
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.notification_icon);
            // The artist goes in the title and the name in the text, the reverse of the track
            // layout.
            builder.setContentTitle(streamArtist);
            builder.setContentText(streamName);
            builder.setLargeIcon(loadArtwork(streamUrl,  true));
            builder.setOngoing(true);
            builder.setDeleteIntent(actionIntent(4));

            //ADD COMPONENTS
            NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();
            // Only play/pause appears in the compact view, and streams get no next or previous
            // actions.
            mediaStyle.setShowActionsInCompactView(0);
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(actionIntent(4));
            builder.setStyle(mediaStyle);

            builder.addAction(playPauseIcon(), "PLAY", actionIntent(1));
            builder.addAction(R.drawable.icon_stop, "STOP", actionIntent(4));

            notification = builder.build();

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, notification);
            if (creatingService) {
                //START FOREGROUND ONLY IF THE SERVICE ISN'T ALREADY CREATED
                startForeground(1, notification);
            }
        }

    }

    /**
     * REFRESH ALREADY LOADED NOTIFICATION
     */
    final void refreshNotification() {
        // creatingService is false here, so the notification is updated without calling
        // startForeground. Before any request this does nothing.
        if (queue != null && !queue.isStream) {
            showNotification(queue.track, false);
        } else if (queue != null) {
            showStreamNotification(queue.streamUrl, queue.streamName, queue.streamArtist, false);
        }
    }

    private void notifyItem(Track track, boolean creatingService) {
        if (track == null) return;
        showNotification(track, creatingService);
    }

    private void notifyStream(String streamUrl, String streamName, String streamArtist) {
        // A stream with no artist gets no notification, so the service is not moved to the
        // foreground.
        if (streamUrl == null || streamArtist == null) return;
        showStreamNotification(streamUrl, streamName, streamArtist, true);
    }

    private int playPauseIcon() {
        if (isPlaying()) {
            return R.drawable.icon_pause;
        } else {
            return R.drawable.icon_play;
        }
    }

    /**
     * 1 TOGGLES PLAYBACK, 2 SKIPS NEXT, 3 SKIPS PREVIOUS, 4 STOPS
     */
    private PendingIntent actionIntent(int action) {
        // Each action uses its own number as its request code, which keeps the four PendingIntents
        // apart, and an explicit component, so onStartCommand receives them and passes them to
        // handleIntent. Any other number returns null.
        ComponentName serviceName = new ComponentName(this, AppPlayer.class);

        Intent intent;
        switch (action) {
            case 1:
                intent = new Intent("com.garberex.eightoeightexample.action_toggle_playback");
                intent.setComponent(serviceName);
                return PendingIntent.getService(this,
                        1, intent, 0);
            case 4:
                intent = new Intent("com.garberex.eightoeightexample.action_stop");
                intent.setComponent(serviceName);
                return PendingIntent.getService(this, 4, intent, 0);
            case 3:
                intent = new Intent("com.garberex.eightoeightexample.action_previous");
                intent.setComponent(serviceName);
                return PendingIntent.getService(this, 3, intent, 0);
            case 2:
                intent = new Intent("com.garberex.eightoeightexample.action_next");
                intent.setComponent(serviceName);
                return PendingIntent.getService(this, 2, intent, 0);
            default:
                break;
        }
        return null;

    }

    private Bitmap loadArtwork(String songPath, boolean isStream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An empty path gives no large icon.
            if (Objects.equals(songPath, "")) return null;
        } else {
            if (songPath.equals("")) return null;
        }
        byte[] artwork = null;
        // For tracks, the embedded picture is read. Any exception is swallowed, and a track with
        // no picture falls back to the default artwork, which streams always get.
        if (!isStream) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(songPath);
                artwork = mmr.getEmbeddedPicture();
                mmr.release();

            } catch (Exception ignored) {

            }

            if (artwork != null) {
                return BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
            }
        }

        return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.artwork_default);
    }


    public void refreshCurrent() {
        // This runs only while playing, and both branches pass through showNotification with
        // creatingService set, so startForeground is called again.
        if (queue != null && !queue.isStream && queue.track != null && isPlaying()) {
            notifyItem(queue.track, true);
        } else if (queue != null && queue.isStream && isPlaying()) {
            notifyStream(queue.streamUrl, queue.streamName, queue.streamArtist);
        }
    }

    /**
     * SAVE LAST TRACKLOADED FOR PLAYBACK
     */
    private void saveStartInfo() {
        if (queue == null) {
            return;
        }
        // The position is stored under "index" and mediaMax under "mediaMax". apply writes to the
        // private preferences file in the background.
        int savedPosition = queue.index;
        // The key "duration" holds the progress field (the position), not the track length.
        int savedProgress = progress;
        int savedDuration = mediaMax;

        SharedPreferences startInfo = getApplicationContext().getSharedPreferences(
                "com.garberex.eightoeightexample.START_INFO_FILE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor infoEditor = startInfo.edit();
        infoEditor.putInt("duration", savedProgress);
        infoEditor.putInt("mediaMax", savedDuration);
        infoEditor.putInt("index", savedPosition);
        infoEditor.apply();
    }

    public void restoreStartInfo() {
        int progress;
        int duration;
        int position;
        // While playing, the live fields are reported, with 9999999 as the index for a stream.
        // Otherwise the saved file is read, with the same 9999999 if no index was saved. Status 1
        // and a refresh event follow when playing, and status 99 when not.
        boolean playingCurrently = isPlaying();
        if (playingCurrently) {
            progress = this.progress;
            duration = this.mediaMax;
            if (!queue.isStream) {
                position = queue.index;
            } else {
                position = 9999999;
            }
        }
        else {
            SharedPreferences startInfo = getApplicationContext().getSharedPreferences(
                    "com.garberex.eightoeightexample.START_INFO_FILE",
                    Context.MODE_PRIVATE);
            progress = startInfo.getInt("duration", 0);
            duration = startInfo.getInt("mediaMax", 0);
            position = startInfo.getInt("index", 9999999);

        }
        broadcastIndex(position);
        broadcastProgress(progress, duration);
        if (playingCurrently) {
            broadcastEvent("channel.refresh");
            mediaIntent.putExtra("status", 1);
            sendBroadcast(this.mediaIntent);
        } else {
            mediaIntent.putExtra("status", 99);
            sendBroadcast(this.mediaIntent);
        }
        // Writing the restored value back to the progress field lets a later start with "resume"
        // use it as resumePosition.
        this.progress = progress;
    }

    /**
     * PAUSE PLAYER AND REFRESH NOTIFICATION
     */
    final void pauseAndRefresh() {
        pause();
        refreshNotification();
    }
}
