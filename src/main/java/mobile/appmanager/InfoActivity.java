/*
 * Shows details of one app, either an installed package or an archive file, as a list of title and
 * text rows, and can save the app icon as an image. onCreate reads the extras "ITEM_NAME" as
 * package name, "key_text" as a flag that switches the list to the app's activities, and
 * "key_image" as an archive path. It applies the theme, which sets nightMode, then loadPackageInfo
 * looks up the package, builds the adapter over infoItems, and fills it through addPackageDetails
 * or addActivityItems, both appending rows with addItem.
 */
package mobile.appmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import util.CertificateReader;
import helpers.PrefsStore;
import helpers.WindowUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InfoActivity extends androidx.appcompat.app.AppCompatActivity {

    ListView listView = null;
    /**
     * Backing list for the adapter; addItem appends one map per row and rows are never removed.
     */
    ArrayList<HashMap<String, Object>> infoItems =
            new ArrayList<>();
    SimpleAdapter adapter;
    private ImageView appIcon;
    /**
     * From the "key_text" extra; when true the list shows activities and each row becomes tappable
     * to launch one.
     */
    private boolean showActivities = false;
    /**
     * May be null when only an archive path was passed.
     */
    private String packageName;
    /**
     * Read by the adapter's getView to pick row text colours; set by applyTheme and
     * applyThemeColors.
     */
    private boolean nightMode;


    /**
     * applyTheme reads the "day" preference itself and sets nightMode.
     */
    private void loadThemeSetting() {
        PrefsStore prefsStore = new PrefsStore(this);
        if (prefsStore.getInt("day", 0) == 0) {
            NightTimeChecker.isNightTime();
        }
        applyTheme(this);
    }

    /**
     * Does nothing when neither a package name nor an archive path is set; an archive path takes
     * precedence. If the package is not installed, getPackageInfo throws and the catch at the end
     * leaves the list unbuilt.
     */
    private void loadPackageInfo(String appDir) {
        if ((packageName != null) || (appDir != null)) {
            try {
                PackageInfo packageInfo;
                PackageManager packageManager = getPackageManager();
                if (appDir != null) {
                    packageInfo =
                            packageManager.getPackageArchiveInfo(appDir,
                                    PackageManager.GET_ACTIVITIES |
                                            PackageManager.GET_RECEIVERS |
                                            PackageManager.GET_SERVICES |
                                            PackageManager.GET_PROVIDERS |
                                            PackageManager.GET_PERMISSIONS);
                    if (packageInfo != null) {
                        // The archive's own path becomes its source, so the icon and label loaded
                        // below and the Source dir and Size rows refer to that file.
                        packageInfo.applicationInfo.sourceDir = appDir;
                        packageInfo.applicationInfo.publicSourceDir = appDir;
                    }
                } else {
                    packageInfo = packageManager
                            .getPackageInfo(packageName,
                                    PackageManager.GET_ACTIVITIES |
                                            PackageManager.GET_RECEIVERS |
                                            PackageManager.GET_SERVICES |
                                            PackageManager.GET_PROVIDERS |
                                            PackageManager.GET_PERMISSIONS);
                }
                appIcon = findViewById(R.id.appimage);
                TextView appName = findViewById(R.id.appname);

                // An archive that could not be parsed yields null here: icon and name stay unset,
                // and addPackageDetails stops at its first row with the error caught there,
                // leaving the empty view showing.
                if (packageInfo != null) {
                    appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
                    appName.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
                }
                // The ITEM_NAME and key_text keys fill irow and irowtext, matching the keys
                // addItem writes.
                adapter = new SimpleAdapter(this, infoItems,
                        R.layout.info_row,
                        new String[]{"ITEM_NAME", "key_text"},
                        new int[]{R.id.irow, R.id.irowtext}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // The listener is set again on every getView, replacing any earlier one on
                        // a recycled row; the irowtext text is the class name written by
                        // addActivityItems.
                        if (showActivities) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TextView tv = view.findViewById(R.id.irowtext);
                                    String className = tv.getText().toString();
                                    launchActivity(className, packageName);
                                }
                            });

                        }
                        try {
                            TextView tv = view.findViewById(R.id.irow);
                            // Titles are dark gray by day and white by night; values use
                            // colorPrimary by day and colorAccent by night.
                            tv.setTextColor(!nightMode ? Color.DKGRAY : Color.WHITE);
                            TextView textTv = view.findViewById(R.id.irowtext);
                            textTv.setTextColor(!nightMode ?
                                    getResources().getColor(R.color.colorPrimary) :
                                    getResources().getColor(R.color.colorAccent));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    }
                };
                listView = findViewById(R.id.list);

                if (listView != null) {
                    listView.setAdapter(adapter);
                    // Rows are added after setAdapter, so the notifyDataSetChanged call below is
                    // what makes them appear.
                    if (!showActivities) {
                        addPackageDetails(packageName, packageInfo);
                    } else {
                        addActivityItems(packageInfo);
                    }
                    TextView empty = findViewById(R.id.textNodata);
                    listView.setEmptyView(empty);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only logs the position; launching is done by the per-row click
                            // listener when activities are shown.
                            Log.d("APP_MAN", "Position " + position);
                        }
                    });
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the named activity through an explicit component; without a package name the intent
     * carries no component. A failure is printed and, when it has a message, shown as a toast.
     */
    private void launchActivity(String className, String packageName) {
        try {
            Log.d("APP_MAN", className);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            if (packageName != null) {
                ComponentName cmp = new ComponentName(packageName, className);
                intent.setComponent(cmp);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getLocalizedMessage() != null) {
                GeneralUtils.showToast(this, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Appends rows in the fixed order below. An exception at any step skips the remaining rows,
     * while rows already added stay.
     */
    private void addPackageDetails(String packageName, PackageInfo packageInfo) {
        try {

            addItem(getString(R.string.version), packageInfo.versionName);
            addItem(getString(R.string.Version_code), String.valueOf(packageInfo.versionCode));
            addItem(getString(R.string.Package_class), packageInfo.packageName);
            String isSystemApp = AppHelper.isSystemApp(this, packageInfo.packageName)
                    ? getString(R.string.yes)
                    : getString(R.string.no);
            addItem(getString(R.string.systemapp), isSystemApp);
            addItem(getString(R.string.Data_dir), packageInfo.applicationInfo.dataDir);
            addItem(getString(R.string.Native_library_dir), packageInfo.applicationInfo.nativeLibraryDir);
            // Each shared library path is followed by a newline, one per line; the row appears
            // whenever the array is non-null, even if it is empty.
            String libraries = "";
            String[] sharedLibraries = packageInfo.applicationInfo.sharedLibraryFiles;
            if (sharedLibraries != null) {
                for (String library : sharedLibraries) {
                    libraries = libraries + library + "\n";
                }
                addItem(getString(R.string.files), libraries);
            }
            addItem(getString(R.string.Public_source_dir), packageInfo.applicationInfo.publicSourceDir);
            String installerName = AppHelper.getInstallerName(this, packageInfo.packageName);
            // Null and empty installer names both become the unknown string; calling equals on the
            // literal keeps the null case from throwing.
            if ("".equals(installerName) || installerName == null) {
                installerName = getString(R.string.unknown);
            }
            addItem(getString(R.string.appInstaller), installerName);
            addItem(getString(R.string.Source_dir), packageInfo.applicationInfo.sourceDir);
            // Protected data dir and the min SDK row below exist only from API 24, so older
            // devices skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                addItem(getString(R.string.Protected_data_dir), packageInfo.applicationInfo.deviceProtectedDataDir);
            }

            // A missing file has a length of 0, so the Size row then shows whatever formatBytes
            // makes of 0.
            String fileSize = formatFileSize(packageInfo.applicationInfo.sourceDir);
            addItem(getString(R.string.Size), fileSize);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addItem(getString(R.string.MinSDKVersion), String.valueOf(packageInfo.applicationInfo.minSdkVersion));
            }
            addItem(getString(R.string.TargetSDKVersion), String.valueOf(packageInfo.applicationInfo.targetSdkVersion));
            // Install and update times are milliseconds since the epoch, shown as day.month.year
            // hour:minute in the default locale.
            String installDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(packageInfo.firstInstallTime));
            addItem(getString(R.string.FirstInstall), installDate);
            String updateDate = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(packageInfo.lastUpdateTime));
            addItem(getString(R.string.LastUpdate), updateDate);
            addItem(getString(R.string.UID), String.valueOf(packageInfo.applicationInfo.uid));
            CertificateReader certificateReader = new CertificateReader(this);
            String certString = certificateReader.readCertificate(packageName);
            addItem(getString(R.string.certificate), certString);
            boolean leanBackFlag = AppHelper.isLeanbackApp(this, packageName);
            String isTV = leanBackFlag ? getString(R.string.yes) : getString(R.string.no);
            addItem(getString(R.string.TV), isTV);
            // Only the three listed install locations add a row; any other value adds none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switch (packageInfo.installLocation) {
                    case PackageInfo.INSTALL_LOCATION_AUTO:
                        addItem(getString(R.string.installLocation), getString(R.string.Auto));
                        break;
                    case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
                        addItem(getString(R.string.installLocation), getString(R.string.InternalOnly));
                        break;
                    case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                        addItem(getString(R.string.installLocation), getString(R.string.preferExternal));
                        break;
                }
            }
            StringBuilder permString = new StringBuilder();
            // This adds a count row, then an untitled row listing one permission per line. A
            // package that requests none gets a count of 0 and an empty row.
            String[] permissions = packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0];
            addItem(getString(R.string.Permission), String.valueOf(permissions.length));
            for (String perm : permissions) {
                permString.append(perm).append("\n");
            }
            String permList = permString.toString();
            addItem("", permList);


            // Both background tasks get the package name only while a network is connected;
            // offline, neither starts.
            if (GeneralUtils.isNetworkConnected(this)) {
                InfoUpdateTask infoUpdateTask = new InfoUpdateTask(this);
                infoUpdateTask.execute(packageName);
                StoreCheckTask checkTask = new StoreCheckTask(this);
                checkTask.execute(packageName);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path points into the public pictures directory and is named after the current time in
     * milliseconds. On error it stays an empty string, and FileOutputStream then fails with an
     * IOException that saveBitmap catches.
     */
    private String createScreenshotPath() {
        String path = "";
        try {
            // image file in the public pictures folder, named after the current time
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + System.currentTimeMillis() + ".png";
            File f = new File(filePath);
            path = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * One row per declared activity, label as title and class name as text; nothing is added when
     * the package or its activity list is null.
     */
    private void addActivityItems(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                String appName = info.loadLabel(getPackageManager()).toString();
                String className = info.name;
                addItem(appName, className);
            }
        }
    }

    private String formatFileSize(String fileName) {
        File signedFile = new File(fileName);
        return MemoryUtils.formatBytes(signedFile.length());
    }

    /**
     * Appends one row; the adapter shows it only after notifyDataSetChanged.
     */
    public void addItem(String title, String text) {
        HashMap<String, Object> map =
                new HashMap<>();
        map.put("ITEM_NAME", title);
        map.put("key_text", text);
        infoItems.add(map);
    }


    /**
     * Same mapping of the day preference: 0 follows the time-of-day check, 1 day, 2 night, and any
     * other value day. Dark gives a dark navigation background with white items, light a white
     * background with backgroundDark items, with one colour for every state.
     */
    public void applyTheme(Activity activity) {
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
        nightMode = navigationDark;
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
        applyThemeColors(activity, navigationDark);
    }


    /**
     * The app name takes the colour opposite to the background so it stays readable; the adapter
     * is notified so visible rows pick up the new nightMode.
     */
    public void applyThemeColors(Activity activity, boolean dark) {
        int backgroundColor = activity.getResources().getColor(dark ? R.color.backgroundDark : R.color.backgroundWhite);
        int textColor = activity.getResources().getColor(dark ? R.color.backgroundWhite : R.color.backgroundDark);
        TextView tv = findViewById(R.id.appname);
        tv.setTextColor(textColor);
        View root = findViewById(R.id.activity_info);
        if (root != null) {
            root.setBackgroundColor(backgroundColor);
        }
        nightMode = dark;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * PNG at quality 100, stream closed before the existence check; the saved toast appears only
     * if the file exists afterwards, and an IO error shows its message as a toast instead.
     */
    public void saveBitmap(Bitmap bitmap) {
        String path = createScreenshotPath();

        try {
            FileOutputStream out = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            File image = new File(path);
            if (image.exists()) {
                GeneralUtils.showToast(this, getString(R.string.saved));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            GeneralUtils.showToast(this, ex.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the window may lay out past the screen limits, and the short-edges cutout
        // mode is passed to WindowUtils with the window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowUtils.applyAttributes(getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        setContentView(R.layout.activity_info);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent appIntent = getIntent();
        packageName = appIntent.getStringExtra("ITEM_NAME");
        showActivities = appIntent.getBooleanExtra("key_text", false);
        String appDir = appIntent.getStringExtra("key_image");
        // The theme runs before the package loads, so nightMode is set before any row is drawn and
        // the adapter is still null when the theme asks for a redraw.
        loadThemeSetting();
        loadPackageInfo(appDir);
    }

    /**
     * Packages that StoreUtils reports as its own open through openStoreItem; any other package
     * opens as a store link built from its name.
     */
    public void openstore(View view) {
        if (StoreUtils.isOwnPackage(this, packageName)) {
            StoreUtils.openStoreItem(this, packageName);
        } else {
            String storeUrl = StoreUtils.getPlayStoreUrlForPackage(this, packageName);
            LinkOpener.openLink(this, storeUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation reports RESULT_OK to the caller.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        if (id == R.id.action_save) {
            //Save image button
            try {
                // The icon view's drawing cache is the bitmap that gets saved. appIcon is set only
                // inside loadPackageInfo, so when that returned early the null view throws and the
                // catch below prints it.
                StoreUtils.requestStoragePermission(this);
                appIcon.buildDrawingCache();
                Bitmap bitmap = appIcon.getDrawingCache();
                saveBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
