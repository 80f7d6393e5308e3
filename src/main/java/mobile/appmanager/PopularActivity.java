/*
 * Shows a grid of apps read from a bundled JSON resource, followed by two fixed entries, and opens
 * a store page or the app when one is tapped. onCreate parses each item's id, name and url into an
 * AppInfo, keeping the url in installerName, and the grid's getView starts an icon download from
 * that url for every row it draws. A tap reads the row's detail text: names starting with
 * "mobile." open a store page in a web view, and the others go to launchOrOpenStore. The "day"
 * preference then picks light or dark colors for the navigation view and the grid.
 */
package mobile.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import helpers.JsonUtil;
import helpers.PrefsStore;
import helpers.WindowUtils;

import mobile.appmanager.AppHelper.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PopularActivity extends AppCompatActivity {
	boolean darkTheme;
	/**
	 * Backing list for the grid; getView reads each row's icon url from it by position.
	 */
	ArrayList<AppInfo> apps;

	private void loadTheme() {
		boolean dark = false;
		PrefsStore prefs = new PrefsStore(this);
		int dayOption = prefs.getInt("day", 0);
		// 0 follows NightTimeChecker.isNightTime(), 1 is light, 2 is dark and any other value is
		// light; applyNavTheme repeats this choice for itself.
		switch (dayOption) {
			case 0:
				dark = NightTimeChecker.isNightTime();
				break;
			case 1:
				dark = false;
				break;
			case 2:
				dark = true;
				break;
		}

		darkTheme = dark;
		applyNavTheme(this);
	}

	private static String readRawApps(Context context) {
		String text = "";
		// try-with-resources closes the stream even when reading fails.
		try (InputStream is = context.getResources().openRawResource(R.raw.apps)) {
			// The buffer is sized from available(), the byte count the stream reports as readable
			// right away.
			int size  = is.available();
			byte[] bytes = new byte[size];
			while (is.read(bytes) != -1) { }
			// Bytes decode with the default charset, which is UTF-8 on Android.
			text = new String(bytes);
		} catch (IOException e) {
			// On failure the empty string is returned, which onCreate treats as no apps.
			e.printStackTrace();
		}
		return text;
	}

	public void applyNavTheme(Activity activity) {
		int dayOption = new PrefsStore(activity).getInt("day", 0);
		boolean dark = false;
		switch (dayOption) {
			case 0:
				dark = NightTimeChecker.isNightTime();
				break;
			case 1:
				dark = false;
				break;
			case 2:
				dark = true;
				break;
		}

		// Nav text is backgroundDark on light and white on dark; the nav background is white on
		// light and dark on dark.
		int navItem = !dark ? R.color.backgroundDark : R.color.white;
		int navCol = dark ? R.color.dark : R.color.white;
		int backgroundColor = activity.getResources().getColor(navCol);
		int textColor = activity.getResources().getColor(navItem);
		NavigationView navigationView = activity.findViewById(R.id.nav_view);
		if (navigationView != null) {
			// All four states get the same color, so item text and icons look alike in every
			// state.
			int[][] states = new int[][]{
					new int[]{-android.R.attr.state_enabled}, // disabled
					new int[]{android.R.attr.state_enabled}, // enabled
					new int[]{-android.R.attr.state_checked}, // unchecked
					new int[]{android.R.attr.state_pressed} // pressed
			};

			int[] colors = new int[]{
					textColor,
					textColor,
					textColor,
					textColor
			};

			ColorStateList itemTextColor = new ColorStateList(states, colors);

			navigationView.setBackgroundColor(backgroundColor);
			navigationView.setItemTextColor(itemTextColor);
			navigationView.setItemIconTintList(itemTextColor);
		}
		
		applyListBackground(activity, dark);

	}


	public void applyListBackground(Activity activity, boolean dark) {
		// Only the grid background follows the theme here.
		int backgroundColor = activity.getResources().getColor(dark ? R.color.backgroundDark : R.color.backgroundWhite);
		View grid = findViewById(R.id.smlist);
		if (grid != null) {
			grid.setBackgroundColor(backgroundColor);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request comes before setContentView, as the platform requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_popular);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			WindowUtils.applyAttributes(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}
		
		GeneralUtils.disableThreadPolicy();

		apps = new ArrayList<AppInfo>();
		String rawApps = readRawApps(this);
		// With an empty or unreadable resource the loop is skipped and only the two fixed entries
		// remain.
		if (rawApps != null && !"".equals(rawApps)) {
			int countItems = JsonUtil.countItems(rawApps);
			Log.d("APP_MAN", String.valueOf(countItems));
			for (int ind = 0; ind < countItems; ind++) {
				// Each item is read on its own, so one bad item is logged and skipped without
				// losing the rest.
				try {
					String packageName = JsonUtil.getField(rawApps, "id", ind);
					String name = JsonUtil.getField(rawApps, "name", ind);
					String url = JsonUtil.getField(rawApps, "url", ind);

					AppInfo item = new AppInfo();
					item.label = name;
					item.packageName = packageName;
					// installerName carries the icon url here; getView hands it to IconLoaderTask.
					item.installerName = url;
					item.icon = getResources().getDrawable(R.mipmap.ic_launcher);

					apps.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		// Added after the JSON items, so these two always sit at the end of the grid; their
		// "mobile." package names send taps to a store page.
		AppInfo aiInfo = new AppInfo();
		aiInfo.label = getString(R.string.artificial_intelligence);
		aiInfo.installerName = "https://apps.example/ics/ai.png";
		aiInfo.packageName = "mobile.ai";
		aiInfo.icon = getResources().getDrawable(R.mipmap.ic_launcher);
		apps.add(aiInfo);

		AppInfo aiSearchInfo = new AppInfo();
		aiSearchInfo.label = getString(R.string.ai_search);
		aiSearchInfo.installerName = "https://apps.example/ics/aisearch.png";
		aiSearchInfo.packageName = "mobile.aisearch";
		aiSearchInfo.icon = getResources().getDrawable(R.mipmap.ic_launcher);
		apps.add(aiSearchInfo);

		GridView grid = findViewById(R.id.smlist);


		AppListAdapter adapter = new AppListAdapter(this, 0, apps, true) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				try {
					ImageView fdrowimage = view.findViewById(R.id.fdrowimage);
					if (fdrowimage != null) {
						// A new loader starts every time a row is drawn, recycled rows included,
						// using the url of the item at this position.
						String icon = apps.get(position).installerName;
						IconLoaderTask loader = new IconLoaderTask(fdrowimage, PopularActivity.this);
						loader.execute(icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return view;
			}

		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d("Position", String.valueOf(position));
					// The text in fdtextdet is taken as the package name.
					TextView fdtextdet = view.findViewById(R.id.fdtextdet);
					String app = fdtextdet.getText().toString();
					if (app.startsWith("mobile.")) {
						// replace drops every "mobile." in the name, not just the prefix:
						// mobile.aisearch gives aisearch.
						String url = StoreUtils.getStoreItemUrl(PopularActivity.this, app.replace("mobile.", ""));
						LinkOpener.openWebViewActivity(PopularActivity.this, url);
					} else {
						AppHelper.launchOrOpenStore(PopularActivity.this, app);
					}
				}
				
			}
		);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Runs last, once smlist exists, so applyListBackground can color it.
		loadTheme();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The up arrow ends the screen with RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

}
