/*
 * Stand-in for the analytics SDK, which no registry serves. It sends nothing.
 */
package com.gameanalytics.sdk;

public class GameAnalytics {

    public static void initializeWithGameKey(String gameKey, String secretKey) {
    }
}
