/*
 * Tests the offer wall screen against a local server that the servers rule starts before each test
 * and that serves the offers file setUp writes. Each test opens AppWallActivity, either straight
 * away or through the intent that MainActivity's game icon starts. It then waits for the
 * background load to fill the container, and checks one of four things: the payout order, redirect
 * following, the result card after a clean, or the offline retry. The offers live in a static list
 * shared between screens, so setUp empties that list before anything loads.
 */
package booster.cleaner.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import booster.cleaner.optimizer.activities.MainActivity;
import booster.cleaner.optimizer.appwall.AppWallActivity;
import booster.cleaner.optimizer.appwall.DataUtils;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /**
     * Each offer's package and final store link end in the offer's name, so a test can recognise
     * an offer from the URL that gets started.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";

    @Rule
    public final StandInServerRule servers = new StandInServerRule();

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // the offers are kept in a static list between screens; each test starts with none
        DataUtils.getInstance().setAppwallItemList(new ArrayList<>());
        // The inner link is encoded first and the whole inner URL is then encoded again, so
        // following this link takes two hops through /click before it reaches the store page for
        // "five".
        String twoRedirects = servers.address() + "/click?to=" + URLEncoder.encode(
                servers.address() + "/click?to=" + URLEncoder.encode(STORE + "five", StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        // JUnit runs the rule's before() ahead of @Before methods, so this overwrites the empty
        // list the rule wrote. The payouts are 3, 7 and 5 in that order, so sorting by payout has
        // visible work to do.
        Files.writeString(servers.offersFile, "["
                + offer(3, "three", STORE + "three") + ","
                + offer(7, "seven", STORE + "seven") + ","
                + offer(5, "five", twoRedirects) + "]");
    }

    private static String offer(int payout, String name, String link) {
        // The name goes unescaped into every string field, so it must not contain quotes or
        // backslashes.
        return "{\"payout\": " + payout + ", \"package_name\": \"com.example." + name + "\", \"link\": \"" + link
                + "\", \"icon\": \"\", \"title\": \"" + name + "\", \"description\": \"the " + name + " app\"}";
    }

    private static LinearLayout loadedWall(AppWallActivity activity) throws InterruptedException {
        LinearLayout container = activity.findViewById(R.id.appwall_container);
        // Four children means one header row plus the three offers from setUp. The loop idles the
        // main looper while polling, because the offers arrive from a background thread.
        TestSupport.waitUntil(() -> container.getChildCount() == 4);
        return container;
    }

    private static String title(View offer) {
        return ((TextView) offer.findViewById(R.id.appwall_item_title)).getText().toString();
    }

    @Test
    public void theGameIconShowsTheOffersHighestPayoutFirst() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.icon_game).performClick();
        // MainActivity's click only queues the intent; building the wall from that same intent
        // makes the test use whatever extras the home screen set.
        Intent wall = shadowOf(application).getNextStartedActivity();
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class, wall).setup().get();
        LinearLayout container = loadedWall(activity);

        assertEquals(activity.getString(R.string.label_games_apps), activity.getTitle().toString());
        assertEquals(activity.getString(R.string.description_playes),
                ((TextView) container.getChildAt(0).findViewById(R.id.appwall_item_description)).getText().toString());
        // With payouts 7, 5 and 3, descending order puts seven first, then five, then three.
        assertEquals("seven", title(container.getChildAt(1)));
        assertEquals("five", title(container.getChildAt(2)));
        assertEquals("three", title(container.getChildAt(3)));
        // No clean type was stored, so the result card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.card_result_text).getVisibility());

        container.getChildAt(1).findViewById(R.id.appwall_item_download).performClick();
        // The link for "seven" points straight at the store, so the started intent carries it
        // unchanged without any redirect.
        assertEquals(STORE + "seven", shadowOf(application).getNextStartedActivity().getDataString());
        assertEquals("com.example.seven_", SharedPreferencesFile.getPackageNameInstallOffer());
    }

    @Test
    public void anOfferLinkIsFollowedThroughItsRedirectsToTheStore() throws Exception {
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        // Child 2 is "five", whose link is the double redirect built in setUp.
        loadedWall(activity).getChildAt(2).findViewById(R.id.appwall_item_download).performClick();

        TestSupport.waitUntil(() -> {
            // Each poll also advances simulated time, so delayed main-thread work can run. peek
            // leaves the intent queued for the assertion below.
            TestSupport.run(Duration.ofMillis(100));
            return shadowOf(application).peekNextStartedActivity() != null;
        });
        assertEquals(STORE + "five", shadowOf(application).getNextStartedActivity().getDataString());
        // One request for each redirect hop.
        assertEquals(2, servers.requestsTo("/click"));
    }

    @Test
    public void afterACleanTheResultIsShownAndShared() throws Exception {
        // These are stored before the activity is built, so onCreate already sees them.
        SharedPreferencesFile.setTypeOfferWall("clean_offerwall");
        SharedPreferencesFile.setValueOfferWall("42.0 MB");
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        loadedWall(activity);

        assertEquals(activity.getString(R.string.title_success), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_result_text).getVisibility());
        assertEquals("42.0 MB", ((TextView) activity.findViewById(R.id.result_size)).getText().toString());
        activity.findViewById(R.id.share_result_button).performClick();
        // Sharing goes through a chooser; the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(application).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("42.0 MB"));
    }

    @Test
    public void offlineWithNoOffersTheRetryScreenLoadsThemOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connection can be restored once the retry is tested.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppWallActivity activity = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_internet_connection_layout).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.appwall_container)).getChildCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.button_internet_connection).performClick();
        // The spinner shows as soon as retry is pressed, before any offer has arrived.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        loadedWall(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.not_internet_connection_layout).getVisibility());
    }
}
