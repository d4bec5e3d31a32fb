/*
 * Robolectric tests for ScanPhoneMainActivity, the checklist screen for one order. The static
 * helpers build check items and orders as maps and store each order in `server.orders` under its
 * number. Other helpers write the login JSON into the "mmkv" shared preferences and open the
 * screen with an orderNum/serverCode intent. `open` waits until the order number is shown and the
 * list has rows. The tap helpers first move the main-looper clock on by one second so a debounce
 * does not drop the tap, then idle so the posted work runs. Assertions read text views, fragments,
 * toasts and what the server recorded in `orderPays`, `orderPayQueries` and the order maps.
 */
package com.jallalor.mds.scanphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.scanphone.fragment.ServiceFinishActivity;
import com.jallalor.mds.scanphone.fragment.SettingActivity;
import com.jallalor.mds.sdk.scan.cache.db.DataDb;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ScanPhoneMainActivityTest extends AppTestSupport {
    /**
     * Login JSON for a user who is not a white user and whose default device has serial V100. The
     * layout test and the no-VCI test vary these two fields.
     */
    public static final String LOGIN = "{\"whiteUser\":false,\"defaultDevice\":{\"sn\":\"V100\"}}";
    /**
     * Set by every `open`, so it always controls the most recently opened screen. The polling test
     * pauses through it.
     */
    private ActivityController<ScanPhoneMainActivity> controller;

    /** A check item: type, name, state (1 untested, 2 tested and unpaid, 3 done), fee, coupon, report. */
    public static Map<String, Object> item(int type, String name, int state, String fee, boolean coupon, String reportSn) {
        // `Map.of` rejects null values, so `reportSn` (null for untested items) is added
        // afterwards to the HashMap, which accepts null. The original fee is set equal to the fee.
        Map<String, Object> item = new HashMap<>(Map.of("checkType", type, "checkTypeStr", name, "state", state,
                "fee", fee, "originalFee", fee, "useCoupon", coupon));
        item.put("reportSn", reportSn);
        return item;
    }

    /** An order on the server: customer 13800000001, service code S88, the deposit and the items. */
    @SafeVarargs
    public static Map<String, Object> order(VendorServer server, String orderNum, String deposit, Map<String, Object>... items) {
        // The paid fee and the coupon offset start at "0". The items are copied into a mutable
        // ArrayList, and `List.of` rejects null items.
        Map<String, Object> order = new HashMap<>(Map.of("orderNum", orderNum, "serviceCode", "S88", "phone", "13800000001",
                "appointmentFee", deposit, "paidFee", "0", "couponOffsetFee", "0", "checkItemInfoList", new ArrayList<>(List.of(items))));
        // Putting the order under an existing number replaces the earlier order.
        server.orders.put(orderNum, order);
        return order;
    }

    /** The scan-phone login as its login screen leaves it in the KV store. */
    public static void login(String loginInfo) {
        // `commit` writes synchronously, so the login is in place before the activity reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE).edit().putString("sp_login_info", loginInfo).commit();
    }

    /** The host by Intent (its caller's orderNum and serverCode): the order checklist, loaded. */
    private ScanPhoneMainActivity open(String orderNum) throws Exception {
        controller = Robolectric.buildActivity(ScanPhoneMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScanPhoneMainActivity.class).putExtra("orderNum", orderNum).putExtra("serverCode", "S88")).setup();
        ScanPhoneMainActivity host = controller.get();
        // The screen counts as loaded only when the order number is displayed and at least one row
        // has been laid out.
        waitFor(() -> orderNum.equals(text(host, R.id.tv_order)) && list(host).getChildCount() > 0);
        return host;
    }

    private static String text(ScanPhoneMainActivity host, int id) {
        // Returns null when the id is not in the layout. A view that is not a TextView throws a
        // ClassCastException.
        return host.findViewById(id) == null ? null : ((TextView) host.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(ScanPhoneMainActivity host) {
        // The list is measured and laid out on every call, so its children reflect the adapter's
        // current data.
        RecyclerView list = host.findViewById(R.id.recycler_view_setting);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Taps a check item a second after the last tap (the list drops taps within 1 s). */
    private static void tapItem(ScanPhoneMainActivity host, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(host).getChildAt(position).performClick();
        // Idling after the click runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ScanPhoneMainActivity host, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(ScanPhoneMainActivity host, String tag) {
        // Returns null when no fragment carries the tag, so callers must first make the dialog
        // appear.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theOrderShowsItsPhoneNumberAndFeesAndTheChosenItemsArePaidByQrCode() throws Exception {
        login(LOGIN);
        // Two items are tested and unpaid (30 and 20) and one is untested (15) with no report.
        order(server, "SP1001", "10", item(2, "OBD检测", 2, "30", false, "R1"), item(1, "一键检测", 2, "20", false, "R2"),
                item(4, "专项检测", 1, "15", false, null));
        ScanPhoneMainActivity host = open("SP1001");
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0001", text(host, R.id.tv_phone));
        assertEquals("S88", text(host, R.id.tv_server_code));
        // The deposit of 10 appears as a negative amount with two decimals.
        assertEquals("-￥10.00元", text(host, R.id.tv_need_deposit_num));
        // Before anything is selected the due amount shows as ￥0元, without decimals.
        assertEquals("￥0元", text(host, R.id.tv_need_pay_num));
        tapItem(host, 0);
        tapItem(host, 1);
        // Selecting rows 0 and 1 gives 30 + 20 = 50 in total. The amount due is 50 − 10 deposit =
        // 40.
        assertEquals("￥50.00元", text(host, R.id.tv_all_money));
        assertEquals("￥40.00元", text(host, R.id.tv_need_pay_num));

        // Waits until the QR-code pay dialog is shown with its price view.
        tap(host, R.id.btnWeiXinPay);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvPayPrice) != null);
        assertEquals("微信扫码支付 ￥40.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPayPrice)).getText().toString());
        // The pay request sent to the server carries the due amount "40.00" and exactly the two
        // selected items.
        assertEquals("40.00", server.orderPays.get(0).get("price"));
        assertEquals(2, ((List<?>) server.orderPays.get(0).get("items")).size());
    }

    @Test
    public void theDueNeverFallsBelowZeroAndTheDepositRoundsHalfUp() throws Exception {
        login(LOGIN);
        // The deposit of 60 exceeds the selected total of 50, so the due amount is clamped to 0.00
        // instead of showing −10.
        order(server, "SP1002", "60", item(2, "OBD检测", 2, "30", false, "R1"), item(1, "一键检测", 2, "20", false, "R2"));
        // A deposit of "7.005" must be shown as 7.01, which rounds the third decimal half up.
        order(server, "SP1003", "7.005", item(2, "OBD检测", 2, "30", false, "R1"));
        ScanPhoneMainActivity host = open("SP1002");
        tapItem(host, 0);
        tapItem(host, 1);
        assertEquals("￥0.00元", text(host, R.id.tv_need_pay_num));
        host = open("SP1003");
        assertEquals("-￥7.01元", text(host, R.id.tv_need_deposit_num));
    }

    @Test
    public void couponItemsAreNotPaidNoNetworkIsToldAndOnlyATestedOrderEnds() throws Exception {
        login(LOGIN);
        // Item 0 uses a coupon and is not paid for. Only item 1 can be selected for payment.
        order(server, "SP1004", "0", item(2, "OBD检测", 2, "30", true, "R1"), item(1, "一键检测", 2, "20", false, "R2"));
        ScanPhoneMainActivity host = open("SP1004");
        // With nothing selected, the pay button only shows a toast asking the user to choose
        // items.
        tap(host, R.id.btnWeiXinPay);
        assertEquals("请选择要支付的项目", ShadowToast.getTextOfLatestToast());
        tapItem(host, 1);
        // Clearing the active network makes the next pay tap show the no-network toast instead of
        // sending a request.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(host, R.id.btnWeiXinPay);
        assertEquals("请检测网络是否连接", ShadowToast.getTextOfLatestToast());

        order(server, "SP1005", "0", item(4, "专项检测", 1, "15", false, null));
        // An order whose only item is untested refuses to end and shows a toast.
        tap(open("SP1005"), R.id.btnCancelOrder);
        assertEquals("您尚未检测或该订单无需执行完成检测！", ShadowToast.getTextOfLatestToast());
        ScanPhoneMainActivity tested = open("SP1004");
        // An order with tested items asks for confirmation in the "connect_dialog" fragment before
        // it ends.
        tap(tested, R.id.btnCancelOrder);
        DialogFragment end = dialog(tested, "connect_dialog");
        assertEquals("是否确定结束本次检测？", ((TextView) end.requireView().findViewById(R.id.tvContent)).getText().toString());
        end.requireView().findViewById(R.id.btnConfirm).performClick();
        // Confirming replaces the container's content with ServiceFinishActivity, and the server
        // marks the order finished.
        waitFor(() -> tested.getSupportFragmentManager().findFragmentById(R.id.sp_container) instanceof ServiceFinishActivity);
        assertEquals(true, server.orders.get("SP1004").get("finished"));
    }

    /** Pay, cancel order, start scan visibility and the deposit title, in the layout the order gives. */
    private static String layout(ScanPhoneMainActivity host) {
        // Builds a four-digit string: 1 for each view that is visible, 0 otherwise, in the order
        // pay, cancel order, start scan, deposit title.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.btnWeiXinPay, R.id.btnCancelOrder, R.id.btnStartScan, R.id.textView9}) {
            shown.append(host.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }

    @Test
    public void theLayoutFollowsWhiteUserThenSourceTypeThenTheReportThenTheDefault() throws Exception {
        // SP1006 has sourceType 1, SP1007 has a tested item with a report, and SP1008 has only an
        // untested item.
        order(server, "SP1006", "0", item(2, "OBD检测", 2, "30", false, "R1")).put("sourceType", 1);
        order(server, "SP1007", "0", item(2, "OBD检测", 2, "30", false, "R1"));
        order(server, "SP1008", "0", item(2, "OBD检测", 1, "30", false, null));
        login("{\"whiteUser\":true,\"defaultDevice\":{\"sn\":\"V100\"}}");
        // For a white user, SP1006 hides pay and the deposit title and shows cancel and start
        // scan.
        assertEquals("0110", layout(open("SP1006")));
        login(LOGIN);
        // For a user who is not a white user, SP1006 and SP1008 both give 0111. SP1007 with a
        // report gives 1101: pay, cancel and deposit title, but no scan.
        assertEquals("0111", layout(open("SP1006")));
        assertEquals("1101", layout(open("SP1007")));
        assertEquals("0111", layout(open("SP1008")));
    }

    @Test
    public void aNewOrderNumberClearsTheCachesAndWithoutAVciTheItemAsksForTheSettings() throws Exception {
        // This login has no default device, so there is no VCI for the item tap at the end.
        login("{\"whiteUser\":false}");
        order(server, "SP1009", "0", item(2, "OBD检测", 2, "30", false, "R1"));
        // Caches are prepared for SP1009: the saved order number, the scan result keyed by that
        // order, and the valuation mileage.
        MMKVUtils.INSTANCE.saveSpOrderNum("SP1009");
        DataDb.getInstance().saveValue("reportNormalScanResultSP1009", "{\"brand\":\"大众\"}");
        DataDb.getInstance().saveValue("ValuationMileage", "12 万公里");
        ScanPhoneMainActivity host = open("SP1009");
        // Opening the same order number keeps these caches and loads them.
        assertEquals("大众", MMKVUtils.INSTANCE.getNormalScanResult().getBrand());
        assertEquals("12 万公里", ScanConfig.mValuationMileage);
        order(server, "SP1010", "0", item(2, "OBD检测", 2, "30", false, "R1"));
        // Opening a different order number clears the scan result and its keyed entry, then saves
        // the new number.
        ScanPhoneMainActivity next = open("SP1010");
        assertNull(MMKVUtils.INSTANCE.getNormalScanResult());
        assertNull(DataDb.getInstance().readValue("reportNormalScanResultSP1009", null));
        assertEquals("SP1010", MMKVUtils.INSTANCE.getSpOrderNum());

        // Tapping an item without a VCI shows a dialog whose confirm button leads to the settings.
        // Confirming it puts SettingActivity in the container.
        tapItem(next, 0);
        DialogFragment noVci = dialog(next, "connect_dialog");
        assertEquals("去设置", ((TextView) noVci.requireView().findViewById(R.id.btnConfirm)).getText().toString());
        noVci.requireView().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.sp_container) instanceof SettingActivity);
    }

    /** Lets the server's answer to the last query reach the screen. */
    private static void answered() throws Exception {
        // Gives the server's reply real time to arrive, then idles the main looper so the
        // callbacks posted to it run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidOrderIsPolledEveryTwoSecondsUntilTheQrCodeClosesOrTheScreenPauses() throws Exception {
        login(LOGIN);
        order(server, "SP1011", "0", item(2, "OBD检测", 2, "30", false, "R1"));
        ScanPhoneMainActivity host = open("SP1011");
        tapItem(host, 0);
        tap(host, R.id.btnWeiXinPay);
        // The first status query is sent right after the pay dialog opens.
        waitFor(() -> server.orderPayQueries == 1);
        answered();
        // Moving the clock on by two seconds triggers exactly one more query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> server.orderPayQueries == 2);
        answered();
        // Once the QR-code dialog is dismissed, four more seconds pass without a query, so the
        // count stays at 2.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, server.orderPayQueries);

        tap(host, R.id.btnWeiXinPay);
        waitFor(() -> server.orderPayQueries == 3);
        answered();
        // Pausing the screen also stops polling: the count stays at 3 through the next four
        // seconds.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, server.orderPayQueries);
    }
}
