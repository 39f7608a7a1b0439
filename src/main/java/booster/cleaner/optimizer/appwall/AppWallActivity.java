/*
 * Shows a wall of app offers and opens the chosen offer's store page. onCreate picks one of three
 * states from connectivity and from whether OfferWallUtils already holds items. constructionScreen
 * then fills the container with an optional result card when the stored offer-wall type is clean
 * or battery, then native ad rows, then one small row per loaded item. When the device is online
 * but there are no items, onResume starts loadOfferWall with this activity, and displayElement,
 * the IDisplayElement method, clears the container and rebuilds it. Offer clicks end in
 * showMarket, either directly for store links or after showDialogLoading waits for a redirect to
 * resolve.
 */
package booster.cleaner.optimizer.appwall;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.activities.BaseActivity;
import booster.cleaner.optimizer.analytics.AnalyticsHelper;
import booster.cleaner.optimizer.interfaces.IDisplayElement;
import booster.cleaner.optimizer.utils.ConnectivityHelper;
import booster.cleaner.optimizer.utils.CrashReportHandler;
import booster.cleaner.optimizer.utils.EventConstants;
import booster.cleaner.optimizer.utils.NativePubHelper;
import booster.cleaner.optimizer.utils.OfferWallUtils;
import booster.cleaner.optimizer.utils.RedirectURL;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.tracking.ModernTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.Random;

import net.pubnative.library.model.NativeAdModel;

public class AppWallActivity extends BaseActivity implements EventConstants, IDisplayElement {

    /**
     * Stored offer-wall types meaning the user arrived after a finished clean or battery task. Any
     * other value shows the plain games-and-apps wall with no result card.
     */
    private static final String TYPE_OFFER_CLEAN = "clean_offerwall";
    private static final String TYPE_OFFER_BATTERY = "battery_offerwall";
    /**
     * Appended to both share texts after the formatted result. It begins with a separator so it
     * reads as a trailing link.
     */
    private static final String URL_MARKET = " - https://play.google.com/store/apps/details?id=booster.cleaner.optimizer";

    private LinearLayout appWallContainer;
    private LinearLayout notInternetConnectionLayout;
    private TextView lineInternetConnection;
    private Button buttonInternetConnection;
    private String shareResultText;
    /**
     * Shared by every image loaded into rows: memory and disk caching, EXIF orientation applied,
     * and RGB_565 bitmaps, which take 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReportHandler.attach(this);
        setContentView(R.layout.app_wall);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        // Runs before the first SharedPreferencesFile read below, which decides the title and
        // which entry event is sent.
        SharedPreferencesFile.initSharedReferences(this);
        // One rounded background, coloured orange and applied to the retry button only in the
        // offline-and-empty branch.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(5);
        notInternetConnectionLayout = findViewById(R.id.not_internet_connection_layout);
        lineInternetConnection = findViewById(R.id.line_internet_connection);
        buttonInternetConnection = findViewById(R.id.button_internet_connection);
        //if came to this activity from offerwall with even type clean or battery
        if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_CLEAN) || SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_BATTERY)){
            // Arriving from a finished task and opening the wall directly send different events.
            // The impression event below is sent in both cases.
            ModernTracker.getInstance(this).sendEvent(FINAL_SCREEN_OFERWALL,
                    AnalyticsHelper.constructParamsAppWall(this));
            setTitle(getString(R.string.title_success));
        }else {
            setTitle(getString(R.string.label_games_apps));
            ModernTracker.getInstance(this).sendEvent(
                    GAME_ICON_OFERWALL,
                    AnalyticsHelper
                            .constructParamsAppWall(this));
        }


        ModernTracker.getInstance(getApplicationContext()).sendEvent(ModernTracker.TrackEvent.IMPRESSION,
                AnalyticsHelper.constructParamsAppWall(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appWallContainer= findViewById(R.id.appwall_container);

        // Three states. Offline with no items shows only the full offline panel and its retry
        // button. Offline with items already loaded shows the list plus a thin tappable offline
        // bar. Online with a list builds the screen. Online with a null list matches no branch and
        // is handled by onResume, which starts a load.
        if (!ConnectivityHelper.isInternetConnected(this) && (OfferWallUtils.getAppwallItemList() == null
                || OfferWallUtils.getAppwallItemList() != null && OfferWallUtils.getAppwallItemList().size() == 0)) {
            lineInternetConnection.setVisibility(View.GONE);
            notInternetConnectionLayout.setVisibility(View.VISIBLE);
            buttonInternetConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //if internet not working - start setting for check internet
                    if (!ConnectivityHelper.isInternetConnected(AppWallActivity.this)) {
                        // Sends the user to system settings. On return, onResume runs and reloads
                        // the wall if the device is now online, since this branch only occurs when
                        // there are no items.
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        buttonInternetConnection.setVisibility(View.GONE);
                        // Swaps the retry button for a progress bar while loading. When the data
                        // arrives, displayElement hides the offline panel and builds the list.
                        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                        //try again to load offer wall
                        OfferWallUtils.loadOfferWall(AppWallActivity.this,AppWallActivity.this);
                    }
                }
            });

            gd.setColor(Color.parseColor("#f39c12"));
            buttonInternetConnection.setBackgroundDrawable(gd);
        } else if (!ConnectivityHelper.isInternetConnected(this) && (OfferWallUtils.getAppwallItemList() != null
                && OfferWallUtils.getAppwallItemList().size() > 0)) {
            lineInternetConnection.setVisibility(View.VISIBLE);
            lineInternetConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectivityHelper.isInternetConnected(AppWallActivity.this)) {
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        // Back online, the bar is only hidden. The list already on screen is kept
                        // and not reloaded.
                        lineInternetConnection.setVisibility(View.GONE);
                    }
                }
            });
            notInternetConnectionLayout.setVisibility(View.GONE);
            constructionScreen();
        }else if(ConnectivityHelper.isInternetConnected(this) && (OfferWallUtils.getAppwallItemList() != null
                && OfferWallUtils.getAppwallItemList().size() >= 0)){
            lineInternetConnection.setVisibility(View.GONE);
            notInternetConnectionLayout.setVisibility(View.GONE);
            constructionScreen();
        }
    }


    private void constructionScreen() {
        // The result card and its share button are prepared only when arriving from a clean or
        // battery task. Otherwise the card stays as the layout defines it.
        if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_CLEAN) ||
                SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_BATTERY)){
            this.findViewById(R.id.card_result_text).setVisibility(View.VISIBLE);
            TextView resultTextOffer = findViewById(R.id.result_text_appwall);
            TextView resultTextSize = findViewById(R.id.result_size);
            // Reset on every rebuild. The share listener reads this field at tap time, so it
            // always sends the text formed by the latest build.
            shareResultText = "";
            if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_CLEAN)) {
                resultTextOffer.setText(getString(R.string.label_clean));
                // The stored offer-wall value fills the format string's placeholder.
                // resultTextSize below shows the same value unformatted.
                shareResultText = String.format(getResources().getString(R.string.shate_text_clean), SharedPreferencesFile.getValueOfferWall()) + URL_MARKET;
            }else if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_BATTERY)) {
                resultTextOffer.setText(getString(R.string.label_battery_optimization));
                shareResultText = String.format(getResources().getString(R.string.shate_text_optimizer_battery), SharedPreferencesFile.getValueOfferWall()) + URL_MARKET;
            }else{
                this.findViewById(R.id.card_result_text).setVisibility(View.GONE);
            }
            this.findViewById(R.id.share_result_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is read again at tap time to choose which share event to send. The
                    // text sent is the one built above.
                    if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_CLEAN)) {
                        ModernTracker.getInstance(AppWallActivity.this).sendEvent(SHARE_CACHE,
                                AnalyticsHelper.constructParamsAppWall(AppWallActivity.this));
                    }else if(SharedPreferencesFile.getTypeOfferWall().equals(TYPE_OFFER_BATTERY)) {
                        ModernTracker.getInstance(AppWallActivity.this).sendEvent(SHARE_BATTERY,
                                AnalyticsHelper.constructParamsAppWall(AppWallActivity.this));
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareResultText);
                    shareIntent.setType("text/plain");
                    // The chooser lists every app that accepts plain-text ACTION_SEND and lets the
                    // user pick one.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.shareWith)));
                }
            });
            resultTextSize.setText(SharedPreferencesFile.getValueOfferWall());
        }
        //set big offer if no has pubnative native ad
        if (NativePubHelper.getAds().size() == 0) {
            // Null makes getBigIconOffer show its built-in fallback offer instead of an ad.
            appWallContainer.addView(getBigIconOffer(null));
        } else {
            // The two picks are independent, so the same ad can fill both the big and the small
            // row. With exactly one ad, index 0 is always chosen and both rows show it.
            Random random = new Random();
            //add to view first random pubnative offer
            NativeAdModel nam = NativePubHelper.getAds().get(random.nextInt(NativePubHelper.getAds().size()));
            nam.confirmImpressionAutomatically(this, appWallContainer);
            appWallContainer.addView(getBigIconOffer(nam));
            //add to view second random offer
            nam = NativePubHelper.getAds().get(random.nextInt(NativePubHelper.getAds().size()));
            nam.confirmImpressionAutomatically(this, appWallContainer);

            appWallContainer.addView(getOfferSmall(nam));
        }
        //get all values from appwall-offerwall
        if(OfferWallUtils.getAppwallItemList() != null && OfferWallUtils.getAppwallItemList().size() > 0) {
            // Each loaded item becomes a small row placed after the ad rows, in the order the list
            // holds them.
            for (int i = 0; i < OfferWallUtils.getAppwallItemList().size(); i++) {
                appWallContainer.addView(getOfferSmall(OfferWallUtils.getAppwallItemList().get(i)));
            }
        }
    }


    /**
     * Shows a loading dialog that cannot be dismissed while redirectURL, already passed to exec by
     * the caller, is polled every 200 ms for up to 5 s. As soon as the result URL is a store link
     * (the Play web address or the market scheme) it is opened. After 5 s, whatever URL is held by
     * then is opened. Both paths stop the animation, close the dialog and end the timer.
     */
    private void showDialogLoading(final RedirectURL redirectURL,final String packageName,final String network){
        final View layoutDialog = View.inflate(AppWallActivity.this,R.layout.loading_offer_layout,null);

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert)
        .setView(layoutDialog)
        .setCancelable(false)
        .create();


        alert.show();
        final ImageView loadingAnimation = layoutDialog.findViewById(R.id.animation_loading);
        loadingAnimation.setBackgroundResource(R.drawable.animation_loading_appwall);
        // The cast holds only while animation_loading_appwall is an animation-list drawable. Any
        // other drawable type throws here.
        final AnimationDrawable animationDrawable  = (AnimationDrawable) loadingAnimation.getBackground();
        animationDrawable.start();
        // 5000 ms at 200 ms ticks allows about 25 checks. For example, a redirect that resolves
        // after 1.3 s is seen at the next tick, within 200 ms.
        new CountDownTimer(5000,200) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/")
                        || redirectURL.getResultUrl().contains("market://")) ){
                    AppWallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMarket(packageName, redirectURL.getResultUrl(),network);
                            animationDrawable.stop();
                            alert.cancel();
                            // Stops later ticks and the final callback, so the store page is
                            // opened only once.
                            cancel();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                AppWallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Timeout path: opens the URL held now, which may still be the unresolved
                        // link if the redirect never reached a store address.
                        showMarket(packageName, redirectURL.getResultUrl(),network);
                        animationDrawable.stop();
                        alert.cancel();
                        cancel();
                    }
                });
            }
        }.start();


    }
    /**
     * Builds one small row for either an AppwallItem or a NativeAdModel, chosen by the runtime
     * class's simple name. Any other type gets a row with layout defaults and a null listener, so
     * taps do nothing. The row and its button share one listener. Store links open directly, and
     * any other link goes through exec and the loading dialog.
     */
    private View getOfferSmall(Object objects) {
        // redirectURL.getResultUrl() - real url to offer
        final RedirectURL redirectURL = new RedirectURL();
        View item_appwall_new = getLayoutInflater().inflate(R.layout.appwall_item_new, null);
        Button button = item_appwall_new.findViewById(R.id.appwall_item_download);
        TextView title = item_appwall_new.findViewById(R.id.appwall_item_title);
        TextView description = item_appwall_new.findViewById(R.id.appwall_item_description);
        ImageView icon = item_appwall_new.findViewById(R.id.appwall_item_icon);
        View.OnClickListener onClickListener = null;
        //offer is either an AppwallItem or a pubnative NativeAdModel
        if (objects.getClass().getSimpleName().equals("AppwallItem")) {
            redirectURL.setResultUrl(((AppwallItem) objects).getLink());
            ImageLoader.getInstance().displayImage(((AppwallItem) objects).getIcon(), icon, options);
            title.setText((((AppwallItem) objects).getTitle()));
            // An empty or null description hides the field, so the row shows no blank line.
            if (!TextUtils.isEmpty(((AppwallItem) objects).getDescription()))
                description.setText((((AppwallItem) objects).getDescription()));
            else
                description.setVisibility(View.GONE);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/")
                            || redirectURL.getResultUrl().contains("market://")) ){
                        // Reports the network label "adeco" with the click and appends the item's
                        // package name to the stored offer package string.
                        showMarket(((AppwallItem) objects).getPackageName(), redirectURL.getResultUrl(),"adeco");
                    }else {
                        // exec is started before the dialog opens. The dialog then polls the same
                        // redirectURL for the resolved store link.
                        redirectURL.exec(AppWallActivity.this, redirectURL.getResultUrl());
                        showDialogLoading(redirectURL, ((AppwallItem) objects).getPackageName(), "adeco");
                    }

                }
            };
        } else if (objects.getClass().getSimpleName().equals("NativeAdModel")) {
            redirectURL.setResultUrl(((NativeAdModel) objects).click_url);
            ImageLoader.getInstance().displayImage(((NativeAdModel) objects).iconUrl, icon, options);
            title.setText((((NativeAdModel) objects).title));
            if (!TextUtils.isEmpty(((NativeAdModel) objects).description))
                description.setText((((NativeAdModel) objects).description));
            else
                description.setVisibility(View.GONE);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/")
                            || redirectURL.getResultUrl().contains("market://")) ){
                        // Native ads carry no package name here, so only the separator is appended
                        // to the stored string.
                        showMarket("", redirectURL.getResultUrl(),"pubnative");
                    }else {
                        redirectURL.exec(AppWallActivity.this, redirectURL.getResultUrl());
                        showDialogLoading(redirectURL,"","pubnative");
                    }
                }
            };
        }
        item_appwall_new.setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
        return item_appwall_new;
    }


    /**
     * Builds the large banner row. A null ad shows a fixed built-in offer that opens its store
     * page directly. A native ad shows its banner and uses the same store-or-resolve click logic
     * as the small rows.
     */
    private View getBigIconOffer(NativeAdModel nativeAdModel) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        View item_appwall_big = getLayoutInflater().inflate(R.layout.appwall_item_big, null);
        ImageView icon_app = item_appwall_big.findViewById(R.id.icon_app);
        TextView title = item_appwall_big.findViewById(R.id.appwall_item_title);
        TextView description = item_appwall_big.findViewById(R.id.appwall_item_description);
        Button button = item_appwall_big.findViewById(R.id.appwall_item_download);
        // Full screen width at a 19:10 ratio, using integer division. For example, a width of 1080
        // px gives 1080 * 10 / 19 = 568 px tall.
        icon_app.setLayoutParams(new LinearLayout.LayoutParams(width, width * 10 / 19));
        View.OnClickListener onClickListener;
        if (nativeAdModel == null) {
            // The fallback offer uses fixed text and a fixed package and goes straight to
            // showMarket, with no redirect step.
            icon_app.setImageDrawable(getResources().getDrawable(R.drawable.player_icon));
            title.setText("Just Music");
            description.setText(getString(R.string.description_playes));
            onClickListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMarket("justmoby.justmusic.player", "https://play.google.com/store/apps/details?id=" + "justmoby.justmusic.player","adeco");
                }
            };

        } else {
            final RedirectURL redirectURL = new RedirectURL();
            redirectURL.setResultUrl(nativeAdModel.click_url);
            ImageLoader.getInstance().displayImage(nativeAdModel.bannerUrl, icon_app, options);
            title.setText(nativeAdModel.title);
            if (!TextUtils.isEmpty(nativeAdModel.description))
                description.setText(nativeAdModel.description);
            else
                description.setVisibility(View.GONE);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/")
                            || redirectURL.getResultUrl().contains("market://"))) {
                    showMarket("", redirectURL.getResultUrl(),"pubnative");
                    }else {
                        redirectURL.exec(AppWallActivity.this, redirectURL.getResultUrl());
                        showDialogLoading(redirectURL, "", "pubnative");
                    }
                }
            };
        }
        item_appwall_big.setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
        return item_appwall_big;
    }

    /**
     * Method for starting intent ACTION_VIEW for given package with given url.
     *
     * @param packageName - package of the offered app;
     * @param url         - link to open;
     * @param network     - ad network reported with the click;
     */
    private void showMarket(String packageName, String url,String network) {
        // Appends the package and an underscore to a stored running string. For example, stored
        // "a_" plus "b" becomes "a_b_", and an empty package adds only "_".
        SharedPreferencesFile.setPackageNameInstallOffer(SharedPreferencesFile.getPackageNameInstallOffer() + packageName+ "_");
        Map<String,String> params=AnalyticsHelper.constructParamsAppWall(this);
        // constructParamsAppWall returns a new map on each call, so the network entry is added to
        // this click event only.
        params.put("network",network);
        ModernTracker.getInstance(this).sendEvent(ModernTracker.TrackEvent.CLICK,params);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //load offer wall again if online and no data has been loaded yet
        if (ConnectivityHelper.isInternetConnected(this) && (OfferWallUtils.getAppwallItemList() == null
                || OfferWallUtils.getAppwallItemList() != null && OfferWallUtils.getAppwallItemList().size() == 0)) {
            // Shows the loading view while the offer wall loads. displayElement hides it again
            // when it runs.
            findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
            lineInternetConnection.setVisibility(View.GONE);
            // Empties the list while loading, so stale rows do not stay visible during the reload.
            appWallContainer.removeAllViews();
            buttonInternetConnection.setVisibility(View.GONE);
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            //try again load offer wall
            OfferWallUtils.loadOfferWall(AppWallActivity.this,AppWallActivity.this);
        }
    }

    @Override
    public void displayElement() {
        findViewById(R.id.loading_data).setVisibility(View.GONE);
        notInternetConnectionLayout.setVisibility(View.GONE);
        lineInternetConnection.setVisibility(View.GONE);
        appWallContainer.removeAllViews();
        constructionScreen();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
