/*
 * Shows a swipe-dismissable menu of five actions for the package named by the launching intent's
 * ITEM_NAME extra. onCreate fills menuItems through addMenuItem, binds them to the list with a
 * SimpleAdapter, and dispatches clicks by list position. Because the switch cases index rows by
 * position, reordering the addMenuItem calls means reordering the cases to match.
 */
package mobile.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.wearable.view.SwipeDismissFrameLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuActivity extends Activity {

    /**
     * Backing list shared with the adapter; rows appended after the adapter is built show once
     * notifyDataSetChanged runs.
     */
    ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
    ListView menuList = null;
    private SimpleAdapter adapter;

    /**
     * Each row map uses the same keys that the adapter's from array binds to the row's image and
     * text views.
     */
    private void addMenuItem(final String name, final int image) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key_image", image);
        map.put("key_text", name);

        menuItems.add(map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        adapter = new SimpleAdapter(this, menuItems,
                R.layout.app_manager_row_tint,
                new String[]{"key_image", "key_text"},
                new int[]{R.id.fdrowimage, R.id.fdrowtext});
        // Swiping the root layout away closes the menu, the same as the cancel row.
        final SwipeDismissFrameLayout swipeLayout = findViewById(R.id.swipe_dismiss_root);
        swipeLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                finish();
            }
        });
        // May be null if the extra is absent; every action below treats it as a package name.
        final String itemName = getIntent().getStringExtra("ITEM_NAME");
        addMenuItem(getString(R.string.launchapp), R.drawable.launch);
        addMenuItem(getString(R.string.information), R.drawable.info);
        addMenuItem(getString(R.string.uninstall), R.drawable.delete);
        addMenuItem(getString(R.string.extract), R.drawable.extract);
        addMenuItem(getString(android.R.string.cancel), R.drawable.close);
        menuList = findViewById(R.id.menulist);
        if (menuList != null) {
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            try {
                                // Any exception from looking up or starting the launch intent is
                                // logged instead of propagating.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(itemName);
                                startActivity(launchIntent);
                            } catch (Exception e) {
                                Log.e("APPHELPER", e.getMessage());
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(MenuActivity.this, InfoActivity.class);
                            intent.putExtra("ITEM_NAME", itemName);
                            startActivity(intent);
                            break;
                        case 2:
                            // A false return from uninstallApp is shown to the user as the error
                            // toast.
                            if (!AppHelper.uninstallApp(MenuActivity.this, itemName)) {
                                GeneralUtils.showToast(MenuActivity.this, getString(R.string.wearerror));
                            }
                            break;
                        case 3:
                            // The target is the external storage root plus the package name and
                            // .apk, e.g. package com.example.app gives <root>/com.example.app.apk.
                            String extracted = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + itemName + ".apk";
                            AppHelper.copyInstalledApk(MenuActivity.this, itemName, extracted);
                            File extractedFile = new File(extracted);
                            // Success is judged by whether the target file exists afterwards, not
                            // by a result from the copy call.
                            boolean exists = extractedFile.exists();

                            String msg = (exists) ? getString(R.string.Extracted) + " " + itemName + ".apk" : getString(R.string.wearerror);
                            GeneralUtils.showToast(MenuActivity.this, msg);
                            break;
                        case 4:
                            finish();
                            break;
                    }
                }
            });
        }
        // Refreshes the list after the five rows were added to menuItems.
        adapter.notifyDataSetChanged();
    }
}
