package helpers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a JSON array of objects, such as res/raw/apps.
 */
public class JsonUtil {
    /**
     * 0 when the text is not a JSON array.
     */
    public static int countItems(String json) {
        try {
            return new JSONArray(json).length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Throws when there is no such object or key.
     */
    public static String getField(String json, String key, int index) throws JSONException {
        return new JSONArray(json).getJSONObject(index).getString(key);
    }
}
