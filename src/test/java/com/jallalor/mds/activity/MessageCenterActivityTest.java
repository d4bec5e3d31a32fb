/*
 * Tests the message center and message detail screens against the test server. Message types
 * become tabs in llMain, the selected type's messages fill RvMessageCenter, and opening a message
 * shows it either as HTML or as a link, reports it read and lowers the unread count in prefs. open
 * signs a user in through C90Application and waits until either a toast or rows appear, since a
 * load ends in one or the other. The tests also cover paging with pull-to-refresh and load more, a
 * signed-out server answer, no network, and a server with no types.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.MineActivity;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.widget.CurrencyRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends AppTestSupport {
    private static RecyclerView list(MessageCenterActivity screen) {
        return screen.findViewById(R.id.RvMessageCenter);
    }

    /**
     * Lays the list out at 480 by 2000 pixels so its rows exist as children; position is the child
     * index, top first.
     */
    private static String title(MessageCenterActivity screen, int position) {
        RecyclerView list = list(screen);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvMessageTitle)).getText().toString();
    }

    private MessageCenterActivity open(String username) throws Exception {
        LoginUser user = new LoginUser();
        user.setUsername(username);
        C90Application.getInstance().setLoginUser(user);
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Waits for either outcome: a toast from a failed load, or at least one row.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || list(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void messagesOfTheFirstTypeOpenAsTextOrLinkAndAreReportedRead() throws Exception {
        server.addMessageType(1, "通知");
        server.addMessageType(2, "活动");
        // The fourth argument is 1 for an HTML body and 2 for a link, as the asserts below show.
        server.addMessage(1, "tech01", "保养提醒", 1, "<p>请按时保养</p>");
        server.addMessage(2, "tech01", "春季活动", 1, "<p>活动</p>");
        server.addMessage(1, "tech01", "新功能", 2, "https://h5.example/news/1");
        MineActivity mine = tapAndStart(openHome(true), R.id.viewMine, MineActivity.class);
        MessageCenterActivity screen = tapAndStart(mine, R.id.btnMessages, MessageCenterActivity.class);
        // Only the first type's messages load at first, so two of the three show.
        waitFor(() -> list(screen).getAdapter().getItemCount() == 2);

        LinearLayout tabs = screen.findViewById(R.id.llMain);
        assertEquals("活动", ((TextView) tabs.getChildAt(1)).getText());
        // The selected first tab is drawn in jbt_new_color.
        assertEquals(screen.getColor(R.color.jbt_new_color), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        // The most recently added message is on top.
        assertEquals("新功能", title(screen, 0));
        // Advancing 400 ms first makes the next click count; the click on row 0 right after the
        // one on row 1 falls inside 400 ms and opens nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        list(screen).getChildAt(1).performClick();
        list(screen).getChildAt(0).performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, nextStarted(screen)).setup().get();
        assertNull("a second tap within 400 ms opens nothing", nextStarted(screen));
        assertEquals("保养提醒", detail.getTitle());
        assertTrue(((TextView) detail.findViewById(R.id.MessageTimeTextView)).getText().toString().startsWith("2024-05-01"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.MessageTextView)).getLastLoadDataWithBaseURL().data.contains("<p>请按时保养</p>"));
        // Reading one message lowers the stored unread count to 2, sets readStatus to 1 on the
        // server, and hides that row's unread badge.
        waitFor(() -> prefs.getMessageUnReadCount() == 2);
        assertEquals(1, server.messages.get(0).get("readStatus"));
        assertEquals(View.GONE, list(screen).getChildAt(1).findViewById(R.id.tvMessageUnread).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        list(screen).getChildAt(0).performClick();
        // A link message opens the web page with the guid and clientId appended to the link's
        // query.
        assertEquals("https://h5.example/news/1?guid=guid-tech01&clientId=CLIENT_ID_PLACEHOLDER",
                nextStarted(screen).getStringExtra("URL"));
        waitFor(() -> prefs.getMessageUnReadCount() == 1);
        assertEquals(1, prefs.getMessageUnReadCount());
    }

    @Test
    public void aPullReloadsTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        server.addUser("tech01", "13800000001", "secret1");
        server.addMessageType(1, "通知");
        server.addMessageType(2, "活动");
        for (int i = 1; i <= 3; i++) {
            server.addMessage(1, "tech01", "通知" + i, 1, "<p/>");
        }
        server.addMessage(2, "tech01", "活动1", 1, "<p/>");
        // Three messages of type 1 with a page size of two: the first load shows two rows, and a
        // load more adds the third.
        server.messagePageSize = 2;
        MessageCenterActivity screen = open("tech01");
        CurrencyRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);

        // Removing the user on the server makes load more fail with the not-signed-in toast; once
        // the user is put back, the retry appends the page.
        Map<String, Object> user = server.users.remove("guid-tech01");
        refresh.autoLoadMore();
        waitFor(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
        server.users.put("guid-tech01", user);
        refresh.autoLoadMore();
        waitFor(() -> list(screen).getAdapter().getItemCount() == 3);
        // The first message added ends up last, at position 2.
        assertEquals("通知1", title(screen, 2));
        // A refresh reloads only the first page, so the list goes back to two rows.
        refresh.autoRefresh();
        waitFor(() -> list(screen).getAdapter().getItemCount() == 2);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        ((LinearLayout) screen.findViewById(R.id.llMain)).getChildAt(1).performClick();
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("活动1", title(screen, 0));
    }

    @Test
    public void serverFailuresAndMissingTypesAreShown() throws Exception {
        server.addMessageType(1, "通知");
        // "nobody" is unknown to the server, so the load ends with the not-signed-in toast.
        open("nobody");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        server.messageTypes.clear();
        MessageCenterActivity screen = open("tech01");
        // With no types on the server, no tabs are built.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.llMain)).getChildCount());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, a refresh stops at the no-network toast, which is already shown
        // when the call returns.
        shadowOf(network).setActiveNetworkInfo(null);
        ((CurrencyRefreshLayout) screen.findViewById(R.id.refresh_layout)).autoRefresh();
        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // With the network back and a type added, the next refresh rebuilds the tabs.
        shadowOf(network).setActiveNetworkInfo(online);
        server.addMessageType(1, "通知");
        ((CurrencyRefreshLayout) screen.findViewById(R.id.refresh_layout)).autoRefresh();
        waitFor(() -> ((LinearLayout) screen.findViewById(R.id.llMain)).getChildCount() == 1);
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llMain)).getChildCount());
    }
}
