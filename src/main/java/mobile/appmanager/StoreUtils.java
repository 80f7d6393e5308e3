/*
 * Store and device helpers: build Play Store and item-page URLs, open them through ACTION_VIEW
 * intents, detect Samsung and TV devices, and request storage permission. canOpenStoreSite and
 * canResolveUrl only ask the PackageManager whether some activity handles a URL. The open methods
 * start the activity and turn failures into false. Apart from the constant permission arrays, no
 * state is shared between calls.
 */
package mobile.appmanager;

import android.Manifest;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoreUtils {

    /**
     * Both are requested together by requestStoragePermission.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] networkPermissions = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};

    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    static boolean canOpenStoreSite(Context context) {
        // Returns true when some installed app would handle ACTION_VIEW for this fixed http URL.
        // LinkOpener uses this to choose between an external viewer and WebViewActivity.
        return canResolveUrl(context, "http://appstore.example");
    }

    static boolean canResolveUrl(Context context, String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no activity matches the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static String getPlayStoreUrl(Context context) {
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * context is not used; only pack goes into the URL.
     */
    public static String getPlayStoreUrlForPackage(Context context, String pack) {
        return "http://play.google.com/store/apps/details?id=" + pack;
    }

    static String getStoreItemUrl(Context context, String pack) {
        return "https://store.appstore.example/item/" + pack;
    }


    /**
     * Decided only by the mobile. prefix, so any package starting with it counts, and context is
     * not used.
     */
    static boolean isOwnPackage(Context context, String pack) {
        return pack.startsWith("mobile.");
    }

    /**
     * Matches Build.BRAND against samsung by lowercasing the brand first.
     */
    public static boolean isSamsung() {
        return "samsung".equals(android.os.Build.BRAND.toLowerCase());
    }

    /**
     * Returns false when the UI mode is anything other than television, or when the service lookup
     * throws.
     */
    public static boolean isTelevision(Context context) {
        boolean result = false;
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A null or empty package falls back to this app's own package. The market: scheme is tried
     * first. Only ActivityNotFoundException switches to the http details page, and any failure
     * there returns false.
     */
    static boolean openPlayStore(Context context, String packageName) {
        if (packageName == null || packageName.equals("")) {
            packageName = context.getPackageName();
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException anfe) {
            try {
                String url = "http://play.google.com/store/apps/details?id=" + packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            } catch (Throwable ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Opens the item page for packageName without checking it first. Returns false if starting the
     * activity throws.
     */
    static boolean openStoreItem(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("https://store.appstore.example/item/" + packageName);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, both storage permissions are
     * requested with request code 1, which the activity receives in onRequestPermissionsResult.
     */
    public static void requestStoragePermission(Activity activity) {
        int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    storagePermissions,
                    1
            );
        }
    }

}
