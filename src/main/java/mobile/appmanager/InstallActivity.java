/*
 * Lists APK archives found in a few storage folders, lets the user act on one through a menu, and
 * writes the list to a CSV file. onCreate sets up the window, then setupList builds a
 * SimpleAdapter over fileEntries, and refreshFileList rescans the folders into that same list,
 * writes list.csv and tells the adapter to redraw. A tap stores the archive path and, when online,
 * opens a menu to install, inspect, share, read the manifest of, delete or rename it; a long press
 * installs at once. Typing in the search view rescans the storage root by path, the search dialog
 * narrows rows with the adapter filter, and a search intent opens menus for matches. The theme
 * reads the "day" preference, and the darkTheme field it sets drives row colors.
 */
package mobile.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.navigation.NavigationView;

import helpers.PrefsStore;
import helpers.WindowUtils;

import mobile.appmanager.AppHelper.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InstallActivity extends AppCompatActivity
		implements SearchView.OnQueryTextListener {

	/**
	 * Rows of the list, one map per archive: key_text holds the path, ITEM_NAME the label,
	 * ITEM_PACK and ITEM_VER the package and version, and key_image the icon. The adapter holds
	 * this same list object, so it is changed in place with clear and add; assigning a new list
	 * after setupList would leave the adapter showing the old one.
	 */
	private ArrayList<HashMap<String, Object>> fileEntries = new ArrayList<HashMap<String, Object>>();
	ListView listView = null;
	SimpleAdapter fileAdapter = null;
	/**
	 * Set by applyTheme and read by the adapter's getView when coloring row text.
	 */
	private boolean darkTheme;

	/**
	 * Archive path last chosen by selectFile; showFileMenuIfOnline reads it.
	 */
	private String path;

	/**
	 * Records the path before the menu is shown, so the menu acts on the archive just chosen;
	 * offline only a toast appears.
	 */
	private void selectFile(final String text) {
		path = text;
		showFileMenuIfOnline();
	}

	private void applyDayTheme() {
		// With "day" at 0 the night check runs here and again inside applyTheme, which makes the
		// actual choice.
		if (new PrefsStore(this).getInt("day", 0) == 0) {
			NightTimeChecker.isNightTime();
		}
		applyTheme(this);
	}

	/**
	 * Starts the viewer only when a MIME type is found for the path; any failure is only logged.
	 * From API 24 a file URI leaves the app only with the VM policy lifted.
	 */
	private void installApk(String path) {
		try {
			String mimeType = GeneralUtils.getMimeType(path);
			if (mimeType != null) {
				GeneralUtils.disableVmPolicy();
				Intent promptInstall = new Intent(Intent.ACTION_VIEW)
						.setDataAndType(Uri.fromFile(new File(path)), mimeType);
				// The extras ask the installer to allow replacing an installed package and to skip
				// the unknown-source check, and read permission goes along with the URI.
				promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				promptInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
				promptInstall.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
				promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(promptInstall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showFileMenu(final String source_dir) {

		// Item indexes follow the order of the labels in array below: 0 install, 1 information, 2
		// share, 3 manifest, 4 delete, 5 rename. Reordering one without the other runs the wrong
		// action.
		final DialogInterface.OnClickListener fileMenuListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 5:
						showRenameDialog(source_dir);
						break;
					case 0:
						installApk(source_dir);
						break;
					case 1:
						showInfo(source_dir);
						break;
					case 2:
						shareFile(source_dir);
						break;
					case 3:
						openManifest(source_dir);
						break;
					case 4:
						// The list is rebuilt only when the file was really removed; a failed
						// delete leaves the rows as they are.
						boolean deleted = new File(source_dir).delete();
						if (deleted) {
							refreshFileList();
						}
						break;
					default:
						break;
				}

				// Any choice, even an unknown index, closes the menu once its action has started.
				dialog.dismiss();
			}

		};

		String[] array = {
				getString(R.string.install),
				getString(R.string.information),
				getString(R.string.share),
				getString(R.string.manifest),
				getString(R.string.delete),
				getString(R.string.Rename),
		};

		// Item 0 starts checked, but nothing runs until the user taps an item; Cancel only closes
		// the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setIcon(R.mipmap.ic_launcher)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setSingleChoiceItems(array, 0, fileMenuListener).show();

	}

	private void openManifest(String source_dir) {
		try {
			PackageManager packageManager = getPackageManager();
			// Flags 0 reads only the basic package data; a null result means the file is not a
			// readable package, and nothing opens.
			final PackageInfo pack = packageManager.getPackageArchiveInfo(source_dir, 0);
			if (pack != null) {
				ApplicationInfo appInfo = pack.applicationInfo;
				// Archive info carries no file location, so both source paths are pointed at the
				// archive for the package manager to read its resources.
				appInfo.sourceDir = source_dir;
				appInfo.publicSourceDir = source_dir;
				ManifestReader reader = new ManifestReader(packageManager, pack.packageName);
				String manifest = reader.getManifestText(appInfo);

				Intent intent = new Intent(this, ManifestActivity.class);
				// The whole manifest text travels as the ITEM_NAME extra.
				intent.putExtra("ITEM_NAME", manifest);
				startActivity(intent);

			}
		} catch (Exception e) {
			// The toast is guarded too, so an error while showing it is only logged.
			try {
				e.printStackTrace();
				GeneralUtils.showToast(this, e.getLocalizedMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private void refreshFileList() {

		String fullPathToStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		PrefsStore prefs = new PrefsStore(this);
		// The saved "path" preference, which defaults to the storage root, is scanned first with
		// clearing, so each refresh starts from an empty list; the other folders append.
		String path = prefs.getString("path", Environment.getExternalStorageDirectory().getAbsolutePath());
		scanDirectory(path, true);
		// Skips the root when it was already the saved path: a saved path equal to the root is
		// scanned once. The saved path is not compared with the other folders, so its archives can
		// be listed twice.
		if (!fullPathToStorage.equals(path)) {
			scanDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), false);
		}
		scanDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), false);
		scanDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), false);
		// The Documents folder constant exists only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			scanDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), false);
		}

		// The CSV is rewritten after every refresh, from the final list.
		exportListCsv();
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}

	}

	private void showRenameDialog(final String source_dir) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Rename);

		// Set up the input
		final EditText input = new EditText(this);
		// The field starts with the full path, and the text as typed is passed on as the new full
		// path.
		input.setText(source_dir);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					String newPath = input.getEditableText().toString();
					GeneralUtils.renameFile(source_dir, newPath);
					// The refresh and cancel run only if renameFile did not throw; an exception is
					// only logged.
					refreshFileList();
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.cancel();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void shareFile(final String source_dir) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// A plain file URI from the absolute path; the VM policy is lifted next so that this
			// URI may leave the app.
			Uri fileUri = Uri.parse("file://" + source_dir);
			GeneralUtils.disableVmPolicy();
			// A wildcard type lets any receiving app appear in the chooser.
			shareIntent.setType("*/*");

			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showFileMenuIfOnline() {
		// Without a connection only a toast appears and the menu stays closed.
		if (GeneralUtils.isNetworkConnected(this)) {
			showFileMenu(path);
		} else {
			GeneralUtils.showToast(this, getString(R.string.nointernet));
		}
	}

	private void showInfo(String source_dir) {
		Intent intent = new Intent(this, InfoActivity.class);
		// The archive path goes under the key_image extra for InfoActivity.
		intent.putExtra("key_image", source_dir);
		startActivity(intent);

	}

	private void performSearch(String query) {

		// Every entry whose path or label contains the query, case-sensitive, opens its own menu,
		// so three matches open three dialogs; with no match none opens.
		for (HashMap<String, Object> item : fileEntries) {
			String filePath = (String) item.get("key_text");
			String label = (String) item.get("ITEM_NAME");
			if (filePath != null && label != null
					&& (filePath.contains(query) || label.contains(query))) {
				selectFile(filePath);
			}
		}

		// The toast appears whether or not anything matched.
		GeneralUtils.showToast(this, getString(android.R.string.search_go) + " " + query);
	}

	private void exportListCsv() {
		String filename = null;
		// list.csv goes into Documents on KitKat and later, otherwise into the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/list.csv";
		} else {
			filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/list.csv";
		}

		File file = new File(filename);
		// Deleting first makes each export start from an empty file before the header and rows are
		// written.
		file.delete();
		GeneralUtils.writeText(file, "Name;Package;Version;Path;", true);
		for (HashMap<String, Object> item : fileEntries) {
			String path = (String) item.get("key_text");
			String name = (String) item.get("ITEM_NAME");
			String packageName = (String) item.get("ITEM_PACK");
			String version = (String) item.get("ITEM_VER");
			// Fields are joined by semicolons, and a null field is written as the text null: a
			// missing version gives App;pkg;null;/path.
			GeneralUtils.writeText(file, name + ";" + packageName + ";" + version + ";" + path, true);
		}

	}

	/**
	 * Adds each archive lying directly inside path; subfolders are not entered. clearStage true
	 * empties the list first.
	 */
	public void scanDirectory(final String path, boolean clearStage) {

		if (clearStage) {
			fileEntries.clear();
		}

		// listFiles gives null for a missing, unreadable or non-folder path, and then nothing is
		// added.
		File[] files = new File(path).listFiles();

		if (files != null) {

			for (File f : files) {
				Log.d("APP_MAN", f.getAbsolutePath());
				if (!f.isDirectory()) {
					HashMap<String, Object> map;
					String extension = GeneralUtils.getFileExtension(f.getPath());
					// The extension is lower-cased, so Game.APK matches as well as game.apk.
					if (".apk".equals(extension.toLowerCase())) {
						AppInfo info = AppHelper.readArchiveInfo(this, f.toString());
						// Files that readArchiveInfo cannot read yield null and get no row.
						if (info != null) {
							map = new HashMap<String, Object>();
							// Placeholder icon; getView replaces it with the archive's own icon. A string,
							// as the adapter's filter reads every column as one.
							map.put("key_image", String.valueOf(R.mipmap.ic_launcher));
							map.put("key_text", f.toString());
							String shortName = AppHelper.getArchiveLabel(this, f.toString());
							map.put("ITEM_NAME", shortName);
							map.put("ITEM_PACK", info.packageName);
							map.put("ITEM_VER", info.versionName);
							fileEntries.add(map);
						}
					}
				}
			}

		}
		// Null before setupList builds the adapter, so early scans only fill the list.
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void setupList() {

		// load the listview
		PrefsStore prefs = new PrefsStore(this);

		// The loaded list is the object the adapter is built over; refreshFileList below clears
		// and refills this same object in place.
		this.fileEntries = prefs.loadItems(false);

		listView = findViewById(R.id.history_listview);

		StoreUtils.requestStoragePermission(this);

		// Columns bind in order: the icon string to fdrowimage, the label to fdtext and the path
		// to fdtextdet.
		String[] columns = new String[] { "key_image", "ITEM_NAME", "key_text" };
		int[] to = new int[] { R.id.fdrowimage, R.id.fdtext, R.id.fdtextdet };

		fileAdapter = new SimpleAdapter(this, fileEntries, R.layout.app_row, columns, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				try {
					TextView fdtext = view.findViewById(R.id.fdtext);
					if (fdtext != null) {
						fdtext.setTextColor(!darkTheme ? Color.DKGRAY : Color.WHITE);
					}

					TextView fdtextdet = view.findViewById(R.id.fdtextdet);
					if (fdtextdet != null) {
						// The path is read back from the bound detail text, so the icon matches
						// the row being drawn, even on a recycled view.
						String apkPath = fdtextdet.getText().toString();
						ImageView fdrowimage = view.findViewById(R.id.fdrowimage);

						try {
							// The archive is opened each time a row is drawn; loadIcon needs the
							// source paths that are set just below.
							PackageManager packageManager = getPackageManager();
							final PackageInfo pack = packageManager.getPackageArchiveInfo(apkPath, 0);
							if (pack != null) {
								ApplicationInfo appInfo = pack.applicationInfo;
								appInfo.sourceDir = apkPath;
								appInfo.publicSourceDir = apkPath;
								Drawable icon = appInfo.loadIcon(packageManager);
								fdrowimage.setImageDrawable(icon);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On failure the row keeps the placeholder icon and its detail text is
							// not recolored.
							return view;
						}

						// Detail text uses colorPrimary in the light theme and colorAccent in the
						// dark one.
						fdtextdet.setTextColor(!darkTheme ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorAccent));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return view;
			}

		};

		// Runs after the adapter exists, so its notify call reaches the list.
		refreshFileList();

		if (listView != null) {
			View emptyView = findViewById(R.id.empty);
			// The empty view is shown while the list has no rows.
			listView.setEmptyView(emptyView);
			listView.setAdapter(fileAdapter);

			listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Log.d("Position", String.valueOf(position));
							// position indexes the adapter's rows, which a search may have filtered.
							HashMap<String, Object> item = (HashMap<String, Object>) fileAdapter.getItem(position);
							String filePath = (String) item.get("key_text");
							selectFile(filePath);
						}
					}

			);

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so the tap handler does not also
					// open the menu.
					HashMap<String, Object> map = (HashMap<String, Object>) fileAdapter.getItem(position);
					String filename = (String) map.get("key_text");
					installApk(filename);
					return true;
				}

			});
		}

	}

	void showSearchDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.app_name);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The adapter's filter narrows the rows shown without changing fileEntries; an
				// empty text brings every row back.
				fileAdapter.getFilter().filter(input.getText().toString());
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView, which, with searchable info set,
		// sends an ACTION_SEARCH intent.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each keystroke rebuilds the list from the storage root alone, keeping archives whose
		// absolute path contains the query as typed; the saved folder, Downloads, DCIM and
		// Documents are left out. An empty query matches every root archive, and "cam" keeps
		// camera.apk but not Camera.apk.
		fileEntries.clear();
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).listFiles();

		if (files != null) {

			for (File f : files) {
				if (!f.isDirectory()) {
					HashMap<String, Object> map;
					String extension = GeneralUtils.getFileExtension(f.getPath());
					if (".apk".equals(extension.toLowerCase())) {
						if (f.getAbsolutePath().contains(query)) {
							AppInfo info = AppHelper.readArchiveInfo(this, f.toString());
							if (info != null) {
								map = new HashMap<String, Object>();
								map.put("key_image", String.valueOf(R.mipmap.ic_launcher));
								map.put("key_text", f.toString());
								String shortName = AppHelper.getArchiveLabel(this, f.toString());
								map.put("ITEM_NAME", shortName);
								map.put("ITEM_PACK", info.packageName);
								map.put("ITEM_VER", info.versionName);
								fileEntries.add(map);
							}
						}
					}
				}
			}

		}

		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// From Pie on, content may extend into the display cutout on the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			WindowUtils.applyAttributes(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}

		setContentView(R.layout.activity_install);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The list is set up before the theme, so applyThemeColors finds an adapter to redraw.
		setupList();

		applyDayTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.install, menu);
		try {
			MenuItem item = menu.findItem(R.id.action_search);
			SearchManager searchManager =
					(SearchManager) getSystemService(Context.SEARCH_SERVICE);

			SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

			// The query listener is attached only when a SearchManager is available; any failure
			// here still leaves the menu shown.
			if (searchManager != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				searchView.setOnQueryTextListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Search intents carry their text in SearchManager.QUERY.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			performSearch(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The up arrow ends the screen with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onSearchRequested() {

		// The search key opens the filter dialog in place of the system search; true marks the
		// request handled.
		showSearchDialog();
		return true;
	}

	/**
	 * Preference "day": 0 follows NightTimeChecker.isNightTime(), 1 is light, 2 is dark, and any other
	 * value is light.
	 */
	public void applyTheme(Activity activity) {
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

		// Stored before any coloring, so getView uses the new theme when rows are redrawn.
		darkTheme = dark;
		// Nav text is backgroundDark on light and white on dark; the nav background is white on
		// light and dark on dark.
		int navItem = !dark ? R.color.backgroundDark : R.color.white;
		int navCol = dark ? R.color.dark : R.color.white;
		int backgroundColor = activity.getResources().getColor(navCol);
		int textColor = activity.getResources().getColor(navItem);
		NavigationView navigationView = activity.findViewById(R.id.nav_view);
		if (navigationView != null) {
			// A ColorStateList takes the first matching state set, but all four colors are the
			// same, so the order does not change the result.
			int[][] states = new int[][]{
					new int[]{-android.R.attr.state_enabled}, // disabled
					new int[]{android.R.attr.state_enabled}, // enabled
					new int[]{-android.R.attr.state_checked}, // unchecked
					new int[]{android.R.attr.state_pressed}  // pressed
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

		// Then recolors the page views and the list rows.
		applyThemeColors(activity, dark);

	}


	public void applyThemeColors(Activity activity, boolean dark) {
		// Background and text colors swap between the themes: light gives a backgroundWhite
		// background with backgroundDark text, and dark the reverse.
		int backgroundColor = activity.getResources().getColor(dark ? R.color.backgroundDark : R.color.backgroundWhite);
		int textColor = activity.getResources().getColor(dark ? R.color.backgroundWhite : R.color.backgroundDark);
		View glass = findViewById(R.id.glass);
		if (glass != null) {
			glass.setBackgroundColor(backgroundColor);
		}
		TextView textView = findViewById(R.id.textView);
		if (textView != null) {
			textView.setTextColor(textColor);
		}
		// Redraws the rows so that getView picks up darkTheme.
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

}
