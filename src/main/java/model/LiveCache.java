/*
 * Keeps one shared set of three stream lists (movies, live channels and radio), reached through
 * getInstance. Each list starts null and is only replaced whole by its setter. The getters return
 * the stored list itself, so a caller that changes a returned list changes the cache.
 */
package model;

import java.util.ArrayList;

/**
 * The favourite movies, live channels and radio stations, as the last load left them.
 */
public class LiveCache {

    private static final LiveCache instance = new LiveCache();

    private ArrayList<StreamItem> movieStreams;
    private ArrayList<StreamItem> liveStreams;
    private ArrayList<StreamItem> radioStreams;

    public static LiveCache getInstance() {
        return instance;
    }

    public ArrayList<StreamItem> getMovieStreams() {
        return movieStreams;
    }

    public void setMovieStreams(ArrayList<StreamItem> movieStreams) {
        this.movieStreams = movieStreams;
    }

    public ArrayList<StreamItem> getLiveStreams() {
        return liveStreams;
    }

    public void setLiveStreams(ArrayList<StreamItem> liveStreams) {
        this.liveStreams = liveStreams;
    }

    public ArrayList<StreamItem> getRadioStreams() {
        return radioStreams;
    }

    public void setRadioStreams(ArrayList<StreamItem> radioStreams) {
        this.radioStreams = radioStreams;
    }

}
