/*
 * Shows a delete tab over the same shared app list, FileManagerActivity.appInfosAM, that the
 * backup tab uses, with matching sort cards. initView creates an adapter in DELETE mode only for a
 * non-empty list. setUserVisibleHint prunes and refreshes entries whenever the tab is shown. The
 * delete button hands the adapter to AppInstallingReceiver and then starts deletion of every
 * checked app through AppUtils.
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

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.FileManagerActivity;
import booster.cleaner.optimizer.adapters.AppManListAppAdapter;
import booster.cleaner.optimizer.enumerations.TypeAction;
import booster.cleaner.optimizer.enumerations.TypeSort;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppUtils;

import com.tapreason.sdk.TapReason;
import com.tapreason.sdk.TapReasonFragment;

import java.util.List;

public class FragmentMFDeleteApk extends Fragment implements View.OnClickListener, IDisplayElement, TapReasonFragment {
	
	/**
	 * Null when the list was null or empty at creation; every click and visibility refresh then
	 * does nothing.
	 */
	private AppManListAppAdapter listAppAdapter;
	private List<AppInfoAM> appInfos;
	private LinearLayout headerSort;
	private ListView listApp;
	private TextView textNotFileList;
	private CardView sortDataDate;
	private CardView sortDataSize;
	private CardView sortName;
	
	/**
	 * Takes no arguments, because the list is read from the activity's static field.
	 */
	public static FragmentMFDeleteApk newInstance() {
		return new FragmentMFDeleteApk();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_delete_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		headerSort = view.findViewById(R.id.header);
		textNotFileList = view.findViewById(R.id.text_not_file);
		appInfos = FileManagerActivity.appInfosAM;
		listApp = view.findViewById(R.id.list_app);
		
		// On a null or empty list, the list view and the sort header are hidden and only the
		// no-files text shows.
		if (appInfos != null && appInfos.size() > 0) {
			listAppAdapter = new AppManListAppAdapter(getActivity(), appInfos, TypeAction.DELETE, this);
			listApp.setAdapter(listAppAdapter);
			textNotFileList.setVisibility(View.GONE);
			listApp.setVisibility(View.VISIBLE);
		} else {
			textNotFileList.setVisibility(View.VISIBLE);
			listApp.setVisibility(View.GONE);
			headerSort.setVisibility(View.GONE);
		}
		
		Button buttonDeleteApp = view.findViewById(R.id.button_delete_app);
		// The button background is a flat color with 10-pixel corners, set in code.
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(10);
		shape.setColor(Color.parseColor("#9E2F26"));
		buttonDeleteApp.setBackgroundDrawable(shape);
		buttonDeleteApp.setOnClickListener(this);
		
		sortDataDate = view.findViewById(R.id.sort_data_date);
		sortDataDate.setOnClickListener(this);
		sortDataSize = view.findViewById(R.id.sort_data_size);
		sortDataSize.setOnClickListener(this);
		sortName = view.findViewById(R.id.sort_name);
		sortName.setOnClickListener(this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (listAppAdapter != null) {
				// Iterates backwards so that remove(i) cannot shift entries that have not yet been
				// checked. For example, with entries [x, y] and shared [y], y is kept first and
				// then x is removed.
				for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
					boolean checkAppInfo = false;
					for (AppInfoAM appInfoGlobal : FileManagerActivity.appInfosAM) {
						if (listAppAdapter.getAppInfos().get(i).getPackageName().equals(appInfoGlobal.getPackageName())) {
							checkAppInfo = true;
							if (appInfoGlobal.getTotalSize() != null && appInfoGlobal.getTotalSize() > 0) {
								listAppAdapter.getAppInfos().get(i).setTotalSize(appInfoGlobal.getTotalSize());
							}
							break;
						}
					}
					if (!checkAppInfo) {
						listAppAdapter.getAppInfos().remove(i);
					}
				}
				// An emptied list switches to the no-files text; nothing here makes the list
				// visible again.
				if (listAppAdapter.getAppInfos().size() == 0) {
					headerSort.findViewById(R.id.header).setVisibility(View.GONE);
					textNotFileList.setVisibility(View.VISIBLE);
					listApp.setVisibility(View.GONE);
				}
				listAppAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (listAppAdapter != null) {
			switch (v.getId()) {
				// Sort cards highlight the chosen key, reset the other two and delegate ordering
				// to the adapter.
				case R.id.sort_data_date:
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
				case R.id.button_delete_app:
					if (appInfos != null && appInfos.size() > 0 && listAppAdapter.getAppInfos().size() > 0) {
						// The adapter is handed to the receiver before any deletion starts, so it
						// is already set by the time the receiver can run.
						AppInstallingReceiver.setAdapterDelete(listAppAdapter);
						// Goes from the last index down, so if an entry is removed during the
						// loop, the indices still to visit stay valid.
						for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
							AppInfoAM appInfo = listAppAdapter.getAppInfos().get(i);
							if (appInfo.isCheck()) {
								AppUtils.deleteApp(getActivity(), appInfo);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void displayElement() {
		listApp.setVisibility(View.GONE);
		headerSort.setVisibility(View.GONE);
		textNotFileList.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TapReason.registerFragment(this, getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		TapReason.unRegisterFragment(this, getActivity());
	}
}
