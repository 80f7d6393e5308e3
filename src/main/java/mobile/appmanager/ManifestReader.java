/*
 * Rebuilds an installed package's binary manifest as indented, readable XML. getManifestText opens
 * AndroidManifest.xml through the resources that the package manager returns for the
 * ApplicationInfo. It then walks the pull-parser events, keeping one indent string that grows at
 * each start tag and shrinks at each end tag. The packageName field only names the package in the
 * failure log.
 */
package mobile.appmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the compiled AndroidManifest.xml of the package that an ApplicationInfo points at.
 */
class ManifestReader {
    /**
     * Attributes in this namespace print with an "android:" prefix; any other namespace, or none,
     * prints the bare name.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final PackageManager packageManager;
    private final String packageName;

    ManifestReader(PackageManager packageManager, String packageName) {
        this.packageManager = packageManager;
        this.packageName = packageName;
    }

    /**
     * The manifest as indented XML text, each element with its attributes; an empty string when
     * it cannot be read.
     */
    String getManifestText(ApplicationInfo appInfo) {
        StringBuilder text = new StringBuilder();
        try {
            XmlResourceParser parser = packageManager.getResourcesForApplication(appInfo)
                    .getAssets().openXmlResourceParser("AndroidManifest.xml");
            String indent = "";
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text.append(indent).append('<').append(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String prefix = ANDROID_NS.equals(parser.getAttributeNamespace(i)) ? "android:" : "";
                        // Each attribute goes on its own line, four spaces deeper than its tag: a
                        // uses-permission one level down has indent "  ", so its name attribute
                        // starts after six spaces.
                        text.append("\n").append(indent).append("    ").append(prefix)
                                .append(parser.getAttributeName(i)).append("=\"")
                                .append(parser.getAttributeValue(i)).append('"');
                    }
                    text.append(">\n");
                    indent += "  ";
                } else if (event == XmlPullParser.END_TAG) {
                    // Shrinking before appending puts the closing tag at the same depth as its
                    // opening tag.
                    indent = indent.substring(2);
                    text.append(indent).append("</").append(parser.getName()).append(">\n");
                }
            }
            parser.close();
        } catch (Exception e) {
            // Any failure, from getting the resources to parsing, gives an empty string and drops
            // any text already built.
            Log.d("APP_MAN", "Manifest of " + packageName + " not read");
            e.printStackTrace();
            return "";
        }
        return text.toString();
    }
}
