/*
 * Shows the apps returned by AppUtils.getTransferAppInfos in a ListView backed by
 * AppManListAppAdapter, with three sort cards and a transfer button. onCreateView calls initView,
 * which builds the adapter only when that list is non-empty and otherwise shows the empty-state
 * text. Each time the fragment becomes visible, setUserVisibleHint fetches the list again and
 * reconciles the adapter's rows with it. onClick and the reconcile step both do nothing while the
 * adapter is null. TapReason registration lasts from onStart to onStop.
 */
package booster.cleaner.optimizer.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.adapters.AppManListAppAdapter;
import booster.cleaner.optimizer.enumerations.TypeAction;
import booster.cleaner.optimizer.enumerations.TypeSort;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.utils.AppUtils;

import com.tapreason.sdk.TapReason;
import com.tapreason.sdk.TapReasonFragment;

import java.util.List;

public class FragmentMFTransferApk extends Fragment implements View.OnClickListener, IDisplayElement, TapReasonFragment {

    private TextView textNotFileList;
    /**
     * Set once in initView and later read only by the transfer click's emptiness check; the rows
     * that get filtered and transferred come from listAppAdapter.getAppInfos().
     */
    private List<AppInfoAM> appInfos;
    /**
     * Stays null when initView found no apps.
     */
    private AppManListAppAdapter listAppAdapter;
    private ListView listApp;
    private LinearLayout headerSort;
    private CardView sortDataDate;
    private CardView sortDataSize;
    private CardView sortName;

    public static FragmentMFTransferApk newInstance() {
        return new FragmentMFTransferApk();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, layout parameters on the layout's root are not resolved against
        // container.
        View view = inflater.inflate(R.layout.manager_transfer_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        headerSort = view.findViewById(R.id.header);
        textNotFileList = view.findViewById(R.id.text_not_file);
        appInfos = AppUtils.getTransferAppInfos();
        listApp = view.findViewById(R.id.list_app);
        // Null and empty both take the else branch, so the adapter is never created and the sort
        // and transfer clicks later have no effect.
        if (appInfos != null && appInfos.size() > 0) {
            listAppAdapter = new AppManListAppAdapter(getActivity(), appInfos, TypeAction.TRANSFER, this);
            listApp.setAdapter(listAppAdapter);
            textNotFileList.setVisibility(View.GONE);
            listApp.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
            textNotFileList.setVisibility(View.VISIBLE);
            listApp.setVisibility(View.GONE);
        }

        Button buttonTransferApp = view.findViewById(R.id.button_transfer_app);
        // The 10-pixel rounded background is built in code and replaces whatever background the
        // layout gave the button.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(Color.parseColor("#C98A0D"));
        buttonTransferApp.setBackgroundDrawable(drawable);
        buttonTransferApp.setOnClickListener(this);
        sortDataDate = view.findViewById(R.id.sort_data_date);
        sortDataDate.setOnClickListener(this);
        sortDataSize = view.findViewById(R.id.sort_data_size);
        sortDataSize.setOnClickListener(this);
        sortName = view.findViewById(R.id.sort_name);
        sortName.setOnClickListener(this);
    }

    //функция которая будет вызываться когда наш фрагмент становится видимым или же невидимым
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //код должен исполнится только если фрагмент стал видимым
        if (isVisibleToUser && listAppAdapter != null) {
            // Walks backwards so that remove(i) only shifts rows already visited: with rows
            // [A,B,C] and a fresh list [A,C], i=2 keeps C, i=1 removes B, and i=0 keeps A.
            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                boolean checkAppInfo = false;
                // The fresh list is fetched again for every row, so a row is dropped as soon as
                // its package name is missing from the current result.
                for (AppInfoAM appInfoGlobal : AppUtils.getTransferAppInfos()) {
                    if (listAppAdapter.getAppInfos().get(i).getPackageName().equals(appInfoGlobal.getPackageName())) {
                        checkAppInfo = true;
                        // Only a positive fresh size overwrites the row, so a null or zero size in
                        // the fresh list leaves the old value in place.
                        if (appInfoGlobal.getTotalSize() != null && appInfoGlobal.getTotalSize() > 0L) {
                            listAppAdapter.getAppInfos().get(i).setTotalSize(appInfoGlobal.getTotalSize());
                        }
                        // The first matching package name wins, and any later duplicates in the
                        // fresh list are ignored.
                        break;
                    }
                }
                if (!checkAppInfo) {
                    listAppAdapter.getAppInfos().remove(i);
                }
            }

            // When every row was removed, the fragment switches to the empty state but still
            // notifies the adapter below.
            if (listAppAdapter.getAppInfos().size() == 0) {
                // headerSort is the view with id header, and a view's findViewById returns the
                // view itself when its own id matches, so this hides headerSort.
                headerSort.findViewById(R.id.header).setVisibility(View.GONE);
                textNotFileList.setVisibility(View.VISIBLE);
                listApp.setVisibility(View.GONE);
            }
            //обновляем данные в адаптере, чтобы они были видны пользователю
            listAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // With no adapter, no case runs, including the transfer button.
        if (listAppAdapter != null) {
            switch (v.getId()) {
                case R.id.sort_data_date:
                    // Each sort case sets all three cards, so exactly one is highlighted after any
                    // click.
                    sortDataDate.setCardBackgroundColor(getResources().getColor(R.color.color_sort_click));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    sortName.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    listAppAdapter.sortData(TypeSort.DATE);
                    break;
                case R.id.sort_data_size:
                    sortDataDate.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(R.color.color_sort_click));
                    sortName.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    listAppAdapter.sortData(TypeSort.SIZE);
                    break;
                case R.id.sort_name:
                    sortDataDate.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(R.color.color_sort_not_click));
                    sortName.setCardBackgroundColor(getResources().getColor(R.color.color_sort_click));
                    listAppAdapter.sortData(TypeSort.NAME);
                    break;
                case R.id.button_transfer_app:
                    if (appInfos != null && appInfos.size() > 0) {
                        if (listAppAdapter.getAppInfos().size() > 0) {
                            // Runs over the adapter's current, possibly filtered and sorted, rows,
                            // not over appInfos.
                            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                                AppInfoAM appInfo = listAppAdapter.getAppInfos().get(i);
                                // Each checked app gets its own toast and its own transferApp
                                // call, so three checked apps show the message three times.
                                if (appInfo.isCheck()) {
                                    Toast.makeText(getActivity(), getString(R.string.label_click_button_move), Toast.LENGTH_LONG).show();
                                    AppUtils.transferApp(getActivity(), appInfo.getPackageName());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void displayElement() {
        // The same empty state as the else branch in initView, reached through IDisplayElement;
        // initView passes this fragment to the adapter as that interface.
        headerSort.setVisibility(View.GONE);
        listApp.setVisibility(View.GONE);
        textNotFileList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the fragment is registered only while it is
        // started.
        TapReason.registerFragment(this, getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        TapReason.unRegisterFragment(this, getActivity());
    }
}
