/*
 * Runs the junk-clean screen under Robolectric against three installed apps, Alpha, Beta and
 * Gamma, whose cache sizes are 30 MB, 12 MB and 0. Each test builds ClearingCacheActivity and
 * waits until the scan reveals the footer. It then ticks or unticks rows and header boxes and
 * presses clear. It checks the total text, which rows hide, the countdown and the app wall that
 * follows. Other tests cover the app-details round trip and the rating dialogs that some clear
 * counts raise. Rows are found by their label, and TestSupport.run moves the looper clock through
 * delayed work.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.ClearingCacheActivity;
import booster.cleaner.optimizer.appwall.AppWallActivity;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The third arguments, 30 MB and 12 MB, add up to the 42.0 MB total the scan is expected
        // to show. Gamma's 0 leaves it without a row, so the list holds two.
        TestSupport.installApp("com.example.alpha", "Alpha", 30 * TestSupport.MB, TestSupport.MB, 1000L);
        TestSupport.installApp("com.example.beta", "Beta", 12 * TestSupport.MB, TestSupport.MB, 2000L);
        TestSupport.installApp("com.example.gamma", "Gamma", 0, TestSupport.MB, 3000L);
    }

    private static ClearingCacheActivity scanned() throws InterruptedException {
        // Builds a fresh controller here. Tests that later pause and resume the activity pass
        // their own controller instead.
        return scanned(Robolectric.buildActivity(ClearingCacheActivity.class));
    }

    private static ClearingCacheActivity scanned(ActivityController<ClearingCacheActivity> controller) throws InterruptedException {
        ClearingCacheActivity activity = controller.setup().get();
        // Tests read rows and totals only after the footer is visible, which is taken as the end
        // of the scan.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.footer_layout_navigation).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(ClearingCacheActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(ClearingCacheActivity activity, String name) {
        LinearLayout list = activity.findViewById(R.id.list_app);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on their label, not their position, since the tests never check row
            // order.
            if (((TextView) row.findViewById(R.id.name_app)).getText().toString().equals(name)) {
                return row;
            }
        }
        // A missing label fails the test at once instead of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void scanListsTheAppsWithCacheAndCleanCountsDown() throws InterruptedException {
        ClearingCacheActivity activity = scanned();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.list_app)).getChildCount());
        assertEquals("42.0 MB", text(activity, R.id.total_size_cache_device));
        assertEquals(0xFF288723, ((ColorDrawable) activity.findViewById(R.id.appBar).getBackground()).getColor());

        CheckBox beta = row(activity, "Beta").findViewById(R.id.check_app);
        // Unticking Beta takes its 12 MB off, so 42 − 12 = 30 MB, and both header boxes clear.
        beta.performClick();
        assertEquals("30.0 MB", text(activity, R.id.total_size_cache_device));
        assertFalse(((CheckBox) activity.findViewById(R.id.global_check_system)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.unnecessary_check)).isChecked());
        // Ticking Beta again brings the total back to 42.0 MB and checks the unnecessary box
        // again.
        beta.performClick();
        assertEquals("42.0 MB", text(activity, R.id.total_size_cache_device));
        assertTrue(((CheckBox) activity.findViewById(R.id.unnecessary_check)).isChecked());

        activity.findViewById(R.id.clear_junk).performClick();
        // Right after the press the label shows the full amount and then counts down. After 2
        // seconds it still ends in MB, and after 3 more it reads all clear.
        assertEquals("42.0 MB", text(activity, R.id.label_all_is_clear));
        TestSupport.run(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.label_all_is_clear).endsWith(" MB"));
        TestSupport.run(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.label_all_is_clear), text(activity, R.id.label_all_is_clear));
        // Once finished, the screen has opened the app wall and saved the clean offer type with
        // the 42.0 MB cleaned.
        assertTrue(activity.isFinishing());
        assertEquals(AppWallActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertEquals("clean_offerwall", SharedPreferencesFile.getTypeOfferWall());
        assertEquals("42.0 MB", SharedPreferencesFile.getValueOfferWall());

        // within the hour the screen opens clean, without a scan
        ClearingCacheActivity again = Robolectric.buildActivity(ClearingCacheActivity.class).setup().get();
        TestSupport.run(Duration.ofSeconds(2));
        // The second screen shows all clear, with no rows and the header hidden.
        assertEquals(activity.getString(R.string.label_all_is_clear), text(again, R.id.label_all_is_clear));
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.list_app)).getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.header).getVisibility());
    }

    @Test
    @Config(shadows = TestSupport.ShadowNoPackageSizes.class)
    public void whereNoSizeCanBeHadTheScanStillEnds() throws InterruptedException {
        ClearingCacheActivity activity = Robolectric.buildActivity(ClearingCacheActivity.class).setup().get();
        TestSupport.waitUntil(() -> text(activity, R.id.label_all_is_clear).equals(activity.getString(R.string.label_all_is_clear)));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.list_app)).getChildCount());
    }

    @Test
    public void theHeaderBoxUnchecksEveryRowAndNothingIsCleared() throws InterruptedException {
        ClearingCacheActivity activity = scanned();
        activity.findViewById(R.id.global_check_system).performClick();
        // With every row unticked the total is zero, shown as "0.0 B".
        assertEquals("0.0 B", text(activity, R.id.total_size_cache_device));
        assertFalse(((CheckBox) row(activity, "Alpha").findViewById(R.id.check_app)).isChecked());

        activity.findViewById(R.id.clear_junk).performClick();
        // A clear with nothing ticked is expected to start no clearing and to leave the footer in
        // place.
        assertFalse(SharedPreferencesFile.isClearingCache());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_layout_navigation).getVisibility());
    }

    @Test
    public void afterTheHeaderBoxOnlyTheRowTickedAgainIsCleared() throws InterruptedException {
        ClearingCacheActivity activity = scanned();
        // The header box unticks every row. Then only Alpha is ticked again, which gives its 30
        // MB.
        activity.findViewById(R.id.unnecessary_check).performClick();
        row(activity, "Alpha").findViewById(R.id.check_app).performClick();
        assertEquals("30.0 MB", text(activity, R.id.total_size_cache_device));

        activity.findViewById(R.id.clear_junk).performClick();
        // Only the ticked row hides after clear.
        assertEquals(View.GONE, row(activity, "Alpha").getVisibility());
        assertEquals(View.VISIBLE, row(activity, "Beta").getVisibility());
    }

    @Test
    public void anAppEmptiedInItsDetailsIsNotTakenOffAgainOnClear() throws InterruptedException {
        // Delta's 5 MB brings the scanned total to 47 MB.
        TestSupport.installApp("com.example.delta", "Delta", 5 * TestSupport.MB, TestSupport.MB, 4000L);
        ActivityController<ClearingCacheActivity> controller = Robolectric.buildActivity(ClearingCacheActivity.class);
        ClearingCacheActivity activity = scanned(controller);
        row(activity, "Beta").performClick();
        // Beta's cache drops to 0 while its details are open. Pausing and resuming makes the
        // screen read the sizes again.
        TestSupport.installApp("com.example.beta", "Beta", 0, TestSupport.MB, 2000L);
        controller.pause().resume();
        TestSupport.run(Duration.ZERO);
        // 47 − 12 = 35 MB once Beta's row is gone.
        assertEquals("35.0 MB", text(activity, R.id.total_size_cache_device));

        row(activity, "Delta").findViewById(R.id.check_app).performClick();
        activity.findViewById(R.id.clear_junk).performClick();
        // With Delta unticked, clear takes off Alpha's 30 MB, so 35 − 30 = 5 MB. The figure would
        // come out lower if Beta's 12 MB were taken off a second time.
        assertEquals("5.0 MB", text(activity, R.id.total_size_cache_device));
    }

    @Test
    public void aRowOpensTheAppDetailsAndAnEmptiedCacheTakesItAway() throws InterruptedException {
        ActivityController<ClearingCacheActivity> controller = Robolectric.buildActivity(ClearingCacheActivity.class);
        ClearingCacheActivity activity = scanned(controller);
        View alpha = row(activity, "Alpha");
        alpha.performClick();
        Intent details = shadowOf(application).getNextStartedActivity();
        // The row opens the system app-details screen for its own package, addressed by a package:
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.alpha", details.getDataString());

        // Alpha's cache of 0 is read again on resume. This hides Alpha's row and leaves Beta's 12
        // MB.
        TestSupport.installApp("com.example.alpha", "Alpha", 0, TestSupport.MB, 1000L);
        controller.pause().resume();
        TestSupport.run(Duration.ZERO);
        assertEquals(View.GONE, alpha.getVisibility());
        assertEquals("12.0 MB", text(activity, R.id.total_size_cache_device));
    }

    @Test
    public void theThirdCleanAsksForALikeAndNoLeadsToACheckedFeedbackForm() throws InterruptedException {
        // Sets the stored clear count so that this clear raises the like dialog.
        SharedPreferencesFile.setCountRateUs(3);
        ClearingCacheActivity activity = scanned();
        activity.findViewById(R.id.clear_junk).performClick();
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(like.isShowing());

        // The negative button answers no. It sets the rate flag and opens the feedback form.
        like.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(Duration.ZERO);
        assertTrue(SharedPreferencesFile.getRateUsFlag());
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // Sending the empty form is refused with the name prompt as a toast, and the form stays
        // open for a second try.
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(Duration.ZERO);
        assertEquals(activity.getString(R.string.check_name), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.name)).setText("Ann");
        ((EditText) feedback.findViewById(R.id.email)).setText("not an email");
        // With a name but a malformed email, the toast switches to the email prompt.
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(Duration.ZERO);
        assertEquals(activity.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesLeadsToTheRateDialogAndTheStore() throws InterruptedException {
        // A stored count of 6 also makes the clear raise the like dialog.
        SharedPreferencesFile.setCountRateUs(6);
        ClearingCacheActivity activity = scanned();
        activity.findViewById(R.id.clear_junk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(Duration.ZERO);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(Duration.ZERO);
        assertEquals("market://details?id=booster.cleaner.optimizer", shadowOf(application).getNextStartedActivity().getDataString());
        // The count moves from 6 to 7 on this clear.
        assertEquals(7, SharedPreferencesFile.getCountRateUs());
    }
}
