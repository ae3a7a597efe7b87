/*
 * Keeps one shared series list, reached through getInstance; it starts null, setSeries replaces it
 * whole, and getSeries returns that same list.
 */
package model;

import vod.VodItem;

import java.util.ArrayList;

/**
 * The favourite series, as the last load left them.
 */
public class SeriesCache {

    private static final SeriesCache instance = new SeriesCache();

    private ArrayList<VodItem> series;

    public static SeriesCache getInstance() {
        return instance;
    }

    public ArrayList<VodItem> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<VodItem> series) {
        this.series = series;
    }

}
