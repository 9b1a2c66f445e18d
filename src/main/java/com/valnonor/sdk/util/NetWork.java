/*
 * Each public method only names a server call and lists its fields as name, value pairs; all of
 * them share the private post, which builds the form body, runs the HTTP exchange, reads the JSON
 * with the one Gson and posts the outcome through the main-looper Handler. Once the task runs,
 * exactly one of onSuccess or onFail is posted for it. The uid and game id are read from
 * UConstants when the task runs, so they follow the session as it is at that moment.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.ChargeRecordReuslt;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.CouponResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.GiftListResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.HomeDataResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MessageSumResult;
import com.valnonor.sdk.domain.NoticeListResult;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.TrumpetListResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The platform server's calls. Each POSTs its arguments as form fields, with the session's uid
 * and the game id, to UConstants.BASE_URL plus the call's name, off the main thread, and answers
 * on the main thread with the JSON read into T.
 */
public class NetWork {

    /**
     * The only fields are the Gson and the Handler, both used by every call; a Gson instance can
     * be shared across threads.
     */
    private static final NetWork INSTANCE = new NetWork();

    private final Gson gson = new Gson();
    /**
     * Bound to the main looper whatever thread creates NetWork, so callbacks can touch views and
     * show a Toast, as the login callback in ValnonorSDKManager does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static NetWork getInstance() {
        return INSTANCE;
    }

    /**
     * The answer is read as LoginResult, whose code ValnonorSDKManager checks against 20000 before
     * using data.
     */
    public void phoneLogin(String phone, String code, ValnonorCallback<LoginResult> callback) {
        post("phoneLogin", LoginResult.class, callback, "phone", phone, "code", code);
    }

    /**
     * Same path as phoneLogin, with username and password as the two fields.
     */
    public void accountLogin(String username, String password, ValnonorCallback<LoginResult> callback) {
        post("accountLogin", LoginResult.class, callback, "username", username, "password", password);
    }

    public void getCode(String phone, ValnonorCallback<Result> callback) {
        post("getCode", Result.class, callback, "phone", phone);
    }

    /**
     * Calls with no fields of their own, such as gethomedata, getNotice, getSumMessage and
     * getTrumpetList, send only uid and game_id.
     */
    public void gethomedata(ValnonorCallback<HomeDataResult> callback) {
        post("gethomedata", HomeDataResult.class, callback);
    }

    public void getNotice(ValnonorCallback<NoticeListResult> callback) {
        post("getNotice", NoticeListResult.class, callback);
    }

    /**
     * Ints are turned into text with + "", e.g. 7 becomes "7", since post takes only strings.
     */
    public void getGameNoticeRead(int id, ValnonorCallback<AbcResult> callback) {
        post("getGameNoticeRead", AbcResult.class, callback, "id", id + "");
    }

    public void getSumMessage(ValnonorCallback<MessageSumResult> callback) {
        post("getSumMessage", MessageSumResult.class, callback);
    }

    /**
     * Returns the same NoticeListResult type as getNotice; type and page go as decimal text, so
     * page 2 is sent as "2".
     */
    public void getSysNotice(int type, int page, ValnonorCallback<NoticeListResult> callback) {
        post("getSysNotice", NoticeListResult.class, callback, "type", type + "", "page", page + "");
    }

    public void getNoticeRead(int id, ValnonorCallback<AbcResult> callback) {
        post("getNoticeRead", AbcResult.class, callback, "id", id + "");
    }

    /**
     * getGistList and getGiftList are different calls with different answer types; the call name
     * goes into the URL exactly as written.
     */
    public void getGistList(String type, ValnonorCallback<GiftListResult> callback) {
        post("getGistList", GiftListResult.class, callback, "type", type);
    }

    /**
     * ReceiveGift and receiveGift differ only in case, but BASE_URL + call makes two different
     * URLs; this one takes a String id and answers Result, the other takes an int id and answers
     * AbcResult.
     */
    public void ReceiveGift(String id, ValnonorCallback<Result> callback) {
        post("ReceiveGift", Result.class, callback, "id", id);
    }

    public void getGiftList(int page, ValnonorCallback<GiftResult> callback) {
        post("getGiftList", GiftResult.class, callback, "page", page + "");
    }

    public void receiveGift(int id, ValnonorCallback<AbcResult> callback) {
        post("receiveGift", AbcResult.class, callback, "id", id + "");
    }

    /**
     * Coupons of the coupon page: type "1" those to claim, "2" those held.
     */
    public void getCoupon(String type, ValnonorCallback<CouponResult> callback) {
        post("getCoupon", CouponResult.class, callback, "type", type);
    }

    /**
     * Held tickets usable for price: type "1" coupons, "0" vouchers.
     */
    public void getCoupon(String price, String type, ValnonorCallback<CouponResult> callback) {
        // Posts to the same "getCoupon" path as the one-argument form; only the added price field
        // sets the two apart in the body.
        post("getCoupon", CouponResult.class, callback, "price", price, "type", type);
    }

    public void Receive(String type, String id, ValnonorCallback<AbcResult> callback) {
        post("Receive", AbcResult.class, callback, "type", type, "id", id);
    }

    public void getMyCoupon(int page, ValnonorCallback<CouponListResult> callback) {
        post("getMyCoupon", CouponListResult.class, callback, "page", page + "");
    }

    /**
     * title may be null: encode then sends an empty value, giving e.g. "title=&rank=1&page=1".
     */
    public void getdeal(String title, int rank, int page, ValnonorCallback<DealResult> callback) {
        post("getdeal", DealResult.class, callback, "title", title, "rank", rank + "", "page", page + "");
    }

    public void getTrumpetList(ValnonorCallback<TrumpetListResult> callback) {
        post("getTrumpetList", TrumpetListResult.class, callback);
    }

    public void AddTrumpet(String name, ValnonorCallback<Result> callback) {
        post("AddTrumpet", Result.class, callback, "name", name);
    }

    public void ChangeTrumpetName(String id, String name, ValnonorCallback<Result> callback) {
        post("ChangeTrumpetName", Result.class, callback, "id", id, "name", name);
    }

    /**
     * page is a String here, unlike the int pages of the other calls, so the caller formats it.
     */
    public void getChargeRecord(String page, String type, ValnonorCallback<ChargeRecordReuslt> callback) {
        post("getChargeRecord", ChargeRecordReuslt.class, callback, "page", page, "type", type);
    }

    /**
     * The type argument goes out under the key pay_type, not type.
     */
    public void PtbCharge(String amount, String type, ValnonorCallback<Result> callback) {
        post("PtbCharge", Result.class, callback, "amount", amount, "pay_type", type);
    }

    /**
     * Pay ways for price with the chosen coupon and voucher ("0" for none).
     */
    public void getPayWay(String couponid, String djqid, String price, ValnonorCallback<PayWayResult> callback) {
        // The Java names map to other keys: couponid goes as coupon_id and djqid as ticket_id.
        post("getPayWay", PayWayResult.class, callback, "coupon_id", couponid, "ticket_id", djqid, "price", price);
    }

    public void SdkPay(OrderInfo orderInfo, String payType, String couponid, String djqid, ValnonorCallback<Result> callback) {
        // orderInfo must not be null: its getters are evaluated here, on the caller's thread,
        // before post runs, so a null throws to the caller instead of reaching onFail.
        post("SdkPay", Result.class, callback, "cp_order_id", orderInfo.getCpOrderId(), "product_name", orderInfo.getProductName(),
                "price", orderInfo.getPrice(), "pay_type", payType, "coupon_id", couponid, "ticket_id", djqid);
    }

    public void checkOrder(String orderNum, ValnonorCallback<Result> callback) {
        post("checkOrder", Result.class, callback, "order_num", orderNum);
    }

    /**
     * fields are name, value pairs.
     */
    private <T> void post(final String call, final Class<T> type, final ValnonorCallback<T> callback, final String... fields) {
        // Everything from building the body to posting the callback happens inside this Runnable
        // handed to ThreadPoolManager.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // USERID is read when the task runs, not when post was called; after logout it
                    // is "", which sends "uid=".
                    StringBuilder body = new StringBuilder("uid=" + encode(UConstants.USERID) + "&game_id=" + encode(UConstants.GAME_ID));
                    // Steps by two over name, value pairs: ("page", "2") appends "&page=2". An odd
                    // count makes fields[i + 1] throw ArrayIndexOutOfBoundsException, which the
                    // catch sends to onFail. Names are appended unencoded, so they must already be
                    // URL-safe.
                    for (int i = 0; i < fields.length; i += 2) {
                        body.append('&').append(fields[i]).append('=').append(encode(fields[i + 1]));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(UConstants.BASE_URL + call).openConnection();
                    // 10 s to connect and 15 s for each read; a timeout is an IOException and ends
                    // in onFail.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    // Required before getOutputStream, which otherwise throws, so the body can be
                    // written.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body is written and the stream closed before getResponseCode, so the
                    // whole request is sent before the answer is read.
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // Any status other than 200, including other 2xx codes such as 201, counts as
                    // a failure; e.g. "getCode: HTTP 500" reaches onFail as the message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(call + ": HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads up to 4096 bytes at a time until read returns -1, so a body of any
                    // length is collected; decoding waits until the end, so a multi-byte character
                    // split across reads stays whole.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        text.write(buffer, 0, n);
                    }
                    in.close();
                    // Malformed JSON makes Gson throw JsonSyntaxException, which lands in onFail;
                    // an empty body yields null, which reaches onSuccess as null. Keys with no
                    // matching field are skipped, and missing keys leave fields at their defaults.
                    final T response = gson.fromJson(text.toString("UTF-8"), type);
                    // response is final so this Runnable can capture it; the callback then runs on
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    // Catches everything above, including parse and index errors, so every failure
                    // after the task starts is posted to onFail on the main thread; exceptions
                    // thrown by the callbacks themselves run outside this try.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * null becomes "" before encoding; URLEncoder writes a space as + and & as %26, e.g. "a b&c"
     * becomes "a+b%26c". The declared IOException comes from the charset-name overload and is
     * covered by the caller's catch.
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
