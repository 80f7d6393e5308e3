package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings and saved rows in SharedPreferences: the app's default store, or a named one such as
 * "History". The rows of a store are kept as one JSON array, in the order they were added.
 */
public class PrefsStore {
    private static final String HISTORY = "History";
    private static final String ITEMS = "items";
    private final Context context;
    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PrefsStore(Context context, String name) {
        this.context = context;
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * The saved rows, each with "key_image" (an Integer drawable id) and "key_text"; an empty
     * list when none are saved. Every caller passes false, and the flag changes nothing.
     */
    public ArrayList<HashMap<String, Object>> loadItems(boolean unused) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(prefs.getString(ITEMS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject row = saved.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                map.put("key_image", row.getInt("key_image"));
                map.put("key_text", row.getString("key_text"));
                items.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public void addItem(int image, String text) {
        try {
            JSONArray saved = new JSONArray(prefs.getString(ITEMS, "[]"));
            saved.put(new JSONObject().put("key_image", image).put("key_text", text));
            putString(ITEMS, saved.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the "History" store, whichever store it is called on.
     */
    public void clearHistory() {
        context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
