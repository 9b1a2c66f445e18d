/*
 * Runs the game's pay flow and the coin recharge windows end to end against the platform server.
 * The game's pay call opens PayValnonorDialog, and its pay-way list, coupon and voucher pickers,
 * web pay page and order-check dialog are then driven by view name. Results reach the test only
 * through the OnPayListener set up in open, which appends each callback to ok or fail, so tests
 * assert on the codes and messages found there. Some tests point UConstants.BASE_URL at port 1 to
 * force a failed connection. dataPath gives tests whose names start with coins or records a
 * changed copy of the server data.
 */
package com.valnonor.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.game.GameReportHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.ui.DialogPayCoupon;
import com.valnonor.sdk.ui.DialogWeb;
import com.valnonor.sdk.ui.PayValnonorDialog;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;
import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.PtbWindow;
import com.valnonor.sdk.window.WindowChargeRecord;
import com.valnonor.stubs.PlatformServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {

    /**
     * TestName exposes the running method's name, which dataPath reads to choose the server data.
     */
    @Rule
    public TestName name = new TestName();
    /**
     * Callbacks from the pay listener, in the order they arrive; JUnit builds a new instance per
     * test, so each test starts with empty lists.
     */
    private final List<PayCallback> ok = new ArrayList<>();
    private final List<PayCallback> fail = new ArrayList<>();

    /**
     * The coins test gets user 10001 a balance of 10 coins, the records test 15 recharges; the others
     * run on the shipped data.
     */
    @Override
    protected String dataPath() throws Exception {
        // The test is by name prefix, so any new test named coins… or records… also gets the
        // changed data; other tests get null.
        if (!name.getMethodName().startsWith("coins") && !name.getMethodName().startsWith("records")) {
            return null;
        }
        // Edits the first user of the default data: balance 10, plus eight recharges added to the
        // ones already there. The records test expects 15 in all, so 10 on page one and 5 on page
        // two.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(PlatformServer.DEFAULT_DATA))).getAsJsonObject();
        JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("balance", "10");
        for (int day = 1; day <= 8; day++) {
            // The loop variable builds both the time and num, so the recharge for day n has num n.
            user.getAsJsonArray("recharges").add(JsonParser.parseString(
                    "{\"source\": \"0\", \"road\": \"微信充值\", \"createtime\": \"2025-04-0" + day + " 10:00:00\", \"num\": \"" + day + "\"}"));
        }
        // The temp file is deleted when the JVM exits, and its path is what the server loads.
        Path file = Files.createTempFile("platform", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        return file.toString();
    }

    /** The pay dialog as the game opens it, before its pay ways arrive. */
    private PayValnonorDialog open(String price) {
        loggedIn();
        // cp-7 is the game's order id and the price goes in as a string; every outcome lands in ok
        // or fail.
        ValnonorSDKManager.getInstance().pay(activity, new OrderInfo("cp-7", "月卡", price), new OnPayListener() {
            public void onPaySuccess(PayCallback callback) {
                ok.add(callback);
            }

            public void onPayFail(PayCallback callback) {
                fail.add(callback);
            }
        });
        // pay shows its dialog during the call, so the latest dialog is the pay dialog.
        return (PayValnonorDialog) latestDialog();
    }

    private PayValnonorDialog pay(String price) throws InterruptedException {
        PayValnonorDialog dialog = open(price);
        // The pay dialog is ready once its three pay ways arrive; position 2 is the coin way the
        // coin tests use.
        await(() -> list(dialog).getCount() == 3);
        return dialog;
    }

    private ListView list(Dialog dialog) {
        return (ListView) find(dialog, "list");
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void pick(Dialog dialog, int position) {
        ListView list = list(dialog);
        // performItemClick fires the list's item listener with the row view, as a tap would.
        list.performItemClick(row(list, position), position, position);
    }

    private void tap(Dialog dialog, String view) {
        find(dialog, view).performClick();
    }

    private String t(Dialog dialog, String view) {
        return ((TextView) find(dialog, view)).getText().toString();
    }

    @Test
    public void couponAndVoucherLowerTheAmount() throws Exception {
        PayValnonorDialog dialog = pay("52");
        // The amount shows the price as a double; with no ticket, 52 reads 52.0.
        assertEquals("52.0", t(dialog, "amount"));
        assertEquals("2张可用", t(dialog, "coupon_name"));

        tap(dialog, "re_cou");
        Dialog coupons = latestDialog();
        await(() -> list(coupons).getCount() == 2); // coupons 1 and 2; 6 is expired
        // Row 1 is the 30-minus-5 coupon: 52 − 5 = 47.
        pick(coupons, 1);
        tap(coupons, "btn");
        await(() -> t(dialog, "amount").equals("47.0"));
        assertEquals("-￥5", t(dialog, "tv_coupon"));
        assertEquals("满30减5", t(dialog, "coupon_name"));

        // the voucher picker is given 47 (after the coupon): voucher 4 (meet 50) is not offered
        tap(dialog, "re_djq");
        Dialog vouchers = latestDialog();
        assertEquals("选择代金券", t(vouchers, "title"));
        await(() -> list(vouchers).getCount() == 2);
        pick(vouchers, 1);
        tap(vouchers, "btn");
        // The second voucher takes 3 off: 47 − 3 = 44.
        await(() -> t(dialog, "amount").equals("44.0"));
        assertEquals("-￥3", t(dialog, "tv_djq"));
        assertEquals("满6代金券", t(dialog, "djq_name"));

        tap(dialog, "re_cou");
        Dialog again = latestDialog();
        await(() -> list(again).getCount() == 2);
        // Switching to coupon row 0, worth 2, resets the voucher: 52 − 2 = 50, and the voucher
        // line reads zero.
        pick(again, 0);
        tap(again, "btn");
        await(() -> t(dialog, "amount").equals("50.0"));
        assertEquals("-￥2", t(dialog, "tv_coupon"));
        assertEquals("-￥0.00", t(dialog, "tv_djq"));

        // with 50 left, voucher 4 is offered; the order is made with both tickets
        tap(dialog, "re_djq");
        Dialog more = latestDialog();
        await(() -> list(more).getCount() == 3);
        pick(more, 1);
        tap(more, "btn");
        // Voucher 4 takes 10 off, so 50 becomes 40; paying with way 1 opens the web page, which
        // shows 40.00 as the order's amount.
        await(() -> t(dialog, "amount").equals("40.0"));
        pick(dialog, 1);
        tap(dialog, "btn");
        await(() -> latestDialog() instanceof DialogWeb);
        assertTrue(get(shadowOf((WebView) find(latestDialog(), "wv")).getLastLoadedUrl()).contains("<span id=\"amount\">40.00</span>"));
    }

    @Test
    public void alipayUnpaidFailsAndPaidSucceeds() throws Exception {
        PayValnonorDialog dialog = pay("6");
        // Way 0 with the pay task's default answer ends in fail with code -1, and the dialog
        // closes.
        tap(dialog, "btn");
        await(() -> !fail.isEmpty());
        assertEquals(-1, fail.get(0).code);
        assertFalse(dialog.isShowing());

        GameReportHelper.PURCHASES.clear();
        // answerWith sets the result the pay task reports; the finally restores the default so
        // later tests see an unpaid result.
        PayTask.answerWith("9000");
        try {
            tap(pay("6"), "btn");
            await(() -> !ok.isEmpty());
        } finally {
            PayTask.answerWith("6001");
        }
        assertEquals(1, ok.get(0).code);
        assertEquals("6.0", ok.get(0).amount);
        // The successful purchase is reported with these fields, among them amount 6 and success
        // true.
        assertEquals(Arrays.asList("类型", "月卡", "123", 1, "1", "¥", true, 6), GameReportHelper.PURCHASES.get(0));
    }

    /** A retry of the order check is waiting on the main looper (2 s ahead). */
    private boolean retryPending() {
        // An order check is retried 2 s later on the main looper; the 1000 ms margin tells that
        // retry apart from tasks due sooner.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000;
    }

    /**
     * Order number of the last web payment, cut from the pay page URL by webPay.
     */
    private String orderNum;

    private Dialog webPay() throws Exception {
        PayValnonorDialog dialog = pay("6");
        pick(dialog, 1);
        tap(dialog, "btn");
        await(() -> latestDialog() instanceof DialogWeb);
        Dialog web = latestDialog();
        String url = shadowOf((WebView) find(web, "wv")).getLastLoadedUrl();
        // The web pay URL ends with the order number the server made, which starts with VN.
        assertTrue(url, url.startsWith(UConstants.BASE_URL + "pay/VN"));
        orderNum = url.substring(url.lastIndexOf('/') + 1);
        // the pay page's own link to WeChat, through DialogWeb's handling of it
        Matcher link = Pattern.compile("href=\"(weixin://[^\"]+)\"").matcher(get(url));
        assertTrue(link.find());
        WebView wv = (WebView) find(web, "wv");
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1)));
        assertEquals(link.group(1), shadowOf(activity).getNextStartedActivity().getDataString());
        // Leaving for the outside app replaces the web dialog with the order-check dialog, which
        // is returned.
        await(() -> latestDialog() != web);
        return latestDialog();
    }

    @Test
    public void webPayUnpaidEndsInMinus11() throws Exception {
        Dialog confirm = webPay();
        String page = get(UConstants.BASE_URL + "pay/" + orderNum);
        assertTrue(page, page.contains("游戏订单号：cp-7") && page.contains("商品：月卡"));
        // No check is scheduled until the user confirms.
        assertFalse(retryPending());
        tap(confirm, "tv_confirm");
        // While a check runs, cancel is disabled so a second poll can't start.
        assertFalse("one poll at a time", find(confirm, "tv_cancel").isEnabled());
        assertEquals("正在查询订单。。", t(confirm, "tv"));
        // The first check and three 2 s retries all find the order unpaid; only after the last one
        // does fail get -11.
        for (int i = 0; i < 3; i++) {
            await(this::retryPending);
            assertTrue(fail.isEmpty());
            idle(2000);
        }
        await(() -> !fail.isEmpty());
        assertEquals(-11, fail.get(0).code);
        assertEquals("订单未支付", fail.get(0).msg);
        assertFalse(confirm.isShowing());

        Dialog cancel = webPay();
        // Cancelling an unpaid order also fails with -11, but with its own message.
        tap(cancel, "tv_cancel");
        await(() -> fail.size() == 2);
        assertEquals(-11, fail.get(1).code);
        assertEquals("未完成支付", fail.get(1).msg);
        assertFalse(cancel.isShowing());
    }

    @Test
    public void orderCheckPaidSucceedsAndATransportFailureFails() throws Exception {
        GameReportHelper.PURCHASES.clear();
        Dialog confirm = webPay();
        // markPaid flips the order on the server; cancel still checks once and, finding it paid,
        // reports success.
        assertTrue(server.markPaid(orderNum));
        tap(confirm, "tv_cancel");
        await(() -> !ok.isEmpty());
        assertEquals(1, ok.get(0).code);
        assertEquals("支付成功", ok.get(0).msg);
        assertFalse(confirm.isShowing());
        // The fifth reported field is "0" here, unlike "1" in the direct pay test.
        assertEquals("0", GameReportHelper.PURCHASES.get(0).get(4));

        confirm = webPay();
        // Port 1 refuses the connection, so the check fails at once with -11 and schedules no
        // retry.
        UConstants.BASE_URL = "http://127.0.0.1:1/";
        tap(confirm, "tv_confirm");
        await(() -> !fail.isEmpty());
        assertEquals(-11, fail.get(0).code);
        assertEquals("支付失败", fail.get(0).msg);
        assertFalse(retryPending());
        assertFalse(confirm.isShowing());

        // PtbWindow's submit shows the connection toast while BASE_URL still points at port 1.
        PtbWindow window = new PtbWindow(activity, message -> { }, "1");
        window.findViewById("sumbit").performClick();
        awaitToast("连接异常，请稍后再试");
    }

    @Test
    public void vipCoinAndExpandLinksOpenTheBoxAndThePickerRefreshesOnReturn() throws Exception {
        PayValnonorDialog dialog = pay("6");
        // vip_re and the coin row's tag2 each leave through a custom-scheme intent whose type
        // names the page.
        assertEquals(View.VISIBLE, find(dialog, "vip_re").getVisibility());
        tap(dialog, "vip_re");
        assertEquals("yangtuobox://?type=vip", shadowOf(activity).getNextStartedActivity().getDataString());
        View coins = row(list(dialog), 2);
        // The coins waiting to be claimed come from the server data and are shown with one
        // decimal.
        assertEquals("5.0币待领取", text(coins, "tag2"));
        find(coins, "tag2").performClick();
        assertEquals("yangtuobox://?type=ytb", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(dialog, "re_djq");
        Dialog vouchers = latestDialog();
        await(() -> list(vouchers).getCount() == 2); // 3 (0/-1, expandable) and 5 (6/-3)
        // Only row 0's voucher shows pengzhang; its dialog's jump opens the expansion page with
        // that voucher's id.
        assertEquals(View.GONE, find(row(list(vouchers), 1), "pengzhang").getVisibility());
        pick(vouchers, 1);
        find(row(list(vouchers), 0), "pengzhang").performClick();
        tap(latestDialog(), "jump");
        assertEquals("yangtuobox://?type=expansion_ticket&id=3&tab=1", shadowOf(activity).getNextStartedActivity().getDataString());

        // meanwhile the chosen voucher 5 pays another order; back in the game the picker refreshes
        String[] order = {null};
        // A second order pays with voucher 5 directly through NetWork; marking it paid uses that
        // voucher up on the server.
        NetWork.getInstance().SdkPay(new OrderInfo("cp-8", "月卡", "6"), "0", "0", "5", new ValnonorCallback<Result>() {
            public void onSuccess(Result response) {
                order[0] = response.getOrder_num();
            }

            public void onFail(Exception e) {
            }
        });
        await(() -> order[0] != null);
        assertTrue(server.markPaid(order[0]));
        // Firing the picker's resume hook makes the open picker refetch, leaving only voucher 3.
        DialogPayCoupon.resumeLinener.sendmessage();
        await(() -> list(vouchers).getCount() == 1);
        // Confirming once the chosen voucher is gone clears it: the dialog shows the available
        // count and a zero discount.
        tap(vouchers, "btn");
        await(() -> t(dialog, "djq_name").equals("1张可用"));
        assertEquals("-￥0.00", t(dialog, "tv_djq"));
    }

    @Test
    public void beforeThePayWaysArriveTapsWaitAndAFailedRequestIsTold() throws Exception {
        UConstants.BASE_URL = "http://127.0.0.1:1/";
        PayValnonorDialog dialog = open("6");
        // With no pay ways loaded, the pay and voucher taps do nothing; only the failed request's
        // toast shows, the dialog stays open and the listener is never called.
        tap(dialog, "btn");
        tap(dialog, "re_djq");
        awaitToast("连接异常，请稍后再试");
        assertEquals(dialog, latestDialog());
        assertTrue(dialog.isShowing());
        assertTrue(ok.isEmpty() && fail.isEmpty());
    }

    @Test
    public void coinsShortAreRefusedAndEnoughPay() throws Exception {
        PayValnonorDialog dialog = pay("60");
        // 60 is more than the 10-coin balance from dataPath, so coin pay is refused with a toast.
        pick(dialog, 2);
        tap(dialog, "btn");
        awaitToast("平台币余额不足");
        // A second submit right after is throttled with its own toast, and the dialog stays open.
        tap(dialog, "btn");
        assertEquals("请不要频繁提交支付", lastToast());
        assertTrue(dialog.isShowing());
        assertTrue(ok.isEmpty() && fail.isEmpty());

        dialog = pay("6");
        // The coin row shows the 10-coin balance; 6 fits, so coin pay succeeds with code 1 and
        // closes the dialog.
        assertEquals("(余额:10)", ((TextView) find(row(list(dialog), 2), "tv_balance")).getText().toString());
        pick(dialog, 2);
        tap(dialog, "btn");
        await(() -> !ok.isEmpty());
        assertEquals(1, ok.get(0).code);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backCancelsWithMinus10() throws Exception {
        PayValnonorDialog dialog = pay("6");
        tap(dialog, "iv_back");
        // Back fails with -10 and reports the price as the string given, "6", not a formatted
        // double.
        assertEquals(-10, fail.get(0).code);
        assertEquals("6", fail.get(0).amount);
        assertFalse(dialog.isShowing());
    }

    private static List<BaseWindow> windows() {
        // The same private registry the windows are added to, read through Robolectric's
        // reflection helper.
        return ReflectionHelpers.getStaticField(UConstants.class, "WINDOWS");
    }

    /**
     * A plain HTTP GET decoded as UTF-8, used to read the server's pay pages.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rechargeSendsTheTypedAmountAndMethod() throws Exception {
        loggedIn();
        PtbWindow wechat = new PtbWindow(activity, message -> { }, "1");
        EditText amount = wechat.findViewById("edit_ptb");
        // The field limits its input: a ten-digit amount keeps nine digits.
        amount.setText("3000000000");
        assertEquals("300000000", amount.getText().toString());
        amount.setText("88");
        wechat.findViewById("sumbit").performClick();
        // Submitting opens a web window as the second registry entry; its page repeats the amount
        // and method the request sent.
        await(() -> windows().size() == 2);
        WebView wv = windows().get(1).findViewById("wv");
        String page = get(shadowOf(wv).getLastLoadedUrl());
        assertTrue(page, page.contains("<span id=\"amount\">88.00</span>"));
        assertTrue(page, page.contains("<span id=\"method\">微信支付</span>"));
        // charge_record opens the records window as the third entry.
        wechat.findViewById("charge_record").performClick();
        assertTrue(windows().get(2) instanceof WindowChargeRecord);

        PtbWindow alipay = new PtbWindow(activity, message -> { }, "1");
        ((EditText) alipay.findViewById("edit_ptb")).setText("66");
        // lin_zfb picks the other method, whose pay task gives its default answer, so the window
        // shows a failure toast.
        alipay.findViewById("lin_zfb").performClick();
        alipay.findViewById("sumbit").performClick();
        awaitToast("支付失败");
    }

    private String number(ListView list, int position) {
        return text(row(list, position), "number");
    }

    /** On a portrait phone (1080×1920) a page of records overflows the list, and scrolling loads page 2. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void recordsPageAndSwitchTabs() throws Exception {
        loggedIn();
        WindowChargeRecord window = new WindowChargeRecord(activity, message -> { }, "1");
        ListView list = window.findViewById("list");
        // Page one fills 10 rows; ptb_number shows the 10-coin balance set in dataPath.
        await(() -> list.getCount() == 10);
        assertEquals("10", ((TextView) window.findViewById("ptb_number")).getText().toString());
        assertEquals("+12", number(list, 0));

        idle(400); // the window lays out its 10 rows, taller than the scroll view
        ScrollView scroll = window.findViewById("scroll");
        String url = UConstants.BASE_URL;
        // Page 2 is first asked of a refused port so it fails; BASE_URL is restored only after the
        // load has been attempted.
        UConstants.BASE_URL = "http://127.0.0.1:1/";
        scroll.scrollTo(0, 10000); // page 2 fails
        Thread.sleep(1100); // the window takes one scroll load a second
        idle(100);
        UConstants.BASE_URL = url;
        // Scrolling back to the top and down again makes a new bottom-reaching scroll, which asks
        // for page 2 again and brings the list to 15.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 10000);
        await(() -> list.getCount() == 15);
        assertEquals("+1", number(list, 14));

        // rad2 switches tabs and reloads the list, which then holds a single -30 entry.
        window.findViewById("rad2").performClick();
        await(() -> list.getCount() == 1);
        assertEquals("-30", number(list, 0));
    }
}
