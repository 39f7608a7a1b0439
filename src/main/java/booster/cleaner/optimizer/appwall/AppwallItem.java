/*
 * Holds one offer as OfferWallUtils builds it from an entry of the offer JSON array. All six
 * values are set once in the constructor and only read back, since there are no setters.
 */
package booster.cleaner.optimizer.appwall;

/**
 * One offer of the ad network's offer wall.
 */
public class AppwallItem {

    private double payout;
    private String packageName;
    private String link;
    private String icon;
    private String title;
    private String description;

    public AppwallItem(double payout, String packageName, String link, String icon, String title, String description) {
        this.payout = payout;
        this.packageName = packageName;
        this.link = link;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public double getPayout() {
        return payout;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }

    /**
     * May be an empty string: the loader reads icon and description with optString, while the
     * other four fields are required and fail the parse when absent.
     */
    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
