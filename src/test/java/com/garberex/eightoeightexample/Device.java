/*
 * Plays the Android system around MainActivity and AppPlayer under Robolectric, and the Dart side.
 * The shadows queue service starts, stops, binds, unbinds and stopSelf calls in the static
 * requests list instead of acting at once; settle() idles the main looper and hands those requests
 * to deliver(), which creates, starts, binds and destroys the AppPlayer controller. MediaProvider
 * answers MediaStore queries from the static rows, and Retriever serves their pictures. Dart is
 * played by handlers that record each outgoing message in sent, and by call(), which settles
 * before reading the answer.
 */
package com.garberex.eightoeightexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * What a device does that Robolectric leaves to its caller, and the Dart side, for Launch and the
 * tests: AppPlayer's starts, binds and stops, parcelled intents, MediaStore rows and pictures,
 * permission dialogs, notification taps, installed apps and time passing.
 */
public class Device {
    /**
     * Channel names whose outgoing messages the handlers in launch() record in sent.
     */
    static final String APP = "com.garberex.app";
    static final String TRACKS = "com.garberex.eightoeight";
    /** What the app asked of the system: {kind, intent or connection}, delivered by settle(). */
    static final List<Object[]> requests = new ArrayList<>();
    /**
     * Rows that MediaProvider answers from; static because Robolectric builds the provider, so
     * each Device constructor clears them.
     */
    static final List<Map<String, Object>> rows = new ArrayList<>();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh temporary folder for the files media() writes; Launch puts its path in place of $MUSIC
     * in session lines.
     */
    final File music;
    /** What Java sent to Dart, in order: {channel, method, arguments}. */
    final List<Object[]> sent = new ArrayList<>();
    ActivityController<MainActivity> activityController;
    MainActivity activity;
    ServiceController<AppPlayer> service;
    /**
     * created says whether the current controller's service has had onCreate, started whether it
     * is in the started state; it is destroyed once it is neither started nor bound.
     */
    boolean created, started;
    /**
     * A set, so binding the same connection twice calls onServiceConnected only once.
     */
    final Set<ServiceConnection> connections = new HashSet<>();

    /**
     * The static lists and pictures outlive a test, so they are cleared here; the service
     * controller is only built, and is created when the first start or bind is delivered.
     */
    Device() throws IOException {
        requests.clear();
        rows.clear();
        Retriever.pictures.clear();
        music = Files.createTempDirectory("music").toFile();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        newService();
    }

    /** Launches MainActivity with the launcher's intent, or the one given. */
    MainActivity launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        activityController = Robolectric.buildActivity(MainActivity.class, intent);
        activity = activityController.get();
        // Both handlers are set before setup(), so messages sent while the activity is created are
        // recorded too.
        activity.a().setDartHandler(APP, (method, args) -> sent.add(new Object[]{APP, method, args}));
        activity.a().setDartHandler(TRACKS, (method, args) -> sent.add(new Object[]{TRACKS, method, args}));
        activityController.setup();
        // Delivers any service start or bind the activity asked for while it was set up.
        settle();
        return activity;
    }

    /** A Dart call; returns the answer as Dart would see it. */
    String call(String channel, String method, Object args) {
        // Stays "none" when no answer arrives by the time settle() returns; a null success value
        // reads "null".
        String[] answer = {"none"};
        activity.a().callFromDart(channel, method, args, new d.a.a.a.o.Result() {
            public void a(Object r) {
                answer[0] = String.valueOf(r);
            }

            public void a(String code, String message, Object details) {
                answer[0] = "error " + code + ": " + message;
            }

            public void a() {
                answer[0] = "not implemented";
            }
        });
        // Settling first lets answers given later on the looper, or after queued service requests
        // are delivered, reach answer[0].
        settle();
        return answer[0];
    }

    /** The arguments of the last message Java sent to Dart with this method, or null. */
    Object last(String method) {
        // Searches from the newest message, so the latest arguments win; messages already cleared
        // from sent, as Launch does each step, are not found.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[1].equals(method)) return sent.get(i)[2];
        }
        return null;
    }

    int count(String method) {
        int n = 0;
        for (Object[] s : sent) if (s[1].equals(method)) n++;
        return n;
    }

    AppPlayer player() {
        // Null while no service instance is created, so a destroyed player and a running one can
        // be told apart.
        return created ? service.get() : null;
    }

    /** A music file on the device: a small file, its MediaStore row, its duration and its "art" colour. */
    String media(Map<String, Object> row) throws IOException {
        // The row's _data is a name inside the music folder; it is replaced by the full path,
        // which MediaProvider returns and Retriever is keyed by.
        File file = new File(music, (String) row.get("_data"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 zero bytes only make the file exist; its duration comes from the metadata added
            // below.
            out.write(new byte[64]);
        }
        row.put("_data", file.getPath());
        rows.add(row);
        // The duration is the row's value in ms as text, e.g. 215900 for row(), under the path the
        // app will hand the retriever.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(row.get("duration")));
        if (row.get("art") != null) {
            BufferedImage art = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            // art is a colour number in a form Integer.decode accepts; a 1x1 PNG of it becomes the
            // file's embedded picture.
            art.setRGB(0, 0, Integer.decode((String) row.get("art")));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(art, "png", png);
            Retriever.pictures.put(file.getPath(), png.toByteArray());
        }
        return file.getPath();
    }

    /** The intent of an audio file shared ("send") or opened ("view") with the app. */
    static Intent shared(String how, String path) {
        Uri uri = Uri.fromFile(new File(path));
        // "send" puts the file's Uri in EXTRA_STREAM; any other value of how gives a VIEW intent
        // with the Uri as its data.
        return how.equals("send") ? new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri)
                : new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
    }

    /** A MediaStore music row for a file in the music folder. */
    static HashMap<String, Object> row(int id, String file, int ms) {
        // Copied out of Map.of, which makes an immutable map, so callers can change entries and
        // put nulls, as the plugin test does; track "1005" and is_music 1 are the defaults.
        HashMap<String, Object> row = new HashMap<>(Map.of("_id", id, "_data", file, "title", "T" + id,
                "artist", "A" + id, "album", "Al", "album_id", 7, "duration", ms, "track", "1005", "is_music", 1));
        row.put("album_art", "/art/7.png");
        return row;
    }

    /** A track as Dart sends it. */
    static HashMap<String, Object> track(int id, String uri) {
        // Map.of takes at most ten pairs, so the other four keys go in by putAll on the mutable
        // copy.
        HashMap<String, Object> track = new HashMap<>(Map.of("id", id, "album", "Al", "albumId", 7, "artist", "A",
                "uri", uri, "duration", 3, "title", "T" + id, "genre", "G", "count", 0, "isFav", 0));
        track.putAll(Map.of("timestamp", 0, "trackNumber", 5, "cdNumber", 1, "year", 2001));
        return track;
    }

    /** A play request as Dart sends it, for the track files given. */
    static HashMap<String, Object> queue(int index, int repeatMode, String... uris) {
        ArrayList<Object> tracks = new ArrayList<>();
        // tracks.size() is read before each add, so the tracks' ids are 0, 1, 2 in order.
        for (String uri : uris) tracks.add(track(tracks.size(), uri));
        return new HashMap<>(Map.of("index", index, "repeatMode", repeatMode, "tracks", tracks));
    }

    /** The user answers the last permission dialog; after a denial its rationale shows. */
    void answerPermission(String permission, boolean grant) {
        // The grant is set first so checkSelfPermission below reports it; a denial turns the
        // rationale flag on and a grant turns it off.
        if (grant) shadowOf(app).grantPermissions(permission);
        else shadowOf(app).denyPermissions(permission);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without an earlier request nothing reaches the activity; only the grant state and
        // rationale change.
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
            }
            // Delivers the permission result under the request's code, as a result intent with
            // each requested name and its checked state.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                    Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        settle();
    }

    /** An app that handles this intent action is installed. */
    void install(String action) {
        // The package name is set to the action string itself, so an intent with that bare action
        // resolves to an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = action;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    Notification notification() {
        // Only notification id 1 is looked at; null when none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The posted notification as a user sees it: title / text [buttons]. */
    String shown() {
        Notification n = notification();
        if (n == null) return "none";
        String buttons = "";
        // Titles joined by spaces; trim drops the leading one, so no actions prints [].
        for (Notification.Action action : n.actions) buttons += " " + action.title;
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " [" + buttons.trim() + "]";
    }

    /** The activities started since the last look, a chooser with what it offers. */
    List<String> started() {
        List<String> started = new ArrayList<>();
        // Each intent taken is put at the front of the list, so the list is in the reverse of the
        // order they are taken; one carrying EXTRA_INTENT also shows the intent it offers.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            Intent offered = i.getParcelableExtra(Intent.EXTRA_INTENT);
            started.add(0, describe(i) + (offered == null ? "" : " offering " + describe(offered)));
        }
        return started;
    }

    static String describe(Intent intent) {
        // Data is Uri-decoded so paths print readable; an intent without data shows only its
        // action.
        return intent.getAction() + (intent.getData() == null ? "" : " " + Uri.decode(intent.getDataString()));
    }

    /** The user taps a button of the posted notification. */
    void tap(String button) throws Exception {
        for (Notification.Action action : notification().actions) {
            // Sends every action whose title matches; an unknown button sends nothing but still
            // settles.
            if (action.title.toString().equals(button)) action.actionIntent.send();
        }
        settle();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    void focus(int change) {
        // Calls the current service instance's focus callback directly, then runs what it queued.
        service.get().onAudioFocusChange(change);
        settle();
    }

    void pause() {
        // Leaves the activity stopped; resume() restarts it from there, so it expects pause() to
        // have come first.
        activityController.pause().stop();
        settle();
    }

    void resume() {
        activityController.restart().resume();
        settle();
    }

    void destroy() {
        activityController.pause().stop().destroy();
        settle();
    }

    /** Time passes, in steps, with the system's work done after each. */
    void wait(int ms) {
        // Advances in steps of at most 100 ms and settles after each, so work queued by one step
        // runs before time moves on; e.g. 250 ms idles 100, 100, then 50.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            settle();
        }
    }

    /** Runs what is due on the main looper and delivers what the app asked of the system. */
    void settle() {
        // Waits for every thread whose class is named TrackLoadThread before idling, so their work
        // is posted in time; the loop repeats while deliver() found requests, since delivering one
        // can post work or queue more requests.
        do {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("TrackLoadThread")) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (deliver());
    }

    private boolean deliver() {
        // True if requests were waiting at entry, which keeps settle() looping until a pass
        // delivers none.
        boolean any = !requests.isEmpty();
        while (!requests.isEmpty()) {
            // Taken from the front, so requests, including ones queued while an earlier one is
            // delivered, are handled in the order made.
            Object[] request = requests.remove(0);
            switch ((String) request[0]) {
                case "start":
                    // A start or bind with no created service creates one first.
                    if (!created) create();
                    started = true;
                    // startId is always 1 here.
                    service.get().onStartCommand((Intent) request[1], 0, 1);
                    break;
                case "bind":
                    if (!created) create();
                    ServiceConnection connection = (ServiceConnection) request[1];
                    // Only a connection not yet bound gets onServiceConnected, with the binder
                    // from onBind.
                    if (connections.add(connection)) {
                        connection.onServiceConnected(new ComponentName(app, AppPlayer.class), service.get().onBind(null));
                    }
                    break;
                case "unbind":
                    connections.remove((ServiceConnection) request[1]);
                    // An unbind destroys the service only when it is not also started.
                    if (!started) destroyService();
                    break;
                case "stopSelf":
                    // A stopSelf from an instance other than the current one is ignored; the
                    // current one falls through to the stop handling below.
                    if (request[1] != player()) break; // an instance already destroyed
                default:
                    // stop and the current instance's stopSelf clear started and destroy the
                    // service only when no connection remains bound.
                    started = false;
                    if (connections.isEmpty()) destroyService();
            }
        }
        return any;
    }

    private void create() {
        service.create();
        created = true;
    }

    private void destroyService() {
        // A second destroy does nothing; otherwise a fresh, uncreated controller replaces this
        // one, so a later start gets a new AppPlayer instance.
        if (!created) return;
        created = false;
        started = false;
        service.destroy();
        newService();
    }

    private void newService() {
        service = Robolectric.buildService(AppPlayer.class);
    }

    static Intent parcelled(Intent intent) {
        // Writes the intent to a parcel and reads a new Intent back from it, as between processes,
        // so the app receives a rebuilt intent and not the sender's object.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Set so a PlayRequest extra can be rebuilt through its CREATOR when it is read.
            copy.setExtrasClassLoader(PlayRequest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** JSON as Dart's codec hands it to Java: HashMap, ArrayList, Integer, Long, Double. */
    static Object fromJson(Object json) {
        // Recurses through objects and arrays into HashMap and ArrayList; JSONObject.NULL becomes
        // null, and other values pass through as org.json parsed them.
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Sent intents are parcelled, as on a device; service requests wait for settle(). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SystemContext extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            // Broadcasts go out parcelled and at once; only service requests wait for settle().
            super.sendBroadcast(parcelled(intent));
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            // A start queues a parcelled copy; stop, bind and unbind queue the original intent or
            // the connection.
            requests.add(new Object[]{"start", parcelled(intent)});
            return intent.getComponent();
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            requests.add(new Object[]{"stop", intent});
            return true;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            requests.add(new Object[]{"bind", connection});
            // Always reports success; the connection hears back only when deliver() runs.
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            requests.add(new Object[]{"unbind", connection});
        }
    }

    @Implements(Service.class)
    public static class SystemService extends ShadowService {
        @RealObject
        Service real;

        @Implementation
        @Override
        protected void stopSelf() {
            // The real service is queued so deliver() can ignore a stopSelf from a replaced
            // instance; the shadow's own stopSelf still runs.
            requests.add(new Object[]{"stopSelf", real});
            super.stopSelf();
        }
    }

    /** The embedded pictures of music files, by path: Robolectric's retriever answers none. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Filled by media() and keyed by file path; static, and cleared by each Device
         * constructor.
         */
        static final Map<String, byte[]> pictures = new HashMap<>();
        String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Remembered so getEmbeddedPicture finds this file's picture, null when its row had no
            // art.
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return pictures.get(path);
        }
    }

    /** MediaStore's audio rows, their albums' art and their genres, for the authority "media". */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are chosen by the uri's path segments: genres, albums, or any other uri for the
            // audio rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> path = uri.getPathSegments();
            for (Map<String, Object> row : rows) {
                if (path.contains("genres")) {
                    // Path segment 3 holds the audio id; each row with that _id and a genre gives
                    // a row of genre and 1, so an id with two rows has two genres.
                    if (path.get(3).equals(String.valueOf(row.get("_id"))) && row.get("genre") != null) {
                        cursor.addRow(new Object[]{row.get("genre"), 1});
                    }
                } else if (path.contains("albums")) {
                    // args[0] is the album id; only the first matching row is returned, so an
                    // album gives one art path.
                    if (args[0].equals(String.valueOf(row.get("album_id")))) {
                        cursor.addRow(new Object[]{row.get("album_id"), row.get("album_art")});
                        break;
                    }
                } else if (!"is_music!=0".equals(selection) || !Integer.valueOf(0).equals(row.get("is_music"))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Only query is used; onCreate returns true so the provider loads, and the other methods
         * change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
