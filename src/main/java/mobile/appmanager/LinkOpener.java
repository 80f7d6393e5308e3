package mobile.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {

    /**
     * Passes url to WebViewActivity as the "ITEM_NAME" extra. Returns false if starting it
     * throws.
     */
    public static boolean openWebViewActivity(Context context, String url) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("ITEM_NAME", url);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Goes to an external viewer only when the store site URL resolves to some app; otherwise
     * opens url in WebViewActivity.
     */
    static boolean openLink(Context context, String url) {

        boolean storeSiteAvailable = StoreUtils.canOpenStoreSite(context);

        return storeSiteAvailable ? openInBrowser(url, context) :
                openWebViewActivity(context, url);
    }

    /**
     * url is parsed as a URI as it stands. Returns false if no app accepts it or starting it
     * throws.
     */
    static boolean openInBrowser(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
