package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the analytics SDK's GameReportHelper, which can't be had here: it sends nothing and
 * only records each purchase event it is given, in order.
 */
public class GameReportHelper {

    public static final List<List<Object>> PURCHASES = new ArrayList<>();

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        PURCHASES.add(Arrays.<Object>asList(contentType, contentName, contentId, contentNumber, paymentChannel, currency,
                isSuccess, currencyAmount));
    }
}
