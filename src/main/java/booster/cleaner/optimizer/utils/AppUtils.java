/*
 * Static helpers for the cleaner screens: random numbers and times, listing launchable non-system
 * apps with their sizes, freeing cache through hidden PackageManager methods called by reflection,
 * size formatting, file copy and delete, and intents that open settings, uninstall or install.
 * getInstalledApps fills the static appInfos list as size answers arrive and calls the IAppInfo
 * callback once every answer is in; getAppInfos returns that same list. The Random and the scan
 * counters are static and shared by all callers.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.CachePackageDataObserver;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.FileManagerActivity;
import booster.cleaner.optimizer.interfaces.IAppInfo;
import booster.cleaner.optimizer.models.AppInfo;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.models.AppInstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AppUtils {
	
	private static final long MS_IN_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Spans in milliseconds for getRandomTime: each CONT value is the width of the random window
	 * and each LEFT value is its offset past the next midnight, counted in UTC days.
	 */
	private static final long CONT_TIME_ONE = 1000 * 60 * 60 * 6;
	private static final long LEFT_TIME_ONE = 1000 * 60 * 60 * 8;
	private static final long CONT_TIME_TWO = 1000 * 60 * 60 * 7;
	private static final long LEFT_TIME_TWO = 1000 * 60 * 60 * 15;
	/**
	 * Passed to freeStorageAndNotify in clearCache as the amount of storage to free.
	 */
	private static final long CACHE_APP = Long.MAX_VALUE;
	
	private static CachePackageDataObserver mClearCacheObserver;
	private static List<AppInfo> appInfos = new ArrayList<AppInfo>();
	private static int getCurrentCountData = 0;
	private static int countNotSystemPackage = 0;
	private static int finalI = 0;


	private static Random random = null;
	
	/**
	 * Gives a value in [0, size); size must be positive, as zero throws ArithmeticException. For
	 * example temp 17 with size 5 gives 2.
	 */
	public static int getRandomNumber(int size){
		if (random == null){
			random = new Random();
		}
			
		int temp = random.nextInt();
		if (temp < 0)
			temp = -temp;
		return temp % size;

	}
	
	/**
	 * The next midnight is ((now / MS_IN_DAY) + 1) * MS_IN_DAY. With the flag set the result falls
	 * in [midnight + 8h, midnight + 14h), otherwise in [midnight + 15h, midnight + 22h). The flag
	 * is read before setDateFlag is called, so the branch follows its state from before this call.
	 */
	public static long getRandomTime() {
		long temp;
		long dayStartTime;
		if (random == null){
			random = new Random();
		}
			
		temp = random.nextLong();
		if (temp < 0)
			temp = -temp;
		if (SharedPreferencesFile.getDateFlag()){
			dayStartTime = ((new Date().getTime() / MS_IN_DAY) + 1) * MS_IN_DAY;
			temp = dayStartTime + (temp % CONT_TIME_ONE) + LEFT_TIME_ONE;
		} else{
			temp = ((new Date().getTime() / MS_IN_DAY) + 1) * MS_IN_DAY + temp %CONT_TIME_TWO + LEFT_TIME_TWO;
		}
		SharedPreferencesFile.setDateFlag();
		
		return temp;
	} 

	
	public static String getRandomTimeBatteryOptimizate(Context context, int procentBattery) {
		if (random == null){
			random = new Random();
		}
		// The arithmetic is integer until the assignment: 50 percent with a factor of 15 gives
		// 50*1440/100 = 720, then 720*15/100 = 108 minutes, so hours is 1 and min works out to 48.
		double temp = procentBattery * 24 * 60 / 100 * (random.nextInt(10) + 10) / 100;
		int hours = (int) temp/60;
		int min = (int)(((int)temp/60 - temp/60 )*60);
		min = min < 0 ? -min: min;
		// The hours part is left out when zero; zero minutes print as "00 ".
		String resultDate =	(hours > 0 ? hours + context.getString(R.string.hours) +" " : "") +  (min > 0? min+ " " : "00 ") +  context.getString(R.string.minutes);
		return resultDate;
	}
	
	// Holds the class lock while it sends the requests, so the callbacks, which take the same lock
	// to count, see the whole loop's counts and fire nextActivity once.
	public static synchronized void getInstalledApps(final Context context, final IAppInfo iAppInfo, final View view) {
		// The list is the same object getAppInfos returns, so references callers already hold are
		// emptied here.
		countNotSystemPackage = 0;
		getCurrentCountData = 0;
		appInfos.clear(); 
		finalI = 0;
		
		
		try {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			for (int i = 0; i < packs.size(); i++) {
				// finalI reaches packs.size()-1 only once the loop has reached the last entry, so
				// a callback can't call nextActivity while more requests may still be sent.
				finalI = i;
				ResolveInfo p = packs.get(i);
				final String packageName = p.activityInfo.applicationInfo.packageName; 
			    if (!isSystemPackage(p)){
			    	countNotSystemPackage++;
				    final AppInfo appInfo = new AppInfo();
				    appInfo.setIcon(p.activityInfo.loadIcon(context.getPackageManager()));
				    PackageManager pm = context.getPackageManager();
					ApplicationInfo applicationInformation = pm.getApplicationInfo(packageName, 0);
					final String title = (String) ((applicationInformation != null) ? pm.getApplicationLabel(applicationInformation): "");
					appInfo.setNameApp(title);
				    // getPackageSizeInfo is a hidden method reached by reflection; its result
				    // arrives later through the observer, not as a return value.
				    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				    getPackageSizeInfo.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
				        @Override
				        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
				        	appInfo.setPackageStats(pStats);
							// The app's own package is counted but neither listed nor reported as
							// progress.
							if(!packageName.equals("booster.cleaner.optimizer")){
								synchronized (AppUtils.class) {
									appInfos.add(appInfo);
								}
								try {
									// Each listed app delays its callback by one second before the
									// progress update, outside the lock.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
									iAppInfo.updateProgress((pStats.cacheSize + pStats.externalCacheSize));
								
							}
							synchronized (AppUtils.class) {
								getCurrentCountData++;
								// For example, with 3 non-system apps among 10 launchers this
								// fires on the third answer, once the loop has reached index 9.
								if(countNotSystemPackage == getCurrentCountData && finalI == packs.size()-1){
									if (iAppInfo != null){
										iAppInfo.nextActivity();
									}
								}
							}
				        }
				    });
				   }
			    
			}
		} catch (Exception e) {
			Log.e("exception_cleaner", Log.getStackTraceString(e));
			countNotSystemPackage = 0;
			getCurrentCountData = 0;
			// The counts can no longer meet, so the scan ends here with what has come so far.
			iAppInfo.nextActivity();
		}
		// Runs when the answers already came in while this method held the lock; with no
		// non-system launcher apps neither this check nor any callback calls nextActivity.
		if (countNotSystemPackage == getCurrentCountData && countNotSystemPackage > 0 && getCurrentCountData > 0) {
			iAppInfo.nextActivity();
		}
	}
	
	public static List<AppInfo> getAppInfos() {
		return appInfos;
	}
	
	/**
	 * Returns a new list of apps whose install location is not -1; it is empty when the activity's
	 * list is null.
	 */
	public static List<AppInfoAM> getTransferAppInfos(){
		List<AppInfoAM> transferApp = new ArrayList<AppInfoAM>();
		if(FileManagerActivity.appInfosAM != null){
			for(AppInfoAM appInfo: FileManagerActivity.appInfosAM){
				if(appInfo.getInstallLocation() != -1){
					transferApp.add(appInfo);
				}
			}	
		}
		
		return transferApp;
	}
	
	public static boolean isSystemPackage(ResolveInfo ri) {
		return (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * The observer is made once and reused; NoSuchMethodException comes back to the caller when
	 * the hidden method isn't present. The call takes no package name, so it isn't limited to one
	 * app.
	 */
	public static void clearCache(PackageManager mPM) throws Exception{
		if (mClearCacheObserver == null) {
			mClearCacheObserver = new CachePackageDataObserver();
		}
		Method freeStorageAndNotify = mPM.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
		freeStorageAndNotify.invoke(mPM, CACHE_APP, mClearCacheObserver);
	}

	
	/**
	 * 1536 is divided once to 1.5, then 1.5/1024 <= 1 stops the loop, giving "1.5 KB"; exactly
	 * 1024 stops at once and gives "1,024.0 B". Separators follow the default locale.
	 */
	public static String formatSizeApp(long bytes) {
		String[] nameType = new String[] { " B", " KB", " MB", " GB", " TB" };
		double normalBytes = bytes;
		int i = 0;
		while (normalBytes > 1) {
			if ((normalBytes / 1024) <= 1) {
				break;
			}
			normalBytes = normalBytes / 1024;
			i++;

		}
		return String.format("%1$,.1f", normalBytes) + nameType[i];
	}

	/**
	 * Opens the system details screen for the package; NEW_TASK lets a non-activity context start
	 * it.
	 */
	public static void transferApp(Context context, String packager) {
		Uri packageUri = Uri.parse("package:" + packager);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(packageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Deletes depth first and returns false at the first child that fails, leaving the rest in
	 * place; a plain file is deleted directly and null gives false.
	 */
	public synchronized static boolean deleteDir(File dir) throws Exception {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}

	/**
	 * Only NameNotFoundException counts as not installed.
	 */
	public static boolean appInstalledOrNot(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream; neither stream is closed here, so the caller owns
	 * both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	public static void deleteApp(Context context, AppInfoAM appInfo) {
		Uri packageUri = Uri.parse("package:"+appInfo.getPackageName());    
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);    
        context.startActivity(uninstallIntent);  
	}
	
	/**
	 * Copies the package's APK to backupDir/<app name>.apk; both streams are closed by the try
	 * block, and nothing happens when the source file is missing.
	 */
	public static void backupApp(Context context, AppInfoAM appInfo, File backupDir) throws IOException{
        File selectedImage = new File(appInfo.getPublicSourceDir());
        if(selectedImage.exists()){
        	
        	try (InputStream in = new FileInputStream(selectedImage);
        			OutputStream out = new FileOutputStream(backupDir + "/" + appInfo.getNameApp() + ".apk")) {
        		copyFile(in, out);
        		Toast.makeText(context, context.getString(R.string.label_backup_made_successfully), Toast.LENGTH_LONG).show();
        		out.flush();
        	}
        }
	}
	
	/**
	 * The package context locates that app's external cache directory, which is deleted before
	 * clearCache runs.
	 */
	public static void deleteCache(Context context, AppInfo appInfo) throws Exception{
		Context mContext = context.createPackageContext(appInfo.getPackageStats().packageName, Context.CONTEXT_IGNORE_SECURITY);
    	PackageManager packageManager = mContext.getPackageManager();
		deleteDir(mContext.getExternalCacheDir());
		clearCache(packageManager);
	}
	
	public static void installApp(Context context, AppInstall appInstall) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(appInstall.getFileInstall()), "application/vnd.android.package-archive");
		context.startActivity(intent); 
	}
	
	/**
	 * Returns null when the archive can't be parsed.
	 */
	public static ApplicationInfo receiptInfoFile(Context context, String absoluteNameFile) {
		  ApplicationInfo appInfo = null; 
		    PackageManager pm = context.getPackageManager();  
		    PackageInfo packageInfo = pm.getPackageArchiveInfo(absoluteNameFile,PackageManager.GET_ACTIVITIES);  
		    if (packageInfo != null) { 
		        appInfo = packageInfo.applicationInfo; 

		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		            // Point the info at the archive so icon and label can be loaded from it
		            appInfo.sourceDir = absoluteNameFile; 
		            appInfo.publicSourceDir = absoluteNameFile; 
		        } 
		    } 
		    return appInfo;

		} 
	
	/**
	 * A missing total counts as 1 byte, so such apps sort with the smallest.
	 */
	public static long getTotalSizeApp(AppInfoAM o){
		return o.getTotalSize() == null? 1 : o.getTotalSize();
	}
}
