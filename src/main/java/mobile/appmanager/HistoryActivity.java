/*
 * Shows the history entries kept in a PrefsStore named "History" as a list, launches the tapped
 * entry, and can clear the list after a confirmation. onCreate builds the list through loadHistory
 * before loadThemeSetting, so the adapter exists when the theme code asks it to redraw. The theme
 * comes from the "day" preference: applyNavigationTheme colours the navigation view and passes the
 * dark flag to applyContentTheme, which colours the root and sets nightMode. After clearing, the
 * list is rebuilt by calling loadHistory again.
 */
package mobile.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import helpers.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends androidx.appcompat.app.AppCompatActivity {
    ListView listView = null;
    SimpleAdapter adapter = null;
    boolean nightMode;
    /**
     * Row last tapped; launchSelectedItem reads this field rather than its argument.
     */
    View selectedView = null;
    /**
     * Rows keyed "key_image" and "key_text"; each loadHistory call replaces the whole list.
     */
    private ArrayList<HashMap<String, Object>> historyItems =
            new ArrayList<>();

    /**
     * The "day" preference maps 0 to the time-of-day check, 1 to day and 2 to night; any other
     * stored value leaves nightModeSelect at 0 and counts as day, so a stored 7 gives nightMode
     * false. applyNavigationTheme repeats the lookup and sets nightMode again.
     */
    private void loadThemeSetting() {
        PrefsStore prefsStore = new PrefsStore(this);
        int dayOption = prefsStore.getInt("day", 0);
        int nightModeSelect;
        nightModeSelect = 0;
        switch (dayOption) {
            case 0:
                //Automatic
                nightModeSelect = NightTimeChecker.isNightTime() ? 2 : 1;
                break;
            case 2:
                //Night
                nightModeSelect = 2;
                break;
            case 1:
                //Day
                nightModeSelect = 1;
                break;
        }
        nightMode = nightModeSelect == 2;
        applyNavigationTheme(this);
    }

    private ListView findListView() {
        return findViewById(R.id.history_listview);
    }

    /**
     * The view argument is not read, so callers pass null. Each call loads a fresh list and builds
     * a new adapter, which is how the list refreshes after clearing; without the list view the
     * adapter is built but never attached.
     */
    public void loadHistory(View view) {
        PrefsStore store = new PrefsStore(this, "History");
        historyItems = store.loadItems(false);
        listView = findListView();
        // "key_image" fills the row image and "key_text" the row text, paired by position in the
        // two arrays.
        adapter = new SimpleAdapter(this, historyItems,
                R.layout.form_row,
                new String[]{"key_image", "key_text"},
                new int[]{R.id.fdrowimage, R.id.fdtext}
        ) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

        };

        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnCreateContextMenuListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field is set before launchSelectedItem because that method reads the
                    // field, not its argument.
                    selectedView = view;
                    launchSelectedItem(view);
                }
            });

        }
    }

    /**
     * The text of the tapped row's fdtext view goes to AppHelper.launchOrOpenStore, and the
     * activity finishes only if that call returns normally. Any exception is printed and the
     * activity stays open; nothing happens before a row has been tapped.
     */
    public void launchSelectedItem(View view) {
        try {
            if (selectedView != null) {
                TextView tv = selectedView.findViewById(R.id.fdtext);
                if (tv != null) {
                    AppHelper.launchOrOpenStore(this, tv.getText().toString());
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves both buttons and branches on which: yes clears history through a
     * PrefsStore built on the application context and reloads the list, no cancels the dialog.
     */
    public void confirmClearHistory() {
        DialogInterface.OnClickListener onclick = (DialogInterface dialog, int which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PrefsStore store = new PrefsStore(getApplicationContext());
                    store.clearHistory();
                    loadHistory(null);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }

        };
        AlertDialog.Builder confirm =
                new AlertDialog.Builder(this);
        confirm.setTitle(R.string.app_name);
        confirm.setIcon(R.mipmap.ic_launcher);
        confirm.setMessage(R.string.delete).setPositiveButton(android.R.string.yes, onclick)
                .setNegativeButton(android.R.string.no, onclick).show();
    }

    /**
     * Dark gives a background from R.color.dark with white items; light gives a white background
     * with backgroundDark items. All four state sets map to one colour, so items look the same
     * whether enabled, disabled, unchecked or pressed.
     */
    public void applyNavigationTheme(Activity activity) {

        PrefsStore prefsStore = new PrefsStore(activity);
        int dayOption = prefsStore.getInt("day", 0);
        int nightModeSelect;
        nightModeSelect = 0;
        switch (dayOption) {
            case 0:
                //Automatic
                nightModeSelect = NightTimeChecker.isNightTime() ? 2 : 1;
                break;
            case 2:
                //Night
                nightModeSelect = 2;
                break;
            case 1:
                //Day
                nightModeSelect = 1;
                break;
        }
        boolean navigationDark = nightModeSelect == 2;
        int navItem =
                !navigationDark ? R.color.backgroundDark : R.color.white;
        int navCol = (navigationDark ? R.color.dark : R.color.white);
        int backgroundColor = activity.getResources().getColor(navCol);
        int textColor = activity.getResources().getColor(navItem);
        NavigationView navigationView =
                activity.findViewById(R.id.nav_view);
        if (navigationView != null) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, //disabled
                    new int[]{android.R.attr.state_enabled}, //enabled
                    new int[]{-android.R.attr.state_checked}, //unchecked
                    new int[]{android.R.attr.state_pressed}  //pressed
            };

            int[] colors = new int[]{
                    textColor,
                    textColor,
                    textColor,
                    textColor
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);


            navigationView.setBackgroundColor(backgroundColor);
            navigationView.setItemTextColor(colorStateList);

            navigationView.setItemIconTintList(colorStateList);
        }
        applyContentTheme(activity, navigationDark);
    }

    /**
     * Colours the hist root and records the flag in nightMode; notifyDataSetChanged makes visible
     * rows redraw, and is skipped while the adapter is still null.
     */
    public void applyContentTheme(Activity activity, boolean dark) {
        int backgroundRes = dark ? R.color.backgroundDark :
                R.color.backgroundWhite;
        int backgroundColor = activity.getResources().getColor(backgroundRes);

        View root = findViewById(R.id.hist);
        if (root != null) {
            root.setBackgroundColor(backgroundColor);
        }
        nightMode = dark;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this comes first, along
        // with the fullscreen flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadHistory(null);

        loadThemeSetting();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation reports RESULT_CANCELED to the caller.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        // Clear only opens the dialog and still falls through to the superclass handler.
        if (id == R.id.action_clear) {
            //Clear button
            confirmClearHistory();

        }
        return super.onOptionsItemSelected(item);
    }

}
