/*
 * Robolectric tests of the track channel. Each test builds a Device, launches MainActivity with
 * the launcher intent, makes Dart calls through Device.call and checks what Java sent back to
 * Dart. media() adds MediaStore rows to the shared provider table, and dart() summarises the
 * channel's outgoing messages. The permission tests set the grant state and rationale flag that
 * the answers are expected to depend on.
 */
package com.garberex.eightoeightexample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel com.garberex.eightoeight (plugin.audio), registered by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AudioTracksPluginTest {
    /**
     * The permission whose grant and rationale the tests set; the dialog is expected to ask for it
     * alone.
     */
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    final Device d;

    /**
     * Each test gets a fresh Device, whose constructor clears the static row and request lists,
     * and a launched activity; rows added later are seen only by calls made after them.
     */
    public AudioTracksPluginTest() throws Exception {
        d = new Device();
        d.launch(null);
    }

    String media(int id, String track, String year, int music, String genre) throws Exception {
        // The file name joins id and music flag, so a second row for the same id gets its own
        // file, e.g. id 1 gives "11" and "10". The 215900 ms duration is expected back as 215.
        var r = Device.row(id, id + "" + music, 215900);
        r.put("is_music", music);
        r.put("track", track);
        r.put("year", year);
        r.put("genre", genre);
        return d.media(r);
    }

    /** What Dart got on this channel, track lists as their size. */
    String dart() {
        // Keeps only TRACKS messages; a list argument prints as its size, so an empty track list
        // reads "platform.audioTracks(0)", and anything else as method=value.
        return d.sent.stream().filter(m -> m[0] == Device.TRACKS)
                .map(m -> m[1] + (m[2] instanceof List l ? "(" + l.size() + ")" : "=" + m[2])).toList().toString();
    }

    String call(String method, Object arg) {
        return d.call(Device.TRACKS, method, arg);
    }

    @Test
    public void getTracksSendsOneMapPerMusicRow() throws Exception {
        String path = media(1, "1005", null, 1, "Folk");
        media(1, null, null, 0, "Pop"); // not music, but a second genre of track 1
        // The expected summary below shows track "1005" split into cdNumber 1 and trackNumber 5,
        // "7" into 0/7, a null track into 0/0, and a null year into 0.
        media(2, "7", "2019", 1, null);
        media(3, null, "2019", 1, null);
        call("app.getTracks", null);
        // The last platform.audioTracks argument; three maps are expected, so the non-music row of
        // id 1 adds no track.
        var t = (List<Map<String, Object>>) d.last("platform.audioTracks");
        // TreeMap sorts the keys for a fixed print order. Genre Pop comes from the non-music row,
        // which the genre query returns as well, since it matches on _id alone.
        assertEquals("{album=Al, albumId=7, artist=A1, artwork=/art/7.png, cdNumber=1, duration=215, genre=Pop, id=1,"
                + " title=T1, trackNumber=5, uri=" + path + ", year=0}", new TreeMap<>(t.get(0)).toString());
        assertEquals("[1 1/5 0, 2 0/7 2019, 3 0/0 2019]", t.stream().map(m -> m.get("id") + " "
                + m.get("cdNumber") + "/" + m.get("trackNumber") + " " + m.get("year")).toList().toString());
    }

    @Test
    public void permissionStateCodesAndLoading() {
        // No grant and no rationale is expected to answer 2, rationale alone 1, and a grant 0
        // whatever the argument; only the granted call with true is expected to send a (here
        // empty) track list.
        assertEquals("2", call("app.permissionState", true));
        shadowOf(d.app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        assertEquals("1", call("app.permissionState", true));
        shadowOf(d.app).grantPermissions(READ);
        assertEquals("0", call("app.permissionState", false));
        assertEquals("0", call("app.permissionState", true));
        assertEquals("[platform.audioTracks(0)]", dart());
    }

    @Test
    public void dialogDeniedSendsFalseThenGrantedTrueAndTracks() {
        // Expects request code 2 for READ alone; each answer sends platform.permission with its
        // outcome, and the grant also sends the track list.
        call("app.requestPermission", null);
        var r = shadowOf(d.activity).getLastRequestedPermission();
        assertEquals("2 [" + READ + "]", r.requestCode + " " + List.of(r.requestedPermissions));
        d.answerPermission(READ, false);
        assertEquals("[platform.permission=false]", dart());
        call("app.requestPermission", null);
        d.answerPermission(READ, true);
        assertEquals("[platform.permission=false, platform.permission=true, platform.audioTracks(0)]", dart());
    }
}
