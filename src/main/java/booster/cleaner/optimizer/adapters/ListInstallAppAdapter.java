/*
 * Lists install candidates (AppInstall items) with icon, name, file size and a checkbox, and
 * starts installation when a row is tapped. The adapter keeps its own ArrayList but shares the
 * item objects with the caller's list, so toggled check flags are visible through both lists. Both
 * a row tap and getAppsInstall register this adapter with AppInstallingReceiver. deleteItemList
 * removes entries by package name here and in FragmentMFInstallApk's list.
 */
package booster.cleaner.optimizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.fragments.FragmentMFInstallApk;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.models.AppInstall;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ListInstallAppAdapter extends BaseAdapter {
    private final Context context;
    private List<AppInstall> appInstallList;
    private IDisplayElement iDisplayElement;

    public ListInstallAppAdapter(Context context, List<AppInstall> appInstallList, IDisplayElement iDisplayElement) {
        this.context = context;
        // The ArrayList copy holds the same AppInstall objects, so later removals here leave the
        // caller's list unchanged.
        this.appInstallList = new ArrayList<>(appInstallList);
        this.iDisplayElement = iDisplayElement;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return appInstallList.size();
    }

    @Override
    public Object getItem(int position) {
        return appInstallList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_app, null);
            holder = new ViewHolder();
            holder.nameApp = view.findViewById(R.id.name_app);
            holder.dateInstallApp = view.findViewById(R.id.date_install_app);
            holder.totalSizeApp = view.findViewById(R.id.total_size_app);
            holder.iconApp = view.findViewById(R.id.icon_app);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The item is captured once, so both listeners act on the item bound now rather than
        // looking up the position again later.
        final AppInstall appInstall = appInstallList.get(position);
        CheckBox checkBox = view.findViewById(R.id.check_app);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInstall.setCheckApp(!appInstall.isCheckApp());
            }
        });
        checkBox.setChecked(appInstall.isCheckApp());
        holder.iconApp.setImageDrawable(appInstall.getIcon());
        holder.nameApp.setText(appInstall.getName());
        holder.nameApp.setVisibility(View.VISIBLE);
        // The size shown is the length in bytes of the install file, formatted by
        // AppUtils.formatSizeApp.
        holder.totalSizeApp.setText(AppUtils.formatSizeApp(appInstall.getFileInstall().length()));
        holder.totalSizeApp.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is registered just before installApp, so the receiver holds this
                // adapter when the install starts.
                AppInstallingReceiver.setAdapterInstall(ListInstallAppAdapter.this);
                AppUtils.installApp(context, appInstall);
            }
        });
        return view;
    }

    public List<AppInstall> getAppsInstall() {
        // Besides returning the live list, this getter also registers this adapter with
        // AppInstallingReceiver.
        AppInstallingReceiver.setAdapterInstall(this);
        return appInstallList;
    }

    /**
     * Iterates backwards so that removals don't skip entries. Each entry also leaves the fragment's
     * list, from which the tab is rebuilt when shown again. An empty list calls displayElement
     * instead of refreshing the rows.
     */
    public void deleteItemList(String packageName) {
        for (int i = appInstallList.size() - 1; i >= 0; i--) {
            if (appInstallList.get(i).getPackageName().equals(packageName)) {
                // remove(i) returns the removed item, and that same object is then removed from
                // the fragment's list.
                FragmentMFInstallApk.getAppInstallList().remove(appInstallList.remove(i));
            }
        }
        if (appInstallList.size() == 0) {
            iDisplayElement.displayElement();
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the row views and is stored as the row's tag. dateInstallApp is filled here but never
     * set by this adapter.
     */
    public static class ViewHolder {
        TextView nameApp;
        TextView dateInstallApp;
        TextView totalSizeApp;
        ImageView iconApp;
    }

}
