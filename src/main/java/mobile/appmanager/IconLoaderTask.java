package mobile.appmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Downloads the image at a URL in the background and sets it on the image view. On a failure, or
 * once the activity is finishing, the placeholder stays.
 */
public class IconLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageRef;
    private final WeakReference<Activity> activityRef;

    IconLoaderTask(ImageView imageView, Activity activity) {
        this.imageRef = new WeakReference<>(imageView);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream in = new URL(urls[0]).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Activity activity = activityRef.get();
        ImageView imageView = imageRef.get();
        if (bitmap != null && imageView != null && activity != null && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
