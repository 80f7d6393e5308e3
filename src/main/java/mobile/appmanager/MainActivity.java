package mobile.appmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.PrefsStore;

import mobile.appmanager.AppHelper.AppInfo;

import java.util.ArrayList;

/**
 * The launcher screen: the user's installed apps, filtered as the user types. A tap records the
 * app in the history and opens its actions.
 */
public class MainActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Held here because UpdateCheckTask keeps only a weak reference to it.
     */
    private PrefsStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new PrefsStore(this);
        listView = findViewById(R.id.list);
        // Same "day" mapping as AppListAdapter, whose row colours need this background.
        int day = prefs.getInt("day", 0);
        boolean night = day == 0 ? NightTimeChecker.isNightTime() : day == 2;
        listView.setBackgroundColor(getResources().getColor(night ? R.color.backgroundDark : R.color.backgroundWhite));
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = ((AppInfo) parent.getItemAtPosition(position)).packageName;
                new PrefsStore(MainActivity.this, "History").addItem(R.mipmap.ic_launcher, packageName);
                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                intent.putExtra("ITEM_NAME", packageName);
                startActivity(intent);
            }
        });
        ArrayList<AppInfo> apps = reloadApps();
        if (GeneralUtils.isNetworkConnected(this)) {
            new UpdateCheckTask(this, prefs, null, "").execute(apps);
        }
    }

    /**
     * Lists the apps again, so that the rows show the versions stored since.
     */
    ArrayList<AppInfo> reloadApps() {
        ArrayList<AppInfo> apps = AppHelper.listApps(false, this);
        listView.setAdapter(new AppListAdapter(this, 0, apps, false));
        return apps;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.action_files) {
            startActivity(new Intent(this, InstallActivity.class));
        } else if (id == R.id.action_popular) {
            startActivity(new Intent(this, PopularActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
