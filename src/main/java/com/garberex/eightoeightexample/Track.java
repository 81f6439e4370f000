/*
 * Holds one track's metadata and converts it to and from string-keyed maps, such as the track map
 * returned for app.currentTrack and the one given to app.getColor. toMap writes each of the
 * fifteen fields under its own name. fromMap and fromMaps read the same keys back, parsing each
 * numeric value from its toString text, so boxed numbers and numeric strings both work.
 */
package com.garberex.eightoeightexample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Track {
    /**
     * Stored as a long, but the constructor takes an int, so an id read by fromMap or fromMaps
     * must fit in an int.
     */
    long id;
    String album;
    int albumId;
    String artist;
    String artwork;
    String uri;
    long duration;
    String title;

    String genre;
    int count;
    int isFav;
    long timestamp;

    int trackNumber;
    int cdNumber;
    int year;

    public Track(
            int id,
            String album,
            int albumId,
            String artist,
            String artwork,
            String uri,
            long duration,
            String title,
            String genre,
            int count,
            int isFav,
            long timestamp,
            int trackNumber,
            int cdNumber,
            int year) {

        this.id = id;
        this.album = album;
        this.albumId = albumId;
        this.artist = artist;
        this.artwork = artwork;
        this.uri = uri;
        this.duration = duration;
        this.title = title;
        this.genre = genre;
        this.count = count;
        this.isFav = isFav;
        this.timestamp = timestamp;
        this.trackNumber = trackNumber;
        this.cdNumber = cdNumber;
        this.year = year;
    }


    /**
     * Boxes each field under its field name: id, duration and timestamp go in as Long, and the
     * other fields as Integer or String.
     */
    static HashMap<String, Object> toMap(Track track){
        HashMap<String, Object> trackMap = new HashMap<>();
        trackMap.put("id", track.id);
        trackMap.put("album", track.album);
        trackMap.put("albumId", track.albumId);
        trackMap.put("artist", track.artist);
        trackMap.put("artwork", track.artwork);
        trackMap.put("uri", track.uri);
        trackMap.put("duration", track.duration);
        trackMap.put("title", track.title);
        trackMap.put("genre", track.genre);
        trackMap.put("count",track.count);
        trackMap.put("isFav", track.isFav);

        trackMap.put("timestamp", track.timestamp);
        trackMap.put("trackNumber", track.trackNumber);
        trackMap.put("cdNumber", track.cdNumber);
        trackMap.put("year", track.year);
        return trackMap;
    }

    /**
     * Every key except artwork must be present and non-null, or toString throws
     * NullPointerException. Text that is not a whole number makes the parse throw
     * NumberFormatException, so 7 and "7" both give 7, but a Double 7.0 prints as "7.0" and fails.
     */
    static Track fromMap(HashMap<String, Object> map) {
        return new Track(
                Integer.parseInt(map.get("id").toString()),
                map.get("album").toString(),
                Integer.parseInt(map.get("albumId").toString()),
                map.get("artist").toString(),
                map.get("artwork") != null ? map.get("artwork").toString() : null,
                map.get("uri").toString(),
                toLong(map.get("duration")),
                map.get("title").toString(),
                map.get("genre").toString(),
                Integer.parseInt(map.get("count").toString()),
                Integer.parseInt(map.get("isFav").toString()),
                toLong(map.get("timestamp")),
                Integer.parseInt(map.get("trackNumber").toString()),
                Integer.parseInt(map.get("cdNumber").toString()),
                Integer.parseInt(map.get("year").toString())
        );

    }

    /**
     * Keeps the list order; an empty list gives an empty list.
     */
    static List<HashMap<String,Object>> toMaps(List<Track> tracks){
        List<HashMap<String,Object>> maps = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++){
            maps.add(toMap(tracks.get(i)));
        }
        return maps;
    }

    /**
     * Applies fromMap's key and parsing rules to each map, in order.
     */
    static List<Track> fromMaps(ArrayList<HashMap<String,Object>> maps){
        List<Track> tracks = new ArrayList<>();
        for (HashMap<String,Object> map : maps){
            Track track = new Track(
                    Integer.parseInt(map.get("id").toString()),
                    map.get("album").toString(),
                    Integer.parseInt(map.get("albumId").toString()),
                    map.get("artist").toString(),
                    map.get("artwork") != null ? map.get("artwork").toString() : null,
                    map.get("uri").toString(),
                    toLong(map.get("duration")),
                    map.get("title").toString(),
                    map.get("genre").toString(),
                    Integer.parseInt(map.get("count").toString()),
                    Integer.parseInt(map.get("isFav").toString()),
                    toLong(map.get("timestamp")),
                    Integer.parseInt(map.get("trackNumber").toString()),
                    Integer.parseInt(map.get("cdNumber").toString()),
                    Integer.parseInt(map.get("year").toString())
            );

            tracks.add(track);
        }

        return tracks;
    }

    /**
     * Goes through toString, so Integer, Long and numeric String values all parse; a null value
     * throws NullPointerException.
     */
    private static Long toLong(Object o){
        return Long.valueOf(o.toString());
    }

}
