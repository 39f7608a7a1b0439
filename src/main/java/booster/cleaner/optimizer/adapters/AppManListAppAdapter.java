/*
 * Shows a list of installed apps, each row with icon, name, install date, size and a checkbox, and
 * runs one action on a row tap: delete, backup or transfer, chosen by the TypeAction given at
 * construction. The adapter works on its own list of AppInfoAM objects built from the caller's
 * list and sorted by date. Before any action it registers itself with AppInstallingReceiver.
 * deleteItemList later removes a package by name from both this list and the static
 * FileManagerActivity.appInfosAM. Check state is kept on the model objects and pushed back into
 * each row whenever the row is bound.
 */
package booster.cleaner.optimizer.adapters;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.FileManagerActivity;
import booster.cleaner.optimizer.enumerations.TypeAction;
import booster.cleaner.optimizer.enumerations.TypeSort;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppUtils;
import booster.cleaner.optimizer.utils.CustomComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManListAppAdapter extends BaseAdapter {
    private final Context context;
    private List<AppInfoAM> appInfos;
    private IDisplayElement iDisplayElement;
    /**
     * The pattern gives a four-digit year, then a two-digit month and a two-digit day, joined by
     * dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private TypeAction typeAction;

    public AppManListAppAdapter(Context context, List<AppInfoAM> appInfos, TypeAction typeAction,
                                IDisplayElement iDisplayElement) {
        this.context = context;
        // Each element is rebuilt with new AppInfoAM(appInfoAM), so check flags toggled here are
        // set on objects the caller's list does not hold.
        this.appInfos = new ArrayList<>();
        for (AppInfoAM appInfoAM : appInfos) {
            this.appInfos.add(new AppInfoAM(appInfoAM));
        }
        // Runs before the remaining fields are set, so sortData here must not depend on typeAction
        // or iDisplayElement.
        sortData(TypeSort.DATE);
        this.iDisplayElement = iDisplayElement;
        this.typeAction = typeAction;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no apps left, hide the list and header and show the empty-state text
        if (appInfos.size() == 0) {
            ((View) convertView.getParent()).setVisibility(View.GONE);
            ((View) convertView.getParent().getParent()).findViewById(R.id.text_not_file).setVisibility(View.VISIBLE);
            ((View) convertView.getParent().getParent()).findViewById(R.id.header).setVisibility(View.GONE);
        }
        // A fresh holder is made on every call but is replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_app, null);
            holder.nameApp = convertView.findViewById(R.id.name_app);
            holder.dateInstallApp = convertView.findViewById(R.id.date_install_app);
            holder.totalSizeApp = convertView.findViewById(R.id.total_size_app);
            holder.iconApp = convertView.findViewById(R.id.icon_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checkbox is looked up on each bind, and its listener is replaced, so the listener
        // acts on this call's position and not on the position of the row's earlier use.
        CheckBox checkBox = convertView.findViewById(R.id.check_app);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model flag instead of reading the checkbox. The two stay equal because
                // setChecked below syncs them on every bind.
                appInfos.get(position).setCheck(!appInfos.get(position).isCheck());
            }
        });
        checkBox.setChecked(appInfos.get(position).isCheck());
        holder.nameApp.setText(appInfos.get(position).getNameApp());
        holder.dateInstallApp.setText(dateFormat.format(appInfos.get(position).getDateInstall()));
        holder.dateInstallApp.setVisibility(View.VISIBLE);
        holder.iconApp.setImageDrawable(appInfos.get(position).getIconApp());

        // A missing or zero size leaves the size text blank rather than showing a formatted zero.
        if (appInfos.get(position).getTotalSize() != null && appInfos.get(position).getTotalSize() > 0) {
            holder.totalSizeApp.setText(AppUtils.formatSizeApp(appInfos.get(position).getTotalSize()));
        } else {
            // A recycled row must not keep the previous app's size.
            holder.totalSizeApp.setText("");
        }
        // The DELETE, TRANSFER and BACKUP modes show the single total size. Any other mode
        // switches to the separate cache and data fields instead.
        if (this.typeAction == TypeAction.DELETE || this.typeAction == TypeAction.TRANSFER
                || this.typeAction == TypeAction.BACKUP) {
            holder.totalSizeApp.setVisibility(View.VISIBLE);
        } else {
            holder.totalSizeAppCache.setVisibility(View.VISIBLE);
            holder.totalSizeAppData.setVisibility(View.VISIBLE);
            holder.totalSizeApp.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The adapter is registered before the action starts, so the receiver holds
                    // this instance by the time the action runs.
                    AppInstallingReceiver.setAdapterDelete(AppManListAppAdapter.this);
                    switch (typeAction) {
                        case DELETE:
                            AppUtils.deleteApp(context, appInfos.get(position));
                            break;
                        case BACKUP:
                            // The backup folder is "/clean/backup" under the external storage
                            // root; mkdirs also creates any missing parent folders.
                            File dirBackupApp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/clean/backup");
                            if (!dirBackupApp.exists()) {
                                dirBackupApp.mkdirs();
                            }
                            AppUtils.backupApp(context, appInfos.get(position), dirBackupApp);
                            break;
                        case TRANSFER:
                            AppUtils.transferApp(context, appInfos.get(position).getPackageName());
                            Toast.makeText(context, context.getString(R.string.label_click_button_move), Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    // Any failure in the chosen action is only logged, and the tap has no other
                    // effect.
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
            }
        });
        return convertView;
    }

    public List<AppInfoAM> getAppInfos() {
        return appInfos;
    }

    /**
     * Sorts a copy and then refills the same list instance, so a list obtained earlier from
     * getAppInfos shows the new order.
     */
    public void sortData(TypeSort by) {
        List<AppInfoAM> sortList = new ArrayList<>(appInfos);
        Collections.sort(sortList, new CustomComparator(by));
        if (sortList != null) {
            appInfos.clear();
            appInfos.addAll(sortList);
            notifyDataSetChanged();
        }

    }

    public void deleteItemList(String packageName) {
        // Iterates backwards so removing an entry does not shift the entries still to be checked.
        // Every entry with a matching package is removed, not just the first.
        for (int i = appInfos.size() - 1; i >= 0; i--) {
            if (appInfos.get(i).getPackageName().equals(packageName)) {
                appInfos.remove(i);
            }
        }

        // The same package is also removed from the static list FileManagerActivity.appInfosAM, so
        // that list does not keep the removed app.
        for (int i = FileManagerActivity.appInfosAM.size() - 1; i >= 0; i--) {
            if (FileManagerActivity.appInfosAM.get(i).getPackageName().equals(packageName)) {
                FileManagerActivity.appInfosAM.remove(i);
            }
        }

        // When the list becomes empty, iDisplayElement is called to handle the empty screen;
        // otherwise the rows are refreshed.
        if (appInfos.size() == 0) {
            iDisplayElement.displayElement();
        } else {
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById for these fields.
     */
    public static class ViewHolder {
        TextView nameApp;
        TextView dateInstallApp;
        TextView totalSizeApp;
        ImageView iconApp;
        TextView totalSizeAppCache;
        TextView totalSizeAppData;
    }
}
