/*
 * Checks in the background whether the Play Store details page for a package exists, and if it
 * does not, adds a warning row to InfoActivity.
 */
package mobile.appmanager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import h2.PageChecker;

/**
 * The strong activity field triggers the StaticFieldLeak lint check, which this annotation
 * silences. The activity stays reachable until the task ends.
 */
@SuppressLint("StaticFieldLeak")
class StoreCheckTask extends AsyncTask<String, Void, Boolean> {
    private InfoActivity activity;

    public StoreCheckTask(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String id = params[0];
        boolean primary = PageChecker.pageExists("https://play.google.com/store/apps/details?id=" + id);
        // A false result is followed by one more request to the same URL, and that second answer
        // is final.
        if (!primary) {
            return PageChecker.pageExists("https://play.google.com/store/apps/details?id=" + id);
        } else {
            return primary;
        }
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        // A row is added only when the store has no page for the package; true leaves the
        // activity unchanged.
        if (!exists) {
            activity.addItem(activity.getString(R.string.security), activity.getString(R.string.AppNotFound));
            activity.adapter.notifyDataSetChanged();
        }

    }
}
