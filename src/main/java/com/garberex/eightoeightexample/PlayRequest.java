package com.garberex.eightoeightexample;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A queue or a stream to play, read from and written back to the map that Dart sends. Its Parcel
 * form is that map.
 */
public class PlayRequest implements Parcelable {
    List<Track> tracks = new ArrayList<>();
    int index;
    Track track;
    boolean isStream;
    String streamUrl;
    String streamName;
    String streamArtist;
    /**
     * 0 stops at the end of the queue, 1 repeats the track, 2 repeats the queue.
     */
    int repeatMode;
    boolean refreshOnly;

    PlayRequest(HashMap<String, Object> map) {
        if (map.get("tracks") != null) {
            tracks = Track.fromMaps((ArrayList<HashMap<String, Object>>) map.get("tracks"));
        }
        if (map.get("index") != null) index = (int) map.get("index");
        if (map.get("isStream") != null) isStream = (boolean) map.get("isStream");
        streamUrl = (String) map.get("streamUrl");
        streamName = (String) map.get("streamName");
        streamArtist = (String) map.get("streamArtist");
        if (map.get("repeatMode") != null) repeatMode = (int) map.get("repeatMode");
        if (map.get("refreshOnly") != null) refreshOnly = (boolean) map.get("refreshOnly");
        selectTrack(index);
    }

    /**
     * Sets index; track is the queue's track at it, or null when the queue has no such index.
     */
    void selectTrack(int index) {
        this.index = index;
        track = index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    static HashMap<String, Object> toMap(PlayRequest play) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tracks", Track.toMaps(play.tracks));
        map.put("index", play.index);
        map.put("isStream", play.isStream);
        map.put("streamUrl", play.streamUrl);
        map.put("streamName", play.streamName);
        map.put("streamArtist", play.streamArtist);
        map.put("repeatMode", play.repeatMode);
        map.put("refreshOnly", play.refreshOnly);
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(toMap(this));
    }

    public static final Creator<PlayRequest> CREATOR = new Creator<PlayRequest>() {
        @Override
        public PlayRequest createFromParcel(Parcel in) {
            return new PlayRequest(in.readHashMap(PlayRequest.class.getClassLoader()));
        }

        @Override
        public PlayRequest[] newArray(int size) {
            return new PlayRequest[size];
        }
    };
}
