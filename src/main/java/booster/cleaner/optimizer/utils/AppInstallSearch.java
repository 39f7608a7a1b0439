/*
 * Finds APK files under /storage/sdcard0 and /storage/sdcard1 on one background thread and fills
 * FragmentMFInstallApk's list with those whose package isn't installed. execute submits load to a
 * single-thread executor; load runs loadFiles and then cancel, which sets the static isFinished
 * flag. FragmentMFInstallApk.stateFind is 1 while searching and 2 when done. The found-file list
 * and the flag are static, so every instance shares them, and each new instance resets isFinished
 * to false.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import booster.cleaner.optimizer.fragments.FragmentMFInstallApk;
import booster.cleaner.optimizer.models.AppInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AppInstallSearch {

	private Future longRunningTaskFuture;
	private final ExecutorService threadPoolExecutor;
	private final Runnable longRunningTask;
	private Context context;
	private static final String[] EXTENSIONS = new String[] {
			"apk" 
	};
	/**
	 * Matches of the latest walk; loadFiles clears it before each search.
	 */
	static List<File> files = new ArrayList<File>();

	private static boolean isFinished = true;
	
	public static boolean isFinished(){
		return isFinished;
	}
	
	public AppInstallSearch(Context context) {
		this.context = context;
		isFinished = false;
		threadPoolExecutor = Executors.newSingleThreadExecutor();
		longRunningTask = new Runnable() {
			@Override
			public void run() {
				load();
			}
		};
	}

	// Reversed suffixes: files ending in "apk", directories ending in "DIR" are skipped
	static String filter = "kpa";
	static String DIR = "RID";

	/**
	 * deep is 0 for a storage root, so the media folder names are skipped only among its direct
	 * children; the walk stops below depth 30 and looks only at writable entries whose names don't
	 * start with '.'.
	 */
	public static void listFiles(File root, int deep) {
		if (deep == 1) {
			if (root.getName().equals("Android") 
					|| root.getName().contains("Pictures") 
					|| root.getName().contains("media")
					|| root.getName().contains("Music")
					|| root.getName().contains("music")
					|| root.getName().contains("images")
					|| root.getName().contains("Images")
					|| root.getName().contains("Camera")
					|| root.getName().contains("camera")
					|| root.getName().contains("DCIM")) {

				return;
			}
		}
		if (deep > 30)
			return;
		
		File list[] = root.listFiles();
		// A folder that can't be listed gives null and is passed over.
		if (list == null)
			return;
		for (File f : list) {
			if (f.canWrite() && f.getName().charAt(0) != '.') {

				if (!f.isDirectory()) {

					// The name is compared from its end: "app.apk" matches 'k', 'p', 'a', so w
					// reaches 3 and it is kept. The match is case-sensitive, and p > 0 means a
					// file named just "apk" is not taken.
					int p = f.getName().length() - 1;
					int w = 0;
					while (p > 0 && w < 3) {
						if (f.getName().charAt(p) != filter.charAt(w))
							break;
						p--;
						w++;
					}
					
					if (w == 3) {
						files.add(f);
					}
				} else {

					int p = f.getName().length() - 1;
					int w = 0;
					while (p > 0 && w < 3) {
						if (f.getName().charAt(p) != DIR.charAt(w))
							break;
						p--;
						w++;
					}
					
					if (w != 3) {
						listFiles(f, deep + 1);

					}
				}

			}
		}
	}
	
	/**
	 * Interrupts the task if it is still running and marks the search finished; when load calls
	 * it, its own future hasn't completed yet, so this flags the running task as cancelled too.
	 */
	public void cancel() {
		if (longRunningTaskFuture != null) {
			longRunningTaskFuture.cancel(true);
		}		
		isFinished = true;
	}

	public void execute() {
		// The submitted task still runs after shutdown, but a second execute on the same instance
		// is rejected with RejectedExecutionException.
		longRunningTaskFuture = threadPoolExecutor.submit(longRunningTask);
		// The executor's thread ends once the search has run.
		threadPoolExecutor.shutdown();
	}

	protected void load() {
		loadFiles();
		cancel();
	}
	
	/**
	 * Each APK is parsed with getPackageArchiveInfo; unparsable archives (null) and already
	 * installed packages are skipped, and icon and label are loaded from the archive itself.
	 */
	public void loadFiles(){
		files.clear();
		FragmentMFInstallApk.stateFind = 1;
		FragmentMFInstallApk.getAppInstallList().clear();
		File fsdcard0 = new File("/storage/sdcard0");
		
		if (fsdcard0.exists() && fsdcard0.canWrite()) {
			listFiles(fsdcard0, 0);
		}

		File fsdcard1 = new File("/storage/sdcard1");
		
		if (fsdcard1.exists() && fsdcard1.canWrite()) {
			listFiles(fsdcard1, 0);
		}


		for(File f : files){
			PackageInfo packageInfo  = context.getPackageManager().getPackageArchiveInfo(f.getPath(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null){
				if (!AppUtils.appInstalledOrNot(context, packageInfo.packageName)) {
					ApplicationInfo appInfo =  AppUtils.receiptInfoFile(context, f.getPath());
					FragmentMFInstallApk.getAppInstallList().add(new AppInstall(f, false, appInfo.loadIcon(context.getPackageManager()), appInfo.loadLabel(context.getPackageManager()).toString(), appInfo.packageName));
				}
				
			}
		}
		FragmentMFInstallApk.stateFind = 2;
	}
}
