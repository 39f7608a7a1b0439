/*
 * Tests the update check and the feedback form against the local server the rule runs. setUp
 * replaces the rule's version 1.0 file with version 99 plus per-language texts, so by default an
 * update is available. Update tests launch MainActivity or send a connectivity broadcast, then
 * watch for a dialog, a notification, or the count of requests to the update path. Feedback tests
 * fill the form, press its send button, and wait for the toast. Success is checked against what
 * the server kept, and failure is forced by stopping the server first.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.MainActivity;
import booster.cleaner.optimizer.dialogs.DialogUtils;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndFeedbackTest {

    /**
     * Requests to this path are counted to tell whether a check ran.
     */
    private static final String UPDATE_PATH = "/cleaner/android_update.json";

    @Rule
    public final StandInServerRule servers = new StandInServerRule();

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Both "en" and "default" are given; the dialog test expects the "en" text to be chosen.
        Files.writeString(servers.updateFile, "{\"version\": 99, \"en\": \"Faster scans\", \"default\": \"Better scans\"}");
    }

    /** Lets the update check's request and answer go through. */
    private void awaitUpdateCheck(long requests) throws InterruptedException {
        // The request count only proves the request arrived. The loop below then gives the answer
        // time to be parsed and handled on the main looper.
        TestSupport.waitUntil(() -> servers.requestsTo(UPDATE_PATH) == requests);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            TestSupport.run(Duration.ZERO);
        }
    }

    @Test
    public void theHomeScreenShowsTheUpdateInTheDevicesLanguage() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        String message = ((TextView) update.findViewById(android.R.id.message)).getText().toString();
        // The numeric version 99 is shown as "99.0".
        assertTrue(message.contains("99.0"));
        assertTrue(message.endsWith("\nFaster scans"));
    }

    @Test
    public void noDialogForAVersionThatIsNotNewer() throws Exception {
        // Equal to the rule's own version, so the answer must not produce a dialog.
        Files.writeString(servers.updateFile, "{\"version\": 1.0, \"default\": \"Same\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitUpdateCheck(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theThirdDeclineStopsTheCheck() throws Exception {
        // Two earlier declines are stored, so the click below is the third.
        SharedPreferencesFile.setCountDialogUpdate(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.run(Duration.ZERO);
        assertFalse(SharedPreferencesFile.getDontShowUpdate());

        Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed wait instead of polling, because the expected outcome is that no second request
        // happens at all.
        Thread.sleep(500);
        assertEquals(1, servers.requestsTo(UPDATE_PATH));
    }

    @Test
    public void aConnectivityChangePostsTheUpdateNotification() throws Exception {
        // A connectivity change alone triggers the check, and the notification appears under id
        // 10.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil(() -> shadowOf(notifications).getNotification(10) != null);
        Notification notification = shadowOf(notifications).getNotification(10);
        assertEquals(application.getString(R.string.newVersion) + " 99.0 " + application.getString(R.string.available),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    private static AlertDialog filledFeedbackForm(MainActivity activity) {
        DialogUtils.feedbackDialog(activity);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.name)).setText("Ann");
        ((EditText) feedback.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) feedback.findViewById(R.id.message)).setText("Works well");
        // In this form the send action sits on the negative button.
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return feedback;
    }

    @Test
    public void feedbackIsSentAndKeptByTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog feedback = filledFeedbackForm(activity);
        TestSupport.waitUntil(() -> activity.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, servers.server.getMessages().size());
        Map<String, String> kept = servers.server.getMessages().get(0);
        // The server keeps the name with the "[Cleaner] " prefix added before it.
        assertEquals("[Cleaner] Ann", kept.get("name"));
        assertEquals("ann@example.com", kept.get("email"));
        assertEquals("Works well", kept.get("message"));
        // A successful send clears the message field.
        assertEquals("", ((EditText) feedback.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void feedbackWithTheServerDownSaysItWasNotSent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopping the server before sending makes the request fail.
        servers.server.stop();
        AlertDialog feedback = filledFeedbackForm(activity);
        TestSupport.waitUntil(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the message is kept, so it can be sent again.
        assertEquals("Works well", ((EditText) feedback.findViewById(R.id.message)).getText().toString());
    }
}
