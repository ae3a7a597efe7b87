package core;

import remote.DatabaseRef;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

public class App extends Application {

    private static DatabaseRef databaseRef;
    private static ArrayList<String> exclusions;

    /**
     * Connects the app to its database and starts with no hidden categories.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        databaseRef = new DatabaseRef();
        // Each onCreate starts a new database ref and an empty exclusion list, dropping what was
        // there.
        exclusions = new ArrayList<>();
    }

    /**
     * The root of the app's database, or null before the app is created.
     */
    public static DatabaseRef getDatabaseRef() {
        return databaseRef;
    }

    /**
     * The current time in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The ids of the categories the user hid.
     */
    public static ArrayList<String> getExclusions() {
        // This hands out the stored list itself, so adding to it, as the tests do, hides that
        // category for every caller.
        return exclusions;
    }

    public static void log(String message) {
        Log.d("App", message);
    }

}
