/*
 * Drives the SDK's user-center windows under Robolectric against the platform server reached
 * through UConstants.BASE_URL. It checks what each window shows, which window or outside link each
 * tap opens, and how lists load further pages. Views are found by their resource names through
 * find. The window opened last is read from UConstants' private WINDOWS list. Network replies
 * arrive off the test thread, so each test waits with await for the expected text or row count
 * before asserting, and uses idle to run work posted to the main looper.
 */
package com.valnonor.sdk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.Gson;
import com.valnonor.sdk.adapter.MessageAdapter;
import com.valnonor.sdk.adapter.ScheduleAdapter;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.adapter.TradeAdapter;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.domain.MessageSumResult;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;
import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.GiftWindow;
import com.valnonor.sdk.window.MessageWindow;
import com.valnonor.sdk.window.MyCouponWindow;
import com.valnonor.sdk.window.PtbWindow;
import com.valnonor.sdk.window.WindowChargeRecord;
import com.valnonor.sdk.window.WindowInvite;
import com.valnonor.sdk.window.WindowMyView;
import com.valnonor.sdk.window.WindowTrumpet;
import com.valnonor.stubs.PlatformServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends SdkTestBase {

    /** The window opened last (UConstants' registry). */
    private BaseWindow top() throws Exception {
        // WINDOWS is private, so it is read by reflection; a window opened by a click is its last
        // entry, and an empty list throws IndexOutOfBoundsException.
        java.lang.reflect.Field f = UConstants.class.getDeclaredField("WINDOWS");
        f.setAccessible(true);
        List<?> windows = (List<?>) f.get(null);
        return (BaseWindow) windows.get(windows.size() - 1);
    }

    /**
     * Works for any view with that name that is a TextView, including rows and dialogs, through
     * the base class's lookup.
     */
    private String text(BaseWindow w, String name) {
        return ((TextView) w.findViewById(name)).getText().toString();
    }

    /**
     * Returns the class of whatever window is on top after the click; if the click opened nothing,
     * the class of the window that was already on top comes back.
     */
    private Class<?> open(View root, String name) throws Exception {
        find(root, name).performClick();
        return top().getClass();
    }

    private String nextIntent() {
        // Robolectric hands out each started intent once, so every call consumes the next one in
        // order; the data URI is returned as a string.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private String clip() {
        // Reads the first item of the primary clip; if nothing was ever copied there is no clip
        // and this throws.
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A list with footer views wraps its adapter, so unwrapping gives the count of data rows
        // only; the end or fail footer is not counted.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    private View row(ListView lv, int i) {
        // A fresh row view built with no convertView shows the adapter's current data, not a
        // recycled child's.
        return rows(lv).getView(i, null, lv);
    }

    /** Scrolls to the last row and lets the scroll settle, as the list's scroll listener hears it. */
    private void scrollToEnd(ListView lv) {
        // Selecting the last position moves the list; idle lets layout run before the idle scroll
        // state is handed by hand to the listener the list holds.
        lv.setSelection(lv.getCount() - 1);
        idle(50);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Reads the message summary through the SDK's call until category -1 is read: NetWork's calls run
     * in parallel, so the refetch on close could otherwise pass the mark-read call.
     */
    private void awaitCategoryRead() throws Exception {
        // Single-element arrays let the lambda and the callback write shared state; reading starts
        // at -1 so the condition stays false until a reply arrives.
        int[] reading = {-1};
        boolean[] asking = {false};
        await(() -> {
            // Only one request is in flight: the flag is set before the call and cleared in both
            // callbacks, so await's repeated polls don't stack up calls.
            if (!asking[0]) {
                asking[0] = true;
                NetWork.getInstance().getSumMessage(new ValnonorCallback<MessageSumResult>() {
                    public void onSuccess(MessageSumResult r) {
                        // The first summary entry is the category this test reads; the wait ends
                        // when its reading value is 1.
                        reading[0] = r.getData().get(0).getReading();
                        asking[0] = false;
                    }

                    public void onFail(Exception e) {
                        asking[0] = false;
                    }
                });
            }
            return reading[0] == 1;
        });
    }

    private int drawable(View root, String view) {
        // Robolectric records the resource id a drawable was created from, so a badge is compared
        // with the id MResource resolves by name.
        return shadowOf(((ImageView) find(root, view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myPageShowsTheUserAndOpensItsPanels() throws Exception {
        // The service dialog's jump loads nothing before the home data arrives, and later loads
        // the chat URL with the user id, so the address depends on that data.
        loggedIn();
        View root = new WindowMyView(activity, m -> { }).getRootView();
        find(root, "iv_kefu").performClick();
        find(latestDialog(), "jump").performClick(); // before the home data: no address yet
        assertNull(shadowOf((WebView) find(latestDialog(), "web")).getLastLoadedUrl());
        find(latestDialog(), "close").performClick();
        // The username fills in once the user info reply is applied; the field checks below would
        // race it without this wait.
        await(() -> text(root, "username").length() > 0);
        assertEquals("账号：10001", text(root, "username"));
        assertEquals("星辰旅人", text(root, "nickname"));
        assertEquals("6", text(root, "coupon_number"));
        assertEquals("0", text(root, "ptb_number"));
        assertEquals("120 / 500", text(root, "tag_tv"));
        assertEquals(MResource.getIdByName(activity, "drawable", "vip_level2"), drawable(root, "tv_level1"));
        assertEquals(MResource.getIdByName(activity, "drawable", "vip_level3"), drawable(root, "tv_level2"));
        // The avatar is fetched separately, so the test waits until its drawable reaches the width
        // the test expects.
        await(() -> ((ImageView) find(root, "user_haed")).getDrawable().getIntrinsicWidth() == 48);

        // progress opens a window describing the rebate at the current and the next VIP level.
        find(root, "progress").performClick();
        assertEquals("当前等级V2可享2%返利，下一级V3可享3%返利", text(top(), "tv_conten1"));
        assertEquals(PtbWindow.class, open(root, "lin_ptb"));
        assertEquals(WindowChargeRecord.class, open(root, "charge_record"));
        assertEquals(MessageWindow.class, open(root, "message_user"));
        assertEquals(WindowTrumpet.class, open(root, "switch_user"));
        assertEquals(WindowInvite.class, open(root, "tv_invite"));
        // re_2 in the invite window, and the sign and task entries, each leave the SDK through a
        // custom-scheme intent whose type query names the page.
        top().findViewById("re_2").performClick();
        assertEquals("yangtuobox://?type=invite", nextIntent());
        find(root, "tv_sign").performClick();
        assertEquals("yangtuobox://?type=sign", nextIntent());
        find(root, "tv_task").performClick();
        assertEquals("yangtuobox://?type=task", nextIntent());

        // Tapping the username copies the bare account id, without the label in front of it, and
        // confirms with a toast.
        find(root, "username").performClick();
        assertEquals("10001", clip());
        assertEquals("已复制", lastToast());

        find(root, "iv_kefu").performClick();
        Dialog service = latestDialog();
        assertTrue(service.isShowing());
        find(service, "jump").performClick();
        assertEquals(UConstants.BASE_URL + "service/chat?uid=10001",
                shadowOf((WebView) find(service, "web")).getLastLoadedUrl());
    }

    @Test
    public void messagesListACategoryAndReadingItClearsItsMarker() throws Exception {
        loggedIn();
        find(new WindowMyView(activity, m -> { }).getRootView(), "message_user").performClick();
        BaseWindow sum = top();
        // Before the summary arrives, the category rows don't respond: top() is still the summary
        // window.
        sum.findViewById("re_1").performClick(); // before the summary: no category opens yet
        assertEquals(sum, top());
        // text4 being filled means the summary for all four categories has been applied.
        await(() -> "账号通知".equals(text(sum, "text4")));
        assertEquals("系统通知 服务通知 交易通知", text(sum, "text1") + " " + text(sum, "text2") + " " + text(sum, "text3"));
        // Markers view1 and view3 start shown and view4 hidden, each following its category's
        // data.
        assertEquals(VISIBLE, sum.findViewById("view1").getVisibility());
        assertEquals(VISIBLE, sum.findViewById("view3").getVisibility());
        assertEquals(GONE, sum.findViewById("view4").getVisibility());

        sum.findViewById("re_1").performClick();
        BaseWindow list = top();
        assertEquals("系统通知", text(list, "title"));
        ListView lv = list.findViewById("list");
        await(() -> lv.getAdapter().getCount() == 2);
        // Row 0's read marker shows while row 1's is hidden, so each row binds its own read state.
        View unread = row(lv, 0);
        assertEquals("平台升级", text(unread, "title"));
        assertEquals(VISIBLE, find(unread, "read").getVisibility());
        assertEquals(GONE, find(row(lv, 1), "read").getVisibility());

        // Opening an item shows the detail scroll view. Its WebView first loads about:blank and
        // only after a delay the message page, which idle(200) lets run.
        lv.performItemClick(unread, 0, 0);
        assertEquals(VISIBLE, list.findViewById("scroll").getVisibility());
        WebView web = list.findViewById("webview");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        idle(200);
        assertEquals(UConstants.BASE_URL + "message/101", shadowOf(web).getLastLoadedUrl());
        // The mark-read call and the refetch on close can run in parallel; waiting here keeps the
        // refetch from still seeing the category unread.
        awaitCategoryRead();

        // The first back closes the detail and the second leaves the list; the summary then
        // refetches and hides view1.
        list.findViewById("iv_back").performClick();
        assertEquals(GONE, list.findViewById("scroll").getVisibility());
        list.findViewById("iv_back").performClick();
        await(() -> sum.findViewById("view1").getVisibility() == GONE);
    }

    @Test
    public void subAccountsAreListedAddedAndRenamed() throws Exception {
        loggedIn();
        BaseWindow w = new WindowTrumpet(activity);
        ListView lv = w.findViewById("list");
        // Three accounts come from the server data; only row 0, the current one, shows the now
        // marker.
        await(() -> lv.getAdapter().getCount() == 3);
        assertEquals("player01", text(row(lv, 0), "trumpet_name"));
        assertEquals(VISIBLE, find(row(lv, 0), "now").getVisibility());
        assertEquals(GONE, find(row(lv, 1), "now").getVisibility());

        w.findViewById("add_trumpet").performClick();
        Dialog add = latestDialog();
        // An empty name is refused with a toast and the dialog stays open.
        find(add, "tv_sure").performClick();
        assertEquals("请输入小号名", lastToast());
        assertTrue(add.isShowing());
        ((EditText) find(add, "et_add")).setText("小号三");
        find(add, "tv_sure").performClick();
        // A valid name closes the dialog before the server replies; the new account shows as row 3
        // once the list reloads.
        assertFalse(add.isShowing());
        await(() -> lv.getAdapter().getCount() == 4);
        assertEquals("小号三", text(row(lv, 3), "trumpet_name"));

        // change_name on row 1 opens a rename dialog for that account, and the list rebinds that
        // row with the new name.
        find(row(lv, 1), "change_name").performClick();
        Dialog rename = latestDialog();
        ((EditText) find(rename, "edit")).setText("大号");
        find(rename, "sure").performClick();
        await(() -> "大号".equals(text(row(lv, 1), "trumpet_name")));
    }

    @Test
    public void giftWindowPagesClaimsAndCopies() throws Exception {
        loggedIn();
        ListView lv = new GiftWindow(activity).findViewById("lv");
        // The first page gives 5 gifts; reaching the end loads a second page of 2, and the footer
        // then shows its end view.
        await(() -> rows(lv).getCount() == 5);
        scrollToEnd(lv);
        await(() -> rows(lv).getCount() == 7);
        assertEquals(VISIBLE, find(lv, "ll_end").getVisibility());

        // Claiming row 1 shows the success toast and leaves the latest dialog closed; the row is
        // rebound with its code shown.
        find(row(lv, 1), "btn").performClick();
        awaitToast("领取成功");
        assertFalse(latestDialog().isShowing());
        View claimed = row(lv, 1);
        // The code is read by stripping the label prefix from tv_code; a second tap on the same
        // button copies it.
        String code = text(claimed, "tv_code").replace("礼包码：", "");
        assertTrue(code, code.startsWith("G2-"));
        assertEquals(VISIBLE, find(claimed, "tv_code").getVisibility());
        find(claimed, "btn").performClick();
        assertEquals(code, clip());
        assertEquals("复制成功", lastToast());
    }

    @Test
    public void myCouponWindowListsHeldCouponsByPage() throws Exception {
        loggedIn();
        ListView lv = new MyCouponWindow(activity).findViewById("lv");
        // Page one holds 5 coupons; the sixth, an expired one, arrives only with page 2, after
        // which the footer shows its end view.
        await(() -> rows(lv).getCount() == 5);
        View first = row(lv, 0);
        assertEquals("2", text(first, "tv_money"));
        assertEquals("无门槛优惠券", text(first, "tv_name"));
        assertEquals("有效期：2099-12-31", text(first, "tv_time"));
        scrollToEnd(lv);
        await(() -> rows(lv).getCount() == 6);
        assertEquals("过期优惠券", text(row(lv, 5), "tv_name"));
        assertEquals(VISIBLE, find(lv, "ll_end").getVisibility());
    }

    @Test
    public void adaptersBindTheirRows() {
        // Each adapter is bound outside any window, from JSON parsed by Gson into the bean the
        // adapter takes.
        Gson gson = new Gson();
        ListView parent = new ListView(activity);
        TradeAdapter trade = new TradeAdapter();
        trade.addData(gson.fromJson("{title:'满级战士账号',server:'星河一服',gamename:'星辰传说',prices:'888',time:'2025-05-01',devicetype:1}",
                TradeResult.ListsBean.class));
        View t = trade.getView(0, null, parent);
        assertEquals("区服：星河一服", text(t, "tv_server"));
        assertEquals("满级战士账号 888 星辰传说", text(t, "tv_title") + " " + text(t, "tv_price") + " " + text(t, "tv_game"));
        // devicetype 1 hides the Android icon and shows the iOS one.
        assertEquals(GONE, find(t, "iv_an").getVisibility());
        assertEquals(VISIBLE, find(t, "iv_ios").getVisibility());

        MessageAdapter message = new MessageAdapter();
        message.addData(gson.fromJson("{title:'标题',content:'内容',addtime:'2025-05-05'}", MessageResult.CBean.class));
        View m = message.getView(0, null, parent);
        assertEquals("标题 内容 2025-05-05", text(m, "tv_title") + " " + text(m, "tv_content") + " " + text(m, "tv_time"));

        ScheduleAdapter schedule = new ScheduleAdapter();
        schedule.addData(gson.fromJson("{day:'05-20',hour:'10:00',servername:'星河五服'}", ScheduleResult.ListsBean.class));
        View s = schedule.getView(0, null, parent);
        assertEquals("05-20 10:00 星河五服", text(s, "tv_day") + " " + text(s, "tv_time") + " " + text(s, "tv_name"));

        StrategyAdapter strategy = new StrategyAdapter(true);
        strategy.addData(gson.fromJson("{tag:'攻略',post_title:'新手指南',pic:''}", StrategyResult.ListsBean.class));
        View g = strategy.getView(0, null, parent);
        assertEquals("攻略 新手指南", text(g, "tv_tag") + " " + text(g, "tv_title"));
        // An empty pic hides the image view.
        assertEquals(GONE, find(g, "iv").getVisibility());
    }

    @Test
    public void adapterFillsAShortListRebindsAVisibleRowAndShowsTheLoadingFooter() {
        Gson gson = new Gson();
        ListView lv = new ListView(activity);
        // The list is attached to the activity's layout so getChildAt and getLastVisiblePosition
        // see real children.
        activity.setContentView(lv);
        TradeAdapter trade = new TradeAdapter();
        int[] requests = {0};
        // Each load-more call bumps the counter, so the test counts how often the adapter asks for
        // another page.
        trade.setOnLoadMoreListener(lv, () -> requests[0]++);
        lv.setAdapter(trade);
        List<TradeResult.ListsBean> page = new ArrayList<>();
        for (int i = 0; i < 140; i++) {
            page.add(gson.fromJson("{title:'号" + i + "',server:'一服',prices:'8',devicetype:1}", TradeResult.ListsBean.class));
        }
        trade.addData(page.subList(0, 2));
        idle(100);
        // The count reaching 1 with no scroll event shows the adapter asks for more on its own
        // when the rows don't fill the list.
        trade.loadMoreComplete(); // two rows do not fill the list, which is at its bottom
        idle(100);
        assertEquals(1, requests[0]);

        // setItem swaps the data at row 0 and redraws the visible child in place, with no new
        // adapter.
        trade.setItem(0, page.get(139));
        assertEquals("号139", text(lv.getChildAt(0), "tv_title"));

        trade.addData(page.subList(2, 140));
        trade.loadMoreComplete();
        idle(100);
        AbsListView.OnScrollListener listener = shadowOf(lv).getOnScrollListener();
        // onScroll reports first visible 130, 10 visible, 140 total, so the last visible row is
        // 139, the end of the data; the idle state that follows makes the second request.
        listener.onScroll(lv, 130, 10, 140);
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(100);
        assertEquals(2, requests[0]);
        // The list ends with its last position, the loading footer, in view.
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
    }

    @Test
    public void refusalsShowTheServersMessageAndAFailedPageIsAskedAgain() throws Exception {
        loggedIn();
        ListView gifts = new GiftWindow(activity).findViewById("lv");
        await(() -> rows(gifts).getCount() == 5);
        // The server refuses row 3's gift; the toast carries its message and the button keeps its
        // unclaimed label.
        find(row(gifts, 3), "btn").performClick();
        awaitToast("礼包已领完");
        assertEquals("领取", text(row(gifts, 3), "btn"));

        BaseWindow trumpets = new WindowTrumpet(activity);
        ListView lv = trumpets.findViewById("list");
        await(() -> lv.getAdapter().getCount() == 3);
        trumpets.findViewById("add_trumpet").performClick();
        ((EditText) find(latestDialog(), "et_add")).setText("小号一");
        find(latestDialog(), "tv_sure").performClick();
        awaitToast("小号名称已存在");
        assertEquals(3, lv.getAdapter().getCount());

        ListView coupons = new MyCouponWindow(activity).findViewById("lv");
        await(() -> rows(coupons).getCount() == 5);
        // With the server stopped, the page-2 request fails: a connection toast appears and the
        // footer shows its failure view.
        server.stop();
        scrollToEnd(coupons);
        awaitToast("连接异常，请稍后再试");
        assertEquals(VISIBLE, find(coupons, "ll_fail").getVisibility());
        // A new server may get a different port, so BASE_URL is rebuilt from getPort before the
        // next scroll asks for page 2 again.
        server = PlatformServer.start(0, null);
        UConstants.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        scrollToEnd(coupons);
        await(() -> rows(coupons).getCount() == 6);
        assertEquals(VISIBLE, find(coupons, "ll_end").getVisibility());
    }
}
