/*
 * Shows an install tab for the app entries in a static list that other code fills through setList.
 * While that list is being filled, a looping animation plays. A Handler polls the static flag
 * stateFind once a second, and when it reads 2, initView swaps the animation for the list or the
 * no-files text. The install button passes the adapter to AppInstallingReceiver and starts
 * installation of each checked entry.
 */
package booster.cleaner.optimizer.fragments;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.adapters.ListInstallAppAdapter;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.models.AppInstall;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppUtils;

import com.tapreason.sdk.TapReason;
import com.tapreason.sdk.TapReasonFragment;

import java.util.ArrayList;
import java.util.List;

public  class FragmentMFInstallApk extends Fragment implements View.OnClickListener, IDisplayElement, TapReasonFragment {
	/**
	 * One list shared across all instances; setList replaces its contents but never the list
	 * object itself.
	 */
	private static List<AppInstall> appInstallList = new ArrayList<>();
	
	private ListInstallAppAdapter listInstallAppAdapter;
	private TextView textNotFileList;
	private ListView listApp;
	private View view;
	
	private ImageView loadingAppManager;
	private AnimationDrawable animationDrawable;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Polled by the runnable: the value 2 triggers initView, which resets it to 0.
	 */
	public static int stateFind = 0;
	
	
	public static List<AppInstall> getAppInstallList() {
		return appInstallList;
	}
	
	public static FragmentMFInstallApk newInstance() {
		return new FragmentMFInstallApk();
	}
	
	/**
	 * Clears and refills the same list, so an adapter already holding it sees the new contents.
	 */
	public static void setList(List<AppInstall> list) {
		FragmentMFInstallApk.appInstallList.clear();
		FragmentMFInstallApk.appInstallList.addAll(list);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler.removeCallbacks(null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.manager_install_layout, null);
		loadingAppManager = view.findViewById(R.id.loading_apps_manager);
		loadingAppManager.setVisibility(View.VISIBLE);
		loadingAppManager.setBackgroundResource(R.drawable.animation_loading_splash);
		animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
		animationDrawable.start();
		
		handler = new Handler();
		// Checks stateFind each second and re-posts itself until stateFind reads 2. For example,
		// if stateFind becomes 2 at 3.5 s, the checks at 1, 2 and 3 s re-post and the check at 4 s
		// runs initView.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (stateFind == 2) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initView();
						}
					});
					
				} else {
					handler.postDelayed(runnable, 1000);
				}
			}
		};
		handler.postDelayed(runnable, 1000);
		return view;
	}
	
	/**
	 * Does nothing before onCreateView has set view. Each call builds a new adapter over the
	 * shared list.
	 */
	private void initView() {
		if (view != null) {
			// The reset to 0 means a later 2 is needed before the poll can trigger initView again.
			stateFind = 0;
			textNotFileList = view.findViewById(R.id.text_not_file);
			loadingAppManager.setVisibility(View.GONE);
			animationDrawable.stop();
			listApp = view.findViewById(R.id.list_app);
			listApp.setVisibility(View.VISIBLE);
			if (appInstallList != null && appInstallList.size() > 0) {
				
				listInstallAppAdapter = new ListInstallAppAdapter(getActivity(), appInstallList, this);
				listApp.setAdapter(listInstallAppAdapter);
				listApp.setVisibility(View.VISIBLE);
				textNotFileList.setVisibility(View.GONE);
			} else {
				listApp.setVisibility(View.GONE);
				textNotFileList.setVisibility(View.VISIBLE);
			}
			Button buttonInstallApp = view.findViewById(R.id.button_install_app);
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(10);
			shape.setColor(Color.parseColor("#288723"));
			buttonInstallApp.setBackgroundDrawable(shape);
			buttonInstallApp.setOnClickListener(this);
			buttonInstallApp.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && appInstallList != null && appInstallList.size() != 0) {
			initView();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_install_app:
				// Does nothing until initView has built an adapter over a non-empty list.
				if (listInstallAppAdapter != null && listInstallAppAdapter.getAppsInstall().size() > 0) {
					// The receiver gets the adapter before any install starts.
					AppInstallingReceiver.setAdapterInstall(listInstallAppAdapter);
					// Runs from the last entry to the first and installs only the checked ones.
					for (int i = listInstallAppAdapter.getAppsInstall().size() - 1; i >= 0; i--) {
						if (listInstallAppAdapter.getAppsInstall().get(i).isCheckApp()){
							AppUtils.installApp(getActivity(), listInstallAppAdapter.getAppsInstall().get(i));
						}
					}
				}
				break;
			default:
		}
		
	}
	
	@Override
	public void onStop() {
		// Stops the animation while the fragment is not started; onResume may start it again.
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		super.onStop();
		TapReason.unRegisterFragment(this, getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the loading animation unless stateFind reads 2.
		if (stateFind != 2) {
			animationDrawable.start();
		}
	}
	
	@Override
	public void displayElement() {
		listApp.setVisibility(View.GONE);
		textNotFileList.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TapReason.registerFragment(this, getActivity());
	}
}
