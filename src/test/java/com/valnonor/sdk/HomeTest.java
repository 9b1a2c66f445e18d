/*
 * Drives WindowHome and its notice, gift, trade, my and coupon pages through real views. Helpers
 * read the single page in the content frame, switch tabs by clicking radio buttons, build list
 * rows straight from the adapter, and feed the scroll listener a bottom-reached sequence. Most
 * tests log in, open the home window, then await asynchronous updates such as badge counts or row
 * counts before asserting. The tests cover claiming, copying, filtering, sorting, searching and
 * paging, notice read marks with the delayed web load, and the refusal when there is no session.
 */
package com.valnonor.sdk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.BaseWindow;
import com.valnonor.sdk.window.WindowGiftDetailes;
import com.valnonor.sdk.window.WindowHome;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WindowHome as the float button opens it, with its notice, gift, trade, my and coupon pages. */
public class HomeTest extends SdkTestBase {

    /**
     * Set by openHome or directly by a test. Every helper below reads its views from it.
     */
    private WindowHome home;

    private void openHome() {
        // The session from loggedIn is what lets the window's requests succeed. The refusal test
        // builds the window without it.
        loggedIn();
        home = new WindowHome(activity);
    }

    private String badge(String name) {
        TextView badge = home.findViewById(name);
        // A hidden badge reads as "", so tests use "" to mean no badge, whatever stale text the
        // view holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The page the home window shows. */
    private View shown() {
        ViewGroup content = home.findViewById("content");
        // Fails at once if a tab swap left two pages, or none, in the content frame.
        assertEquals(1, content.getChildCount());
        return content.getChildAt(0);
    }

    private View tab(String name) {
        home.findViewById(name).performClick();
        return shown();
    }

    /** The page's list rows, without the load-more footer. */
    private List<View> rows(View page) {
        ListView list = (ListView) find(page, "list");
        List<View> rows = new ArrayList<>();
        // Footers sit at the end of the adapter's count, so subtracting them leaves only data
        // rows. A list with no adapter yet counts 0, so await keeps polling until data arrives.
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            // Passing no convertView builds each row fresh from the adapter's current data.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private List<String> texts(View page, String name) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(page)) {
            texts.add(text(row, name));
        }
        return texts;
    }

    /**
     * The row view, position and id all use the position, so listeners that read either one see
     * the same index.
     */
    private void click(View page, int position) {
        ((ListView) find(page, "list")).performItemClick(rows(page).get(position), position, position);
    }

    /** Scrolls to the bottom and settles there, as the ListView tells its scroll listener. */
    private void scrollToBottom(View page) {
        ListView list = (ListView) find(page, "list");
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int n = list.getAdapter().getCount();
        // Reports items 0 to n-1 visible out of n, so the last item is in view. The idle state
        // that follows is the signal the page acts on.
        listener.onScroll(list, 0, n, n);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void homeShowsTheBadgesAndTheTabsSwapThePages() throws Exception {
        openHome();
        // Awaits the gift badge, then checks the notice badge directly, so both must be set by the
        // time the gift badge shows 5.
        await(() -> badge("tv_gift").equals("5"));
        assertEquals("2", badge("tv_notice"));
        // The notice page shows first. Each tab's page is then recognised by a view only that page
        // has.
        assertNotNull(find(shown(), "webview"));
        assertNotNull(find(tab("rad2"), "radG"));
        assertNotNull(find(tab("rad3"), "rank_type"));
        assertNotNull(find(tab("rad4"), "lin_coupon"));
        assertNotNull(find(tab("rad1"), "webview"));
    }

    @Test
    public void aNoticeOpensItsPageAndIsMarkedRead() throws Exception {
        openHome();
        View page = shown();
        await(() -> rows(page).size() == 4);
        assertEquals("新手攻略", text(rows(page).get(0), "title"));
        // The first notice is unread, so its read marker is visible.
        assertEquals(View.VISIBLE, find(rows(page).get(0), "read").getVisibility());
        await(() -> badge("tv_notice").equals("2"));

        click(page, 0);
        assertEquals(View.VISIBLE, find(page, "scroll").getVisibility());
        assertEquals(View.VISIBLE, find(page, "back").getVisibility());
        WebView web = (WebView) find(page, "webview");
        // The webview is first reset to about:blank. It loads the notice URL only after a delay,
        // which idle(200) covers.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        idle(200);
        assertEquals(UConstants.BASE_URL + "notice/4", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, find(rows(page).get(0), "read").getVisibility());
        // Opening the unread notice lowers the badge from 2 to 1.
        await(() -> badge("tv_notice").equals("1"));

        find(page, "back").performClick();
        assertEquals(View.GONE, find(page, "scroll").getVisibility());
        assertEquals(View.GONE, find(page, "back").getVisibility());
        click(page, 1);
        // Opening the second notice clears the last unread one, so the badge hides and reads "".
        await(() -> badge("tv_notice").isEmpty());
    }

    @Test
    public void withoutASessionTheHomeToastsTheRefusal() throws Exception {
        // No loggedIn call here, so the window starts without a session.
        home = new WindowHome(activity);
        awaitToast("请先登录");
        assertEquals("", badge("tv_gift"));
        assertEquals("", badge("tv_notice"));
    }

    @Test
    public void aGiftIsClaimedItsCodeShownAndCopiedAndItsDetailsOpen() throws Exception {
        openHome();
        await(() -> badge("tv_gift").equals("5"));
        View page = tab("rad2");
        await(() -> rows(page).size() == 7);
        assertEquals("每日礼包", text(rows(page).get(1), "name"));
        // revice on an unclaimed gift claims it. The row then shows the new code after its label.
        find(rows(page).get(1), "revice").performClick();
        awaitToast("领取成功");
        String code = text(rows(page).get(1), "code");
        // Claimed codes are generated, so only their shape is checked: the G2- prefix and eight
        // word characters.
        assertTrue(code, code.matches("礼包码:G2-\\w{8}"));
        Dialog dialog = latestDialog();
        // substring(4) drops the four-character label in front of the code.
        assertEquals(code.substring(4), ((TextView) find(dialog, "code")).getText().toString());
        find(dialog, "copy").performClick();
        assertEquals(code.substring(4), clipboard());
        assertEquals("复制成功", lastToast());
        assertFalse(dialog.isShowing());
        // The claim lowers the gift badge from 5 to 4.
        await(() -> badge("tv_gift").equals("4"));

        click(page, 4);
        BaseWindow top = top();
        // The details window is the newest entry in UConstants' window list.
        assertTrue(top instanceof WindowGiftDetailes);
        assertEquals("经验药水x5", ((TextView) top.findViewById("content")).getText().toString());
        assertEquals("双线服", ((TextView) top.findViewById("range")).getText().toString());

        // rad2 and rad3 inside the gift page are its own filters, separate from the home tabs with
        // the same names. Each filter replaces the rows.
        find(page, "rad2").performClick();
        await(() -> rows(page).size() == 4);
        assertEquals(List.of("会员礼包", "周末礼包", "回归礼包", "公会礼包"), texts(page, "name"));
        find(page, "rad3").performClick();
        await(() -> rows(page).size() == 2);
        assertEquals(List.of("新手礼包", "每日礼包"), texts(page, "name"));
    }

    private BaseWindow top() throws Exception {
        // WINDOWS is private, so reflection reads it. Its last entry is the window added most
        // recently.
        Field field = UConstants.class.getDeclaredField("WINDOWS");
        field.setAccessible(true);
        List<?> windows = (List<?>) field.get(null);
        return (BaseWindow) windows.get(windows.size() - 1);
    }

    @Test
    public void aHeldGiftCopiesItsCodeAndAnEmptyOneIsRefused() throws Exception {
        openHome();
        View page = tab("rad2");
        await(() -> rows(page).size() == 7);
        // Row 0 already holds a code, so revice copies it instead of claiming.
        assertEquals("礼包码:G1-7HQ2KD9M", text(rows(page).get(0), "code"));
        find(rows(page).get(0), "revice").performClick();
        assertEquals("G1-7HQ2KD9M", clipboard());
        assertEquals("复制成功,请在游戏内兑换", lastToast());

        find(rows(page).get(3), "revice").performClick();
        awaitToast("礼包已领完");
        // The exhausted gift is refused, its row shows the remaining share, and no code dialog
        // opens.
        assertEquals("剩余:.00%", text(rows(page).get(3), "code"));
        assertNull(latestDialog());
    }

    @Test
    public void tradesSearchSortAndLoadTheNextPage() throws Exception {
        openHome();
        View page = tab("rad3");
        await(() -> rows(page).size() == 5);
        // The first page holds five trades in server order.
        assertEquals(List.of("战士 公会会长", "新手号", "法师 全时装", "弓手账号", "战士 稀有坐骑"), texts(page, "title"));

        scrollToBottom(page);
        // Scrolling to the bottom appends the next page's two trades.
        await(() -> rows(page).size() == 7);
        assertEquals(List.of("法师小号", "满级战士账号"), texts(page, "title").subList(5, 7));

        find(page, "rank_type").performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Choosing the high-to-low sort closes the popup, relabels rank_type and reloads from the
        // first page, so the list drops back to five rows.
        find(popup.getContentView(), "tv_values_down").performClick();
        assertFalse(popup.isShowing());
        assertEquals("价格从高到低", text(page, "rank_type"));
        await(() -> rows(page).size() == 5);
        assertEquals(List.of("法师 全时装", "满级战士账号", "战士 公会会长", "战士 稀有坐骑", "弓手账号"), texts(page, "title"));

        EditText edit = (EditText) find(page, "edit");
        edit.setText("战士");
        // The search action filters by the typed text, and three titles contain it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(page).size() == 3);
        assertEquals(List.of("满级战士账号", "战士 公会会长", "战士 稀有坐骑"), texts(page, "title"));
        rows(page).get(1).performClick();
        // The tapped row's trade id goes into the box app link as transform_id.
        assertEquals("yangtuobox://?type=buy_detail&transform_id=7",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tradePagesEndAtTheLastPage() throws Exception {
        openHome();
        View page = tab("rad3");
        await(() -> rows(page).size() == 5);
        scrollToBottom(page);
        await(() -> rows(page).size() == 7);
        scrollToBottom(page);
        ListView list = (ListView) find(page, "list");
        // The second scroll adds no rows. Instead the footer at position 7 shows its end marker.
        await(() -> list.getFooterViewsCount() == 1
                && find(list.getAdapter().getView(7, null, list), "ll_end").getVisibility() == View.VISIBLE);
        assertEquals(7, rows(page).size());
    }

    @Test
    public void aCouponIsClaimedThenHeldAndExpandOpensTheBox() throws Exception {
        openHome();
        find(tab("rad4"), "lin_coupon").performClick();
        View page = shown();
        await(() -> rows(page).size() == 4);
        // The claim page lists four coupons, and claiming the third removes it from the list.
        assertEquals(List.of("3", "20", "2", "30"), texts(page, "coupon_money"));
        find(rows(page).get(2), "use_coupon").performClick();
        awaitToast("领取成功");
        await(() -> rows(page).size() == 3);
        assertEquals(List.of("3", "20", "30"), texts(page, "coupon_money"));

        // rad2 here is the coupon page's own tab. Only rows with a visible use_coupon can be
        // expanded.
        find(page, "rad2").performClick();
        await(() -> rows(page).size() == 7);
        List<String> expandable = new ArrayList<>();
        for (View row : rows(page)) {
            if (find(row, "use_coupon").getVisibility() == View.VISIBLE) {
                expandable.add(text(row, "coupon_money") + text(row, "use_coupon"));
            }
        }
        assertEquals(List.of("1膨胀", "2膨胀"), expandable);
        find(rows(page).get(6), "use_coupon").performClick();
        // Expanding the last row opens the box app's expansion route with that coupon's id and
        // tab=1.
        assertEquals("yangtuobox://?type=expansion_ticket&id=9&tab=1",
                shadowOf(activity).getNextStartedActivity().getDataString());

        tab("rad1");
        // Switching away and back returns the same page view, so the coupon list's state survives
        // tab swaps.
        assertEquals(page, tab("rad4"));
        find(page, "back").performClick();
        // back returns from the coupon list to the page that holds lin_coupon.
        assertNotNull(find(shown(), "lin_coupon"));
    }
}
