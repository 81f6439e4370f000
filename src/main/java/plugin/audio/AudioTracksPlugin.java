/*
 * Checks or requests READ_EXTERNAL_STORAGE and reads the device's music tracks from MediaStore
 * into a list of maps, choosing the action by the string in call.a. registerWith builds the plugin
 * around registrar.b(), stores a new o in the static channel field, and passes the plugin to
 * channel.a and registrar.a. Loading takes two hops: loadTracks starts a TrackLoadThread, which
 * posts a TrackListPoster to the activity's UI thread. The poster then runs queryTracks and passes
 * the list to channel.a under "platform.audioTracks".
 */
package plugin.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;

import d.a.a.a.m;
import d.a.a.a.o;
import d.a.a.a.q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioTracksPlugin implements o.MethodCallHandler, q.RequestPermissionsResultListener {
    /**
     * Static and shared with TrackListPoster and the permission callback, so registerWith must run
     * before any track load; a second registration replaces it for all of them.
     */
    static o channel;

    /**
     * Supplies the Context for every permission check and content query, and the UI thread that
     * track loading posts to.
     */
    Activity activity;

    private AudioTracksPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(q.Registrar registrar) {
        AudioTracksPlugin plugin = new AudioTracksPlugin(registrar.b());
        channel = new o(registrar.d(), "com.garberex.eightoeight");
        channel.a(plugin);
        registrar.a(plugin);
    }

    @Override
    public void a(m call, o.Result result) {

        // Any string other than the three cases reaches the default branch, which calls result.a()
        // with no argument.
        switch (call.a) {
            case "app.getTracks":
                loadTracks();
                // loadTracks returns as soon as its thread starts, so result.a(null) runs before
                // any track is read; the list follows later under "platform.audioTracks".
                result.a(null);
                break;
            case "app.permissionState":
                // With no argument, tracks load whenever permission is already granted; a present
                // argument must be a Boolean for the cast to succeed.
                boolean shouldGetTracks = true;
                if (call.b != null) {
                    shouldGetTracks = (boolean) call.b;
                }
                checkPermissionState(result, shouldGetTracks);
                break;
            case "app.requestPermission":
                // Below Android M nothing is requested, so no "platform.permission" call follows,
                // though result.a(null) still runs.
                requestStoragePermission();
                result.a(null);
                break;
            default:
                result.a();
                break;
        }
    }

    private void loadTracks() {
        TrackLoadThread loader = new TrackLoadThread(this);
        loader.start();
    }

    /**
     * Passes 0 when granted (after starting a load if shouldGetTracks), 1 when denied and a
     * rationale applies, and 2 otherwise; before M the rationale is always false, so a denial
     * gives 2.
     */
    private void checkPermissionState(o.Result result, boolean shouldGetTracks) {
        int permissionState = checkPermission(activity,"android.permission.READ_EXTERNAL_STORAGE");
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                result.a(1);
            } else {
                result.a(2);
            }
        } else {
            if (shouldGetTracks) {
                loadTracks();
            }
            result.a(0);
        }
    }

    private int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    private boolean shouldShowPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 2 must match the case handled in the permission-result method.
            activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
    }

    /**
     * Builds one map per audio row whose IS_MUSIC value is non-zero, or returns an empty list when
     * the cursor is null or empty; each row also runs an album-art query and a genre query.
     */
    List<HashMap<String, Object>> queryTracks(Context context) {
        List<HashMap<String, Object>> retVal = new ArrayList<>();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // This order fixes the column indexes 0 to 8 read in the loop.
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR
        };

        String queryString = MediaStore.Audio.Media.IS_MUSIC + "!=" + 0;
        Cursor query = context.getContentResolver().query(media, projection, queryString, null, null);

        if (query != null) {
            while (query.moveToNext()) {
                int year;
                HashMap<String, Object> map = new HashMap<>();

                Long id = query.getLong(0);
                String uri = query.getString(1);
                String artist = query.getString(2);
                String title = query.getString(3);
                String album = query.getString(4);
                Long albumId = query.getLong(5);
                Long duration = query.getLong(6);
                int trackNumber = parseTrackNumber(query.getString(7), 1);
                int cdNumber = parseTrackNumber(query.getString(7), 0);

                // A missing YEAR gives 0; a present one must be integer text for Integer.parseInt.
                if (query.getString(8) != null) {
                    year = Integer.parseInt(query.getString(8));
                } else {
                    year = 0;
                }

                map.put("id", id);
                map.put("artist", artist);
                map.put("title", title);
                map.put("album", album);
                map.put("albumId", albumId);
                map.put("uri", uri);
                // Milliseconds become whole seconds by long division, so 245678 becomes 245.
                map.put("duration", duration / 1000);
                // An empty string when no album row matches, otherwise the first matching row's
                // ALBUM_ART value.
                map.put("artwork", queryAlbumArt(context, albumId));
                map.put("genre", queryGenre(context, id));
                map.put("trackNumber", trackNumber);
                map.put("cdNumber", cdNumber);
                map.put("year", year);

                retVal.add(map);
            }
            query.close();
        }
        return retVal;
    }

    // A four-digit track value carries the disc number in its first digit.
    private int parseTrackNumber(String trackNumber, int type) {
        int cdNumber = 0;
        int trackCount = 0;
        // The caller parses the same TRACK string twice, with type 0 for the disc and type 1 for
        // the track: "2005" gives disc 2 and track 5, "12" gives disc 0 and track 12, and null
        // gives 0 for both.
        if (trackNumber != null && trackNumber.length() == 4) {
            cdNumber = Character.getNumericValue(trackNumber.charAt(0));
            trackCount = Integer.parseInt(trackNumber.substring(1));
        } else if (trackNumber == null){
            trackCount = 0;
        } else {
            trackCount = Integer.parseInt(trackNumber);
        }
        if (type == 0) {
            return cdNumber;
        } else {
            return trackCount;
        }
    }

    /**
     * Reads the genres linked to one audio id on the "external" volume, narrowing the id to int;
     * it returns null when there are none, and the last row's name when there are several.
     */
    private String queryGenre(Context ctx, Long trackId) {
        String genre = null;

        String[] lookupColumns = { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID };
        Uri genreUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", trackId.intValue());
        Cursor query = ctx.getContentResolver().query(genreUri, lookupColumns, null, null, null);
        int genreValue = query.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

        while (query.moveToNext()) {
            genre = query.getString(genreValue);
        }
        query.close();
        return genre;
    }

    private String queryAlbumArt(Context context, Long albumId) {
        String albumArt = "";

        String[] projection = new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART };
        String selection = MediaStore.Audio.Albums._ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(albumId) };
        Uri contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        Cursor query = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

        if (query != null && query.moveToFirst()) {
            int pathIndex = query.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            albumArt = query.getString(pathIndex);
        }
        if (query != null) query.close();
        return albumArt;
    }

    @Override
    public boolean a(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    channel.a("platform.permission", true);
                    loadTracks();
                    return true;
                }
                channel.a("platform.permission", false);
                break;
        }
        return false;
    }
}
