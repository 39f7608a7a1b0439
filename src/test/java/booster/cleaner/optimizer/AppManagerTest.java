/*
 * Robolectric tests of the app manager screen and its delete, backup, transfer and install tabs.
 * Each test installs fake apps through TestSupport, opens FileManagerActivity, and waits until its
 * pager is shown. It then finds a tab fragment by class, reads labels from the tab's adapter, and
 * clicks row check boxes and buttons. The test checks the intents that are started, the files that
 * are written, or how the list changes after package broadcasts. setUp clears the static state the
 * app keeps between visits, and tearDown removes the APK and folders the install-tab tests create.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import booster.cleaner.optimizer.activities.FileManagerActivity;
import booster.cleaner.optimizer.activities.MainActivity;
import booster.cleaner.optimizer.fragments.FragmentMFBackupApk;
import booster.cleaner.optimizer.fragments.FragmentMFDeleteApk;
import booster.cleaner.optimizer.fragments.FragmentMFInstallApk;
import booster.cleaner.optimizer.fragments.FragmentMFTransferApk;
import booster.cleaner.optimizer.models.AppInfoAM;
import booster.cleaner.optimizer.models.AppInstall;
import booster.cleaner.optimizer.receivers.AppInstallingReceiver;
import booster.cleaner.optimizer.utils.AppInstallSearch;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private Application application;
    private File apk;
    private boolean madeStorage;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // what the app keeps in static fields between visits starts empty in each test
        FileManagerActivity.appInfosAM = null;
        AppInstallingReceiver.setAdapterDelete(null);
        AppInstallingReceiver.setAdapterInstall(null);
        // Reset because the delete test expects a removal broadcast to set this flag.
        AppInstallingReceiver.setFlagInstallDelete(false);
    }

    /**
     * The expected list orders follow the last two arguments. Install times 3000, 2000 and 1000
     * give Beta, Gamma, Alpha newest first; sizes of 30, 20 and 10 MB give Alpha, Gamma, Beta by
     * size.
     */
    private void installThreeApps() throws Exception {
        TestSupport.installApp("com.example.alpha", "Alpha", 0, 30 * TestSupport.MB, 1000L);
        PackageInfo beta = TestSupport.installApp("com.example.beta", "Beta", 0, 10 * TestSupport.MB, 3000L);
        // Only Beta gets INSTALL_LOCATION_AUTO, which is why the transfer tab is expected to list
        // Beta alone.
        beta.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        PackageInfo gamma = TestSupport.installApp("com.example.gamma", "Gamma", 0, 20 * TestSupport.MB, 2000L);
        File apk = File.createTempFile("gamma", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Gamma's source dir points at a three-byte file, and those bytes are what the backup test
        // expects in the copy.
        gamma.applicationInfo.publicSourceDir = apk.getPath();
    }

    private static FileManagerActivity openAppManager() throws InterruptedException {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // 300 ms is the scan's delay, which theAppsAreReadWhileTheMainThreadIsFree also advances
        // past. The pager turning visible is the sign that the scan has finished.
        TestSupport.run(Duration.ofMillis(300));
        TestSupport.waitUntil(() -> activity.findViewById(R.id.manager_file_pager).getVisibility() == View.VISIBLE);
        TestSupport.run(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Looks the tab up by class rather than by pager position, and fails the test with the tab's
     * name when that tab was never created.
     */
    private static <F extends Fragment> F tab(FileManagerActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.list_app);
    }

    /**
     * Reads labels from the adapter rather than from row views, so it sees the list's full order
     * even for rows that were never laid out.
     */
    private static String[] names(Fragment tab) {
        ListAdapter adapter = list(tab).getAdapter();
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((AppInfoAM) adapter.getItem(i)).getNameApp();
        }
        return names;
    }

    /**
     * Gets a new row view from the adapter and clicks its check box. The check must therefore
     * reach the adapter's data for a later button click to see it.
     */
    private static void check(Fragment tab, int position) {
        ListView list = list(tab);
        list.getAdapter().getView(position, null, list).findViewById(R.id.check_app).performClick();
    }

    @Test
    public void theTabsListTheUserAppsNewestFirstAndSort() throws Exception {
        installThreeApps();
        FileManagerActivity activity = openAppManager();
        FragmentMFDeleteApk delete = tab(activity, FragmentMFDeleteApk.class);
        // Newest first: Beta at 3000, Gamma at 2000, Alpha at 1000.
        assertArrayEquals(new String[]{"Beta", "Gamma", "Alpha"}, names(delete));
        assertArrayEquals(new String[]{"Beta", "Gamma", "Alpha"}, names(tab(activity, FragmentMFBackupApk.class)));
        FragmentMFTransferApk move = tab(activity, FragmentMFTransferApk.class);
        assertArrayEquals(new String[]{"Beta"}, names(move));
        // Position 0 is Beta, so the transfer button is expected to open a screen for
        // package:com.example.beta.
        check(move, 0);
        move.getView().findViewById(R.id.button_transfer_app).performClick();
        assertEquals("package:com.example.beta", shadowOf(application).getNextStartedActivity().getDataString());

        // Largest first: Alpha at 30 MB, Gamma at 20, Beta at 10.
        delete.getView().findViewById(R.id.sort_data_size).performClick();
        assertArrayEquals(new String[]{"Alpha", "Gamma", "Beta"}, names(delete));
        delete.getView().findViewById(R.id.sort_name).performClick();
        assertArrayEquals(new String[]{"Alpha", "Beta", "Gamma"}, names(delete));
    }

    @Test
    public void deleteAsksToUninstallTheCheckedAppsAndARemovalDropsThem() throws Exception {
        installThreeApps();
        FileManagerActivity activity = openAppManager();
        FragmentMFDeleteApk delete = tab(activity, FragmentMFDeleteApk.class);
        // In the Beta, Gamma, Alpha order, positions 0 and 2 are Beta and Alpha, leaving Gamma
        // unchecked.
        check(delete, 0);
        check(delete, 2);
        delete.getView().findViewById(R.id.button_delete_app).performClick();

        // the latest start comes first
        Intent beta = shadowOf(application).getNextStartedActivity();
        Intent alpha = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, alpha.getAction());
        assertEquals("package:com.example.alpha", alpha.getDataString());
        assertEquals("package:com.example.beta", beta.getDataString());
        // No third request, because Gamma was not checked.
        assertNull(shadowOf(application).getNextStartedActivity());

        // Once Beta's removal is broadcast, the tab drops Beta and keeps the order of the rest.
        TestSupport.deliverPackageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        TestSupport.run(Duration.ZERO);
        assertArrayEquals(new String[]{"Gamma", "Alpha"}, names(delete));
        assertTrue(AppInstallingReceiver.isFlagInstallDelete());
    }

    @Test
    public void backupCopiesTheCheckedApk() throws Exception {
        installThreeApps();
        FragmentMFBackupApk backup = tab(openAppManager(), FragmentMFBackupApk.class);
        check(backup, 1);
        backup.getView().findViewById(R.id.button_backup_app).performClick();

        // Position 1 is Gamma, so the copy is named after its label and holds the three bytes its
        // source dir points at.
        File copy = new File(Environment.getExternalStorageDirectory(), "clean/backup/Gamma.apk");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Only the checked app is copied.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "clean/backup").list().length);
    }

    @Test
    public void aLaterVisitRebuildsOnlyAfterAnInstallOrRemoval() throws Exception {
        installThreeApps();
        openAppManager();
        // Delta is installed after the first visit with no broadcast, so the second visit still
        // shows the three apps from the kept list.
        TestSupport.installApp("com.example.delta", "Delta", 0, TestSupport.MB, 4000L);
        assertEquals(3, names(tab(openAppManager(), FragmentMFDeleteApk.class)).length);

        // After the added broadcast, the next visit rebuilds the list, and Delta, at 4000, comes
        // first as the newest.
        TestSupport.deliverPackageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        TestSupport.run(Duration.ZERO);
        assertEquals("Delta", names(tab(openAppManager(), FragmentMFDeleteApk.class))[0]);
    }

    @Test
    @Config(shadows = TestSupport.ShadowNoPackageSizes.class)
    public void whereNoSizeCanBeHadTheTabsStillListTheApps() throws Exception {
        installThreeApps();
        // The order depends on install time, not size, so it matches the order when sizes are
        // available.
        assertArrayEquals(new String[]{"Beta", "Gamma", "Alpha"}, names(tab(openAppManager(), FragmentMFDeleteApk.class)));
    }

    @Test
    public void theAppsAreReadWhileTheMainThreadIsFree() throws Exception {
        installThreeApps();
        // setup alone, without TestSupport.run, so nothing queued on the main looper runs
        // afterwards.
        Robolectric.buildActivity(FileManagerActivity.class).setup();
        // the scan's delay passes, and the main looper runs nothing
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // Polls for up to 300 times 50 ms, 15 s, for the static list to reach three apps. The list
        // can only fill if the scan runs off the main thread.
        for (int i = 0; i < 300 && (FileManagerActivity.appInfosAM == null || FileManagerActivity.appInfosAM.size() < 3); i++) {
            Thread.sleep(50);
        }
        assertNotNull(FileManagerActivity.appInfosAM);
        assertEquals(3, FileManagerActivity.appInfosAM.size());
    }

    @Test
    public void aFolderThatCannotBeListedEndsNoApkSearch() {
        // a folder that is gone lists as null, as one that may not be read does
        AppInstallSearch.listFiles(new File("/storage/cleaner-test-gone"), 1);
    }

    @Test
    public void withNoUserAppTheTabsSaySo() throws Exception {
        // With no fake app installed, the tab shows its empty-state text and hides the list.
        FragmentMFDeleteApk delete = tab(openAppManager(), FragmentMFDeleteApk.class);
        assertEquals(View.VISIBLE, delete.getView().findViewById(R.id.text_not_file).getVisibility());
        assertEquals(View.GONE, list(delete).getVisibility());
    }

    /** Puts the APK of an app that is not installed where the install tab looks, beside three installed apps. */
    private void freshApkBesideThreeApps() throws Exception {
        File storage = new File("/storage/sdcard0");
        // True only when this test created the folder, so tearDown removes just what it made and
        // never a folder that was already there.
        madeStorage = !storage.exists() && storage.mkdirs();
        // The nanoTime suffix keeps the name clear of files left over from earlier runs.
        apk = new File(storage, "cleaner-test-" + System.nanoTime() + ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.fresh";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.fresh";
        archive.applicationInfo.nonLocalizedLabel = "Fresh";
        // Makes the package manager read this APK as com.example.fresh labelled Fresh, a package
        // that is never installed.
        shadowOf(application.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        installThreeApps();
    }

    private static ListView installList(FileManagerActivity activity) throws InterruptedException {
        FragmentMFInstallApk install = tab(activity, FragmentMFInstallApk.class);
        // The install tab's adapter appears only once the APK search has finished, so each poll
        // runs a second of scheduled work before it checks.
        TestSupport.waitUntil(() -> {
            TestSupport.run(Duration.ofSeconds(1));
            return list(install).getAdapter() != null;
        });
        return list(install);
    }

    @After
    public void tearDown() {
        if (apk != null) {
            apk.delete();
            if (madeStorage) {
                // Removes /storage/sdcard0 and then /storage. delete fails quietly on any folder
                // that still holds something.
                apk.getParentFile().delete();
                apk.getParentFile().getParentFile().delete();
            }
        }
    }

    @Test
    public void theInstallTabListsApksOfAppsNotInstalledAndOpensTheInstaller() throws Exception {
        freshApkBesideThreeApps();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.button_manager_file).performClick();
        // Robolectric only records the started intent, so the test checks its target and then
        // builds the screen itself.
        assertEquals(FileManagerActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        ListView list = installList(openAppManager());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fresh", ((AppInstall) list.getAdapter().getItem(0)).getName());

        // Clicking the row is expected to open the installer on the APK file, with the package
        // archive MIME type.
        list.getAdapter().getView(0, null, list).performClick();
        Intent installer = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void anApkOnceInstalledStaysOffTheInstallTab() throws Exception {
        freshApkBesideThreeApps();
        // the home screen's button starts the search for APKs
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.button_manager_file).performClick();
        FileManagerActivity activity = openAppManager();
        ListView list = installList(activity);
        list.getAdapter().getView(0, null, list).performClick();
        // The count is read straight after the broadcast, with no looper run in between.
        TestSupport.deliverPackageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        assertEquals(0, list.getAdapter().getCount());

        ViewPager pager = activity.findViewById(R.id.manager_file_pager);
        // Going to the first tab and back to index 3, the install tab, checks that the installed
        // APK stays off the list when the tab is shown again.
        pager.setCurrentItem(0);
        TestSupport.run(Duration.ZERO);
        pager.setCurrentItem(3);
        TestSupport.run(Duration.ZERO);
        assertEquals(0, list(tab(activity, FragmentMFInstallApk.class)).getAdapter().getCount());
    }
}
