package h2;

import java.net.HttpURLConnection;
import java.net.URL;

public class PageChecker {
    /**
     * True only when the URL answers HTTP 200; any other answer or failure gives false.
     */
    public static boolean pageExists(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
