/*
 * Supplies four pager tabs, in order delete, move, backup and install, each built by its
 * fragment's newInstance. The titles come from string resources when the adapter is constructed.
 * They are stored in a static array whose indexes match the cases in getItem.
 */
package booster.cleaner.optimizer.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.fragments.FragmentMFBackupApk;
import booster.cleaner.optimizer.fragments.FragmentMFDeleteApk;
import booster.cleaner.optimizer.fragments.FragmentMFInstallApk;
import booster.cleaner.optimizer.fragments.FragmentMFTransferApk;

public class ManagerFilePagerAdapter extends FragmentPagerAdapter {
    private final static int PAGE_COUNT = 4;
    /**
     * The array is static and rewritten on each construction, so every instance returns the titles
     * from the latest context.
     */
    private static String[] TITLE_FRAGMENTS;

    public ManagerFilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        TITLE_FRAGMENTS = new String[]{context.getString(R.string.title_delete), context.getString(R.string.title_move),
                context.getString(R.string.title_backup), context.getString(R.string.title_install)};
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 matches no case and returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FragmentMFDeleteApk.newInstance();
                break;
            case 1:
                fragment = FragmentMFTransferApk.newInstance();
                break;
            case 2:
                fragment = FragmentMFBackupApk.newInstance();
                break;
            case 3:
                fragment = FragmentMFInstallApk.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index lines up with getItem, for example position 2 gives the backup title and
        // FragmentMFBackupApk.
        return TITLE_FRAGMENTS[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
