/*
 * Runs the app's screen and relays between the channel handler and the AppPlayer service. Each
 * handler call is matched by the string in call.a and becomes one of three things: an explicit
 * service intent (start, pause, next, previous, start_info), a broadcast (seek, index request) or
 * a direct call on the bound player, with the answer returned through result.a. Service broadcasts
 * about progress, status and queue updates reach four receivers registered while the screen is
 * visible, and are forwarded with channel.a. The lifecycle methods share the bound flag, startMode
 * and playerState to decide when to unbind or rebind.
 */
package com.garberex.eightoeightexample;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;

import com.mawiraike.garberex.R;

import io.flutter.app.a_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the Dart side and the AppPlayer service: method calls on "com.garberex.app" become
 * service intents or broadcasts, and the service's broadcasts come back as channel calls.
 */
public class MainActivity extends a_2 {

    /**
     * The intent that launched the activity, kept so loadSharedAudio can read its action, stream
     * extra or data.
     */
    Intent launchIntent;

    /**
     * Explicit AppPlayer intent reused by startPlayback, bindPlayer and stopPlayback;
     * startPlayback overwrites its resume and play extras and its action on each start.
     */
    Intent playerIntent;
    /**
     * Static, so the instance set in onCreate is the one every receiver callback and sendPlay use;
     * each run of onCreate replaces it.
     */
    static d.a.a.a.o channel;
    /**
     * Every use in this class checks it for null first, since it stays null until something
     * assigns it.
     */
    AppPlayer player;
    private Context appContext;
    /**
     * Reused for every seek and index request; each send overwrites the single extra these intents
     * carry.
     */
    Intent seekIntent;
    Intent requestIntent;
    /**
     * Only set by startTimer; cancelTimer reads it only while timerRunning is true.
     */
    private CountDownTimer sleepTimer;

    /**
     * Starts at 0, so the first onResume with startMode 1 binds and sets it to 1; it returns to 0
     * when onPause (with startMode 0) or onDestroy unbinds a playing player.
     */
    int playerState;
    /**
     * Sleep duration in milliseconds handed to SleepTimer; app.timerPosition returns it as a
     * double.
     */
    long timerMillis;
    boolean timerRunning;
    /**
     * Each flag records whether its receiver is registered, so registerReceivers skips receivers
     * already registered and unregisterReceivers only unregisters registered ones, which the
     * platform would otherwise reject with IllegalArgumentException.
     */
    boolean seekReceiverRegistered;
    boolean seekAltReceiverRegistered;
    boolean mediaReceiverRegistered;
    boolean updateReceiverRegistered;
    /**
     * bound is read by unbindPlayer and seekTo; startMode starts at 1, and unbindPlayer sets it
     * back to 1.
     */
    boolean bound = false;
    int startMode = 1;

    /**
     * Filled by loadSharedAudio from the MediaStore row matching a shared audio file.
     */
    Map<String, Object> trackInfo = new HashMap<>();

    private ServiceConnection playerConnection;


    /**
     * Both progress receivers listen for the seekProgress action and hand the intent to
     * handleProgressIntent.
     */
    private BroadcastReceiver
            progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleProgressIntent(intent);
        }
    };

    private BroadcastReceiver
            progressAltReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleProgressIntent(intent);
        }
    };

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleStatusIntent(intent);
        }
    };

    /**
     * An intent with a "play" extra is forwarded as that PlayRequest with its "event" string; one
     * without the extra calls sendPlay with a null play.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayRequest play;
            String event;
            if (intent.hasExtra("play")) {
                play = intent.getParcelableExtra("play");
                event = intent.getStringExtra("event");
                sendPlay(play, event);
            } else {
                sendPlay(null,"channel.destroy");
            }
        }
    };

    /**
     * Runs in this order: plugins are registered, shared audio is loaded, the reusable intents are
     * built, and then the channel and its handler are set up. Shared audio is loaded only for an
     * ACTION_SEND or ACTION_VIEW launch with an audio/ MIME type, so a send or view without a type
     * or with another type loads nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(MainActivity.this);
        launchIntent = getIntent();
        String intentAction = launchIntent.getAction();
        String intentType = launchIntent.getType();
        appContext = getApplicationContext();
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
            if (intentType.startsWith("audio/")) {
                loadSharedAudio();
            }
        } else if (Intent.ACTION_VIEW.equals(intentAction) && intentType != null) {
            if (intentType.startsWith("audio/")) {
                loadSharedAudio();
            }
        }

        try {
            playerIntent = new Intent(this, AppPlayer.class);
            seekIntent = new Intent("com.garberex.eightoeightexample.sendseekbar");
            requestIntent = new Intent("com.garberex.eightoeightexample.sendrequest");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created after the intents, because the handler below uses playerIntent, seekIntent and
        // requestIntent.
        MainActivity.channel = new d.a.a.a.o(a(), "com.garberex.app");

        channel.a((call, result) -> {
            if (call.a.contentEquals("app.next")) {
                playNext();
                result.a(null);
            } else if (call.a.contentEquals("app.previous")) {
                playPrevious();
                result.a(null);
            } else if (call.a.contentEquals("app.isPlaying")) {
                result.a(isPlaying());
            } else if (call.a.contentEquals("app.currentTrack")) {
                result.a(currentTrack());
            }else if (call.a.contentEquals("app.seek")) {
                // app.seek takes whole seconds as an Integer and sends milliseconds, so 42 becomes
                // 42000. A null argument and a non-Integer argument each return their own error
                // code.
                if (call.b != null) {
                    if (!(call.b instanceof Integer)){
                        result.a("INVALID_ARG_TYPE","Position must be specified by an integer.",null);
                        return;
                    }
                    seekTo((int) call.b * 1000);
                    result.a(null);
                }else{
                    result.a("NO_POSITION","No position was specified.",null);
                }
            } else if (call.a.contentEquals("app.stop")){
                stopPlayback();
                result.a(null);
            } else if (call.a.contentEquals("app.pause")){
                pausePlayback();
                result.a(null);
            } else if (call.a.contentEquals("app.startTimer")) {
                if (call.b != null) {
                    // Minutes arrive as a double and become milliseconds: 1.5 × 60 × 1000 = 90000.
                    timerMillis = (long) (((double) call.b * 60.0) * 1000);
                    startTimer();
                    result.a(null);
                }else{
                    result.a("NO_ARGS_SPECIFIED","No time was specified",null);
                }
            } else if (call.a.contentEquals("app.stopTimer")){
                cancelTimer();
                result.a(null);
            } else if (call.a.contentEquals("app.timerRunning")){
                result.a(timerRunning);
            } else if (call.a.contentEquals("app.timerPosition")){
                result.a((double)timerMillis);
            } else if (call.a.contentEquals("app.checkPermission")) {
                result.a(checkStoragePermission());
            } else if (call.a.contentEquals("app.requestPermission")){
                requestStoragePermission();
                result.a(null);
            } else if (call.a.contentEquals("app.getColor")){
                // A map argument is built into a Track; anything else passes null, for which
                // getArtworkColor returns 0.
                if (call.b instanceof HashMap) {
                    result.a(getArtworkColor(Track.fromMap((HashMap) call.b)));
                }else{
                    result.a(getArtworkColor(null));
                }
            }else if (call.a.contentEquals("app.openSystemEqualizer")){
                result.a(openEqualizer());
            } else if (call.a.contentEquals("app.reportBug")){
                reportBug();
                result.a(null);
            } else if (call.a.contentEquals("app.start.play")){
                // Starting and resuming differ only in the resume flag, which startPlayback puts
                // on the service intent.
                startPlayback(new PlayRequest((HashMap<String, Object>) call.b),false);
                result.a(null);
            } else if (call.a.contentEquals("app.resume.play")){
                startPlayback(new PlayRequest((HashMap<String, Object>) call.b),true);
                result.a(null);
            }else if (call.a.contentEquals("app.update.play")){
                // Expects a map holding an "event" string and a "params" map, which is built into
                // a PlayRequest.
                HashMap<String, Object> args = (HashMap<String, Object>) call.b;
                String event = (String) args.get("event");
                HashMap<String, Object> params = (HashMap<String, Object>) args.get("params");
                PlayRequest play = new PlayRequest(params);
                updatePlay(play, event);
                result.a(null);
            } else if (call.a.contentEquals("app.index")) {
                sendIndexRequest();
                result.a(null);
            } else {
                // Any other name gets result.a with no arguments.
                result.a();
            }
        });

    }

    /**
     * Request value 1 is the one value RequestReceiver acts on, by calling restoreStartInfo on the
     * player.
     */
    private void sendIndexRequest() {
        requestIntent.putExtra("request", 1);
        sendBroadcast(requestIntent);
    }



    /**
     * onStart, onResume and startPlayback all call this; a repeat call only registers the
     * receivers whose flags are false.
     */
    private void registerReceivers(){
        if (!updateReceiverRegistered){
            registerAppReceiver(updateReceiver, new IntentFilter("com.garberex.eightoeightexample.broadcast_update"));
            updateReceiverRegistered = true;
        }
        if (!mediaReceiverRegistered){
            registerAppReceiver(mediaReceiver, new IntentFilter("com.garberex.eightoeightexample.broadcastMedia"));
            mediaReceiverRegistered = true;
        }
        if (!seekReceiverRegistered){
            registerAppReceiver(progressReceiver, new IntentFilter("com.garberex.eightoeightexample.seekProgress"));
            seekReceiverRegistered = true;
        }
        if (!seekAltReceiverRegistered){
            registerAppReceiver(progressAltReceiver,
                    new IntentFilter("com.garberex.eightoeightexample.seekProgress"));
            seekAltReceiverRegistered = true;
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of these receivers; before it, the app's signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".RECEIVER_NOT_EXPORTED", null);
        }
    }

    /**
     * Called by onPause and stopPlayback; the receivers come back only when registerReceivers runs
     * again.
     */
    private void unregisterReceivers(){
        if (seekReceiverRegistered){
            unregisterReceiver(progressReceiver);
            seekReceiverRegistered = false;
        }
        if (seekAltReceiverRegistered){
            unregisterReceiver(progressAltReceiver);
            seekAltReceiverRegistered = false;
        }
        if (mediaReceiverRegistered){
            unregisterReceiver(mediaReceiver);
            mediaReceiverRegistered = false;
        }
        if (updateReceiverRegistered){
            unregisterReceiver(updateReceiver);
            updateReceiverRegistered = false;
        }
    }

    /**
     * Sends callbacks to Dart
     */
    public void sendPlay(PlayRequest play, String event){

        // The payload is built only when play is non-null, so a null play leaves info empty and
        // nothing is sent, whatever the event. A null event is sent as "nil".
        Map<String, Object> info = new HashMap<>();

        if (event != null && (play != null)){
            info.put("event", event);
            info.put("play", play.toMap(play));
        }else if (play != null){
            info.put("event","nil");
            info.put("play", play.toMap(play));
        }

        if (info.containsKey("play")) {

            // The artwork colour is sent first, before player.on.play, and only for a non-null
            // event other than channel.refresh on a play not marked refreshOnly.
            if (event != null && !event.equals("channel.refresh")
                    && play != null){
                if (!play.refreshOnly){
                    int backgroundColor = getArtworkColor(play.track);
                    channel.a("player.color", backgroundColor);
                }
            }
            // A non-null event other than channel.refresh goes to player.on.play; a refresh or
            // null event goes to player.on.update. For example, sendPlay(p, null) sends {event:
            // "nil", play: ...} to player.on.update.
            if (event != null && !event.equals("channel.refresh")) {
                Log.i("play", "Play sending...");
                channel.a("player.on.play", info);
            }else{
                channel.a("player.on.update", info);
            }
        }
    }

    // Method to initialize playback
    void startPlayback(PlayRequest play, boolean resume){
        // A playing service is stopped first. stopPlayback also unbinds and unregisters the
        // receivers, which is why registerReceivers runs again at the end.
        if (player != null) {
            if (player.isPlaying()) {
                stopPlayback();
            }
        }

        // The extras and action go on the shared playerIntent before startService, so bindPlayer
        // then binds with the same intent.
        playerIntent.putExtra("resume", resume);
        playerIntent.putExtra("play", play);
        playerIntent.setAction("com.garberex.eightoeightexample.action_start");

        try {
            startService(playerIntent);
            bindPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
        registerReceivers();
    }

    /**
     * With a player, the event goes to its queue; without one, the request is sent straight back
     * as a channel.refresh update.
     */
    void updatePlay(PlayRequest play, String event){
        if (player != null){
            player.onQueueEvent(play, event);
        }else{
            sendPlay(play,"channel.refresh");
        }
    }

    /**
     * Each of these helpers starts AppPlayer with a new explicit intent that carries only an
     * action, so none of them change playerIntent's extras.
     */
    void startInfoService(){
        Intent intent = new Intent(this, AppPlayer.class);
        intent.setAction("com.garberex.eightoeightexample.start_info");
        startService(intent);
    }

    private void pausePlayback(){
        Intent intent = new Intent(this, AppPlayer.class);
        intent.setAction("com.garberex.eightoeightexample.action_pause");
        startService(intent);
    }

    private void playNext(){
        Intent intent = new Intent(this, AppPlayer.class);
        intent.setAction("com.garberex.eightoeightexample.action_next");
        startService(intent);
    }

    private void playPrevious(){
        Intent intent = new Intent(this, AppPlayer.class);
        intent.setAction("com.garberex.eightoeightexample.action_previous");
        startService(intent);
    }

    /**
     * Shrinks the artwork to one pixel with filtering, so the pixel is roughly the image's average
     * colour as an ARGB int. Embedded art is used only when track.uri names an existing file and
     * the retriever returns bytes; otherwise the default drawable is measured. A null track or uri
     * returns 0, which is black with zero alpha.
     */
    public int getArtworkColor(Track track) {
        if (track == null || track.uri == null){
            return 0x000000;
        }
        boolean hasLocal = hasLocalFile(track);
        Bitmap artwork = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.artwork_default);
        if (hasLocal) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(track.uri);
                byte[] artBytes = mediaMetadataRetriever.getEmbeddedPicture();
                mediaMetadataRetriever.release();
                if (artBytes != null) {
                    artwork = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
                }
            } catch (Exception e) {
                // keep the default artwork
            }
        }
        Bitmap finalBitmap = Bitmap.createScaledBitmap(artwork,1,1,true);
        int color = finalBitmap.getPixel(0,0);
        finalBitmap.recycle();
        return color;
    }

    /**
     * Returns false when no activity resolves the equalizer intent, and starts nothing in that
     * case.
     */
    public boolean openEqualizer(){

        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

        if ((intent.resolveActivity(getPackageManager()) != null)) {

            startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }

    /**
     * Opens a chooser for a mailto intent with a prefilled subject and body.
     */
    public void reportBug() {
        Intent emailInt = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto","feedback@music-app.example", null));
        emailInt.putExtra(Intent.EXTRA_SUBJECT, "BUG REPORT");
        emailInt.putExtra(Intent.EXTRA_TEXT, "Type bug or recommendation here");
        startActivity(Intent.createChooser(emailInt, "Send email..."));
    }

    /**
     * Treats uri as a file-system path; a path with no file behind it gives false.
     */
    private boolean hasLocalFile(Track track){
        if (track == null || track.uri == null) return false;
        File localFile = new File(track.uri);
        return localFile.exists();
    }

    /**
     * Every time the activity starts, the receivers are registered and start_info is sent to the
     * service.
     */
    @Override
    protected void onStart() {
        registerReceivers();
        startInfoService();
        super.onStart();
    }

    /**
     * The receivers are always removed. Only when startMode is 0 is the player refreshed and
     * unbound. For example, with startMode 0 and bound true, unbindPlayer sets startMode to 1 and
     * this sets playerState to 0, so the next onResume binds again.
     */
    @Override
    protected void onPause() {
        unregisterReceivers();
        if (startMode == 0){
            if (player != null) {
                player.refreshCurrent();
            }
            unbindPlayer();
            playerState = 0;
        }
        super.onPause();
    }

    /**
     * Binds only when startMode is 1 and playerState is 0, then sets playerState to 1 so a later
     * resume does not bind a second time.
     */
    @Override
    protected void onResume() {
        registerReceivers();
        if (startMode == 1){
            if (playerState == 0) {
                bindPlayer();
                playerState = 1;
            }
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // A stopped player has its service stopped. A player that is still playing is left running
        // and unbound, and playerState is set to 0.
        if (player != null) {
            if (!player.isPlaying()) {
                stopPlayback();
                playerState = 1;
            }else{
                unbindPlayer();
                playerState = 0;
            }
        }
        super.onDestroy();
    }

    /**
     * The connection is created once and reused, since unbindService must get the same object that
     * was bound. BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindPlayer(){

        if (playerConnection == null){
            playerConnection = new PlayerConnection(this);
        }

        bindService(playerIntent, playerConnection, BIND_AUTO_CREATE);
    }

    /**
     * Acts only while bound, so the calls from stopPlayback, onPause and onDestroy unbind at most
     * once between binds.
     */
    public void unbindPlayer(){
        if (bound) {
            unbindService(playerConnection);
            bound = false;
            startMode = 1;
        }
    }

    /**
     * Returns 0 when the permission is granted or the API is below 23, 1 when a rationale should
     * be shown, and 2 otherwise; results 1 and 2 also start the permission request.
     */
    private int checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    requestStoragePermission();
                    return 1;
                } else {
                    requestStoragePermission();
                    return 2;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Uses request code 2; below API 23 it only prints a message.
     */
    private void requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    2);
        } else {
            System.out.println("API LESS THAN 23");
        }
    }

    /**
     * Returns null when there is no player or no current item.
     */
    private HashMap<String, Object> currentTrack() {
        if ((player != null && player.currentItem() != null)) {
            return Track.toMap(player.currentItem());
        }
        return null;
    }

    private boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }


    // Stop playback
    final void stopPlayback() {
        // Unbinds before stopService and also removes the receivers, so callers such as
        // startPlayback must register them again.
        unbindPlayer();
        unregisterReceivers();
        try{
            stopService(playerIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Position and duration arrive as decimal strings and are forwarded separately as ints, and
     * either may be absent. A non-numeric string makes Integer.parseInt throw.
     */
    private void handleProgressIntent(Intent intent) {

        String positionStr = intent.getStringExtra("position");
        String durationStr = intent.getStringExtra("duration");
        if (positionStr != null) {
            channel.a("player.position", Integer.parseInt(positionStr));

        }
        if (durationStr != null) {
            channel.a("player.duration", Integer.parseInt(durationStr));
        }
    }


    /**
     * A missing status reads as 9, which falls to default and sends nothing; statuses 3 and 99
     * both send player.onStop.
     */
    private void handleStatusIntent(Intent intent) {
        int status = intent.getIntExtra("status", 9);
        switch (status) {
            case 0:
                channel.a("player.onStart", null);
                break;

            case 1:
                channel.a("player.onPlay", null);
                break;

            case 2:
                channel.a("player.onPause", null);
                break;

            case 5:
                channel.a("player.onComplete",null);
                break;

            case 4:
                channel.a("player.onError", null);
                break;
            case 3:
            case 99:
                channel.a("player.onStop", null);
                break;
            default:
                break;
        }
    }

    /**
     * Binds first when not bound, then broadcasts the position in milliseconds under seekPos, the
     * extra SeekReceiver passes to player.seekTo.
     */
    private void seekTo(int pos) {
        if (!bound) {
            bindPlayer();
        }
        seekIntent.putExtra("seekPos", pos);
        sendBroadcast(seekIntent);
    }

    /**
     * ACTION_SEND carries the audio in EXTRA_STREAM and ACTION_VIEW in the intent data. The uri's
     * path is compared with every music row's DATA column, so trackInfo is filled only when the
     * path equals a stored file path; when several rows match, the last one wins.
     */
    private void loadSharedAudio() {
        Uri uri = Intent.ACTION_SEND.equals(launchIntent.getAction())
                ? launchIntent.getParcelableExtra(Intent.EXTRA_STREAM) : launchIntent.getData();
        if (uri == null) return;
        String path = uri.getPath();
        if (path == null) return;
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR};
        String where = MediaStore.Audio.Media.IS_MUSIC + "!=0";

        ContentResolver contentResolver = appContext.getContentResolver();

        Cursor musicCursor = contentResolver.query(musicUri, cursor_cols,
                where, null, null);

        if (musicCursor != null) {
            while (musicCursor.moveToNext()) {
                // Indexes follow the order of cursor_cols: 0 id, 1 data, 2 artist, 3 title, 4
                // album, 5 album id, 6 duration, 7 track, 8 year.
                Long songID = musicCursor.getLong(0);
                String filePath = musicCursor.getString(1);
                String artistName = musicCursor.getString(2);
                String songTitle = musicCursor.getString(3);
                String albumTitle = musicCursor.getString(4);
                Long albumId = musicCursor.getLong(5);
                Long duration = musicCursor.getLong(6);
                // The TRACK column can also hold the disc number; parseTrackPart splits the two.
                int trackNumber = parseTrackPart(musicCursor.getString(7), 1);
                int cdNumber = parseTrackPart(musicCursor.getString(7), 0);

                // A null year becomes 0.
                int year =
                        musicCursor.getString(8) != null ?
                                Integer.parseInt(musicCursor.getString(8)) : 0;

                if (filePath.equals(path)) {
                    trackInfo.put("id", songID);
                    trackInfo.put("artist", artistName);
                    trackInfo.put("title", songTitle);
                    trackInfo.put("album", albumTitle);
                    trackInfo.put("albumId", albumId);
                    trackInfo.put("uri", filePath);
                    trackInfo.put("duration", toSeconds(duration));
                    trackInfo.put("artwork", getAlbumArt(appContext, albumId));
                    trackInfo.put("genre", getGenre(appContext, songID));
                    trackInfo.put("trackNumber", trackNumber);
                    trackInfo.put("cdNumber", cdNumber);
                    trackInfo.put("year", year);
                    System.out.println("Audio track set: " + trackInfo.get("title"));
                }
            }
            musicCursor.close();
        }
    }

    // A four-digit track value holds the disc number in its first digit
    int parseTrackPart(String track, int which) {
        // Examples: "2005" gives disc 2 and track 5, "12" gives disc 0 and track 12, and null
        // gives 0 for both. A which of 0 selects the disc; any other value selects the track.
        int cd, trc;
        if (track != null && track.length() == 4){
            cd = Character.getNumericValue(track.charAt(0));
            trc = Integer.parseInt(track.substring(1));
        }else{
            cd = 0;
            trc = (track == null) ? 0 : Integer.parseInt(track);
        }
        if (which == 0) {
            return cd;
        } else {
            return trc;
        }

    }

    /**
     * Integer division, so 245678 ms gives 245 s.
     */
    private long toSeconds(Long duration) {
        return duration / 1000;
    }


    //rough way to get album art from device
    private String getAlbumArt(Context context, Long albumId) {
        // Returns "" when no album row matches; otherwise it returns the stored ALBUM_ART value,
        // which may be null.
        String selector = MediaStore.Audio.Albums._ID + "=?";
        String path = "";
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                selector,
                new String[]{String.valueOf(albumId)},
                null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                path = cursor.getString(column_index);
            }

            cursor.close();
        }
        return path;
    }

    /**
     * Reads the genres linked to the song id, narrowed to an int for the URI. When there are
     * several rows the last name read wins, and with none the result is null.
     */
    private String getGenre(Context context, Long songId) {
        String genreName = null;
        String[] genresList = { MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID };

        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId(
                "external", songId.intValue());

        Cursor cr = context.getContentResolver().query(
                uri, genresList, null, null, null);
        int genreNameIdx = cr.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

        while (cr.moveToNext())
            genreName = cr.getString(genreNameIdx);
        cr.close();
        return genreName;
    }


    /**
     * A running timer is cancelled and this method runs again. Because cancelTimer clears
     * timerRunning, the second call starts a new SleepTimer with the current timerMillis and the
     * recursion goes only one level deep. The timer ticks every 60000 ms.
     */
    private void startTimer(){
        if (!timerRunning) {
            sleepTimer = new SleepTimer(this, timerMillis, 60000L).start();
            timerRunning = true;
        }else{
            cancelTimer();
            startTimer();
        }
    }

    /**
     * Does nothing when no timer is running, so sleepTimer is never read before startTimer sets
     * it.
     */
    private void cancelTimer(){
        if (timerRunning) {
            sleepTimer.cancel();
            timerRunning = false;
        }
    }
}
