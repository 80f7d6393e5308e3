package mobile.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {

    /**
     * Passes name to WebViewActivity as the "ITEM_NAME" extra. Returns false if starting it
     * throws.
     */
    public static boolean openWebViewActivity(Context context, String name) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("ITEM_NAME", name);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Goes to an external viewer only when the store site URL resolves to some app; otherwise
     * opens name in WebViewActivity.
     */
    static boolean openLink(Context context, String name) {

        boolean storeSiteAvailable = StoreUtils.canOpenStoreSite(context);

        return storeSiteAvailable ? openInBrowser(name, context) :
                openWebViewActivity(context, name);
    }

    /**
     * name is parsed as a URI as it stands. Returns false if no app accepts it or starting it
     * throws.
     */
    static boolean openInBrowser(String name, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(name));
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
