/*
 * Collects events through a builder and writes each one as a JSON object with the event name, the
 * time in milliseconds, the user id when one is set, and a props object. An event is written only
 * if tracking is open and init has set the file; events tracked before that are dropped, not kept.
 * Lines are appended under a lock on the singleton, so concurrent tracks never interleave within
 * the file.
 */
package cn.sylato.log;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event tracking: pages build an event with {@link #event}, add its fields and
 * {@link EventBuilder#track} it. Once init and openTrack have run, each tracked event (with the
 * signed-in user id and its time) is written to the log and appended as one JSON line to
 * files/track/events.log.
 */
public final class LogManager {
    private static final String TAG = "LogManager";
    public static final LogManager INSTANCE = new LogManager();

    /**
     * These fields are volatile because they are set from setup and sign-in code and read by write
     * on whatever thread calls track.
     */
    private volatile File eventFile;
    private volatile boolean trackOpen;
    private volatile String userId;

    private LogManager() {
    }

    public void init(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "track");
        // The result of mkdirs is not checked; if the folder is missing, the later append throws
        // an IOException, which write logs.
        dir.mkdirs();
        eventFile = new File(dir, "events.log");
    }

    public void openTrack() {
        trackOpen = true;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void clearUserId() {
        userId = null;
    }

    public static EventBuilder event(String name) {
        return new EventBuilder(name);
    }

    private void write(String name, Map<String, Object> props) {
        File file = eventFile;
        // The file is read once into a local so that a later init cannot swap it mid-write. With
        // no file, or tracking not open, the event is silently skipped.
        if (!trackOpen || file == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("event", name);
            json.put("time_ms", System.currentTimeMillis());
            if (userId != null) json.put("user_id", userId);
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, Object> e : props.entrySet()) {
                // Null values become JSONObject.NULL, so the key still appears with a null value
                // instead of being left out of the line.
                fields.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            json.put("props", fields);
            String line = json.toString();
            Log.d(TAG, line);
            // Only the append is locked, so the lines of two events never mix; building the JSON
            // and logging run outside the lock.
            synchronized (this) {
                // The file is opened in append mode for each event and closed, and so flushed, by
                // try-with-resources after its line.
                try (Writer w = new FileWriter(file, true)) {
                    w.write(line + "\n");
                }
            }
        } catch (JSONException | IOException e) {
            Log.e(TAG, "track " + name + " failed", e);
        }
    }

    public static final class EventBuilder {
        private final String name;
        /**
         * Keeps insertion order; a repeated key keeps its first position but takes its last value.
         */
        private final Map<String, Object> props = new LinkedHashMap<>();

        EventBuilder(String name) {
            this.name = name;
        }

        public EventBuilder put(String key, Object value) {
            props.put(key, value);
            return this;
        }

        public EventBuilder putAll(Map<String, ?> map) {
            props.putAll(map);
            return this;
        }

        /**
         * track can be called more than once; each call writes the builder's current props again
         * as a new line.
         */
        public void track() {
            INSTANCE.write(name, props);
        }
    }
}
