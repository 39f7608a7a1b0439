/*
 * Holds app-wall data in one lazily created instance: age and gender defaults, a title, a screen
 * list and an offer item list. The two lists are static fields, so they belong to the class, and
 * their setters write them through the class name. Setting the item list also sorts it by payout,
 * highest first.
 */
package booster.cleaner.optimizer.appwall;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUtils {
    private static DataUtils instance;

    private String age;
    private String gender;
    private static List<Screen> screenList;
    private String appwallTitle;
    private static List<AppwallItem> appwallItemList;

    /**
     * Age and gender keep these defaults until a setter replaces them.
     */
    private DataUtils() {
        this.age = "18";
        this.gender = "male";
        this.appwallTitle = "";
    }


    /**
     * Creates the instance on the first call. Each later call returns that same object.
     */
    public static DataUtils getInstance() {
        if (instance == null) {
            instance = new DataUtils();
        }
        return instance;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public List<Screen> getScreenList() {
        return screenList;
    }

    public void setScreenList(List<Screen> screenList) {
        DataUtils.screenList = screenList;
    }

    public String getAppwallTitle() {
        return appwallTitle;
    }

    public void setAppwallTitle(String appwallTitle) {
        this.appwallTitle = appwallTitle;
    }

    public List<AppwallItem> getAppwallItemList() {
        return appwallItemList;
    }

    public void setAppwallItemList(List<AppwallItem> appwallItemList) {
        DataUtils.appwallItemList = appwallItemList;
        // Sorts the caller's own list in place, so the caller sees the new order too. Passing null
        // makes Collections.sort throw.
        Collections.sort(DataUtils.appwallItemList, new Comparator<AppwallItem>() {
            @Override
            public int compare(AppwallItem lhs, AppwallItem rhs) {
                // Returns -1 when lhs pays more, so higher payouts come first. For example,
                // payouts 2, 5, 3 become 5, 3, 2. Equal payouts return 0 and, because
                // Collections.sort is stable, keep their original relative order.
                return lhs.getPayout() > rhs.getPayout() ? -1 : (lhs.getPayout() < rhs.getPayout()) ? 1 : 0;
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
