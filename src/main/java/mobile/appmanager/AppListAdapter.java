/*
 * Binds installed-app rows to a list view and narrows them by a search string. The adapter keeps
 * two lists: allApps, always the full input, and shownApps, which getItem, getCount and getView
 * read. AppFilter builds a new match list from allApps off the UI thread and swaps it into
 * shownApps on the UI thread. Each row is colored for day or night from the stored preference and
 * shows an update badge when the stored entries for its package report a version that differs from
 * the installed one.
 */
package mobile.appmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import helpers.PrefsStore;
import mobile.appmanager.AppHelper.AppInfo;

public class AppListAdapter extends ArrayAdapter<AppInfo> implements Filterable
{
    Activity activity;
    boolean showUpdates;
    /**
     * Both start as the same list object passed in; filtering replaces only shownApps, so each
     * later filter still searches the full set.
     */
    private ArrayList<AppInfo> allApps;
    private ArrayList<AppInfo> shownApps;
    AppListAdapter(Activity context, int textViewResourceId, ArrayList<AppInfo> objects, boolean updatesOnly)
    {
        super(context, textViewResourceId, objects);
        prefs = new PrefsStore(context);
        activity = context;
        this.showUpdates = updatesOnly;
        try {
            allApps = objects;
            shownApps = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public AppInfo getItem(int position)
    {
        return this.shownApps.get(position);
    }

    @Override
    public int getCount()
    {
        return this.shownApps.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is only the position in the shown list, so it changes whenever the filter
        // changes.
        return position;
    }

    /**
     * Static, so all adapters share the inflater set by the most recent constructor.
     */
    private static LayoutInflater inflater = null;
    private final AppFilter filter = new AppFilter();
    private final PrefsStore prefs;
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View mView = convertView;
        ViewHolder holder = null;
        int dayOrNightMode = prefs.getInt("day", 0); // 0 no setting, 1= force DAY mode, 2= force night mode
        boolean isNightMode;
        if (dayOrNightMode != 0) isNightMode = dayOrNightMode == 2;
        else isNightMode = NightTimeChecker.isNightTime();

        try 
        {
            if (convertView != null) {
                // just reuse and update
                mView = convertView;
                holder = (ViewHolder)mView.getTag();
            } else {
                // inflate new view and setup with viewholder
                mView = inflater.inflate(R.layout.app_row, null);

                holder = new ViewHolder();

                holder.icon = mView.findViewById(R.id.fdrowimage);
                holder.label = mView.findViewById(R.id.fdtext);
                holder.packageText = mView.findViewById(R.id.fdtextdet);

                holder.updateBadge = mView.findViewById(R.id.imageInstalled);
                holder.versionText = mView.findViewById(R.id.fddet);
                mView.setTag(holder);
            }


            // get icon
            holder.icon.setImageDrawable(shownApps.get(position).icon);

            holder.label.setText(shownApps.get(position).label);
            holder.packageText.setText(shownApps.get(position).packageName);

            holder.versionText.setText(shownApps.get(position).versionName);

            holder.label.setTextColor(isNightMode ? Color.WHITE : Color.DKGRAY);
            holder.packageText.setTextColor(isNightMode
                    ? getContext().getResources().getColor(R.color.colorAccent)
                    : getContext().getResources().getColor(R.color.colorPrimary));
            holder.versionText.setTextColor(isNightMode ? Color.WHITE : Color.DKGRAY);

            // Hidden first on every bind because a recycled row may still show the badge of the
            // app it displayed before.
            holder.updateBadge.setVisibility(View.GONE);
            // In updates-only mode the badge is never shown.
            if (!showUpdates)
            {
                String packageName = shownApps.get(position).packageName;
                if (!AppHelper.isSystemApp(activity,packageName))
                {
                    String verText = shownApps.get(position).versionName;
                    boolean hasUpdate = prefs.getBoolean(packageName +"_update", false);
                    String newVerText = prefs.getString(packageName +"_ver","");
                    // The badge needs the update flag set and a stored version that is not empty,
                    // not "Varies with device" and different from the installed one. For example,
                    // installed "1.2" with stored "1.3" shows it, while stored "1.2" does not.
                    if (hasUpdate && !"".equals(newVerText) && !"Varies with device".equals(newVerText))
                    {
                        if (!newVerText.equals(verText))
                            holder.updateBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return mView;
    }
    public static class  ViewHolder
    {
        ImageView icon;
        TextView label;
        TextView packageText;
        TextView versionText;
        ImageView updateBadge;
    }

    private class AppFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Matching is a case-insensitive substring test on package name or label; an empty
            // constraint matches every app, because every string contains "".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            int count = allApps.size();
            ArrayList<AppInfo> matches = new ArrayList<AppInfo>(count);

            for (int x = 0; x < count; x++) {
                String packageName = allApps.get(x).packageName.toLowerCase();
                String label = allApps.get(x).label.toLowerCase();

                if (packageName.contains(filterString) || label.contains(filterString)) {
                    matches.add(allApps.get(x));
                }

            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; notifyDataSetChanged makes the list redraw from the new
            // shownApps.
            shownApps = (ArrayList<AppInfo>) results.values;
            notifyDataSetChanged();

        }
    }
}
