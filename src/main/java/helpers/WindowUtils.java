package helpers;

import android.view.WindowManager;

public class WindowUtils {
    /**
     * Sets how the window meets a display cutout. The field exists from API 28, which the callers
     * check.
     */
    public static void applyAttributes(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
