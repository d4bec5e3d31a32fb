/*
 * Checks the search screen that a tapped fault code opens. Each test builds the path map and the
 * code into an Intent, creates the screen, and reads back the URL its WebView last loaded and the
 * two path labels. The cases show how the term is built: entry 1 of the path, cut before "==",
 * joined to the code with "+". When entry 1 is 自动扫描, entry 0 is used instead.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.model.IntentTitleLeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaiDuSearchActivityTest {
    private static final String SEARCH = "http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=";

    /** Opens the search as the fault-code list does: the path shown there and the tapped code. */
    private static BaiDuSearchActivity search(String code, String... path) {
        // Keys are the entries' positions 0, 1, 2…, since each put uses the current size. For
        // ("环检==V1.00", "ABC", "读故障码"), key 1 is "ABC".
        Map<Integer, String> map = new HashMap<>();
        for (String entry : path) {
            map.put(map.size(), entry);
        }
        IntentTitleLeader leader = new IntentTitleLeader();
        leader.setMapLeader(map);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiDuSearchActivity.class);
        intent.putExtra("titleleader", leader).putExtra("fault_code", code);
        return Robolectric.buildActivity(BaiDuSearchActivity.class, intent).setup().get();
    }

    private static String url(BaiDuSearchActivity screen) {
        // Robolectric records the URL handed to the WebView without fetching it, so only the built
        // query string is checked.
        return shadowOf((WebView) screen.findViewById(R.id.wvBaiDu)).getLastLoadedUrl();
    }

    @Test
    public void theFaultCodeIsSearchedWithTheVehicleOfThePath() {
        BaiDuSearchActivity screen = search("P0100", "环检==V1.00", "ABC", "读故障码");
        assertEquals(SEARCH + "ABC+P0100", url(screen));
        // Entries 0 and 1 are joined with " > " in the path label, and entry 2 goes to the second
        // label.
        assertEquals("环检==V1.00 > ABC", ((TextView) screen.findViewById(R.id.tvCbPath)).getText().toString());
        assertEquals("读故障码", ((TextView) screen.findViewById(R.id.tvSecondPath)).getText().toString());
    }

    @Test
    public void theTermIsCutAtTheVersionAndAnAutoScanTakesTheFirstEntry() {
        // Entry 0 ("x") is ignored. Entry 1 is cut before "==", and the Chinese term appears UTF-8
        // percent-encoded in the query.
        assertEquals(SEARCH + "%E5%A4%A7%E4%BC%97+P0300", url(search("P0300", "x", "大众==V2.1")));
        // Entry 1 is the auto scan, so the term comes from entry 0, again cut before "==" and
        // percent-encoded.
        assertEquals(SEARCH + "%E7%8E%AF%E6%A3%80+U0100", url(search("U0100", "环检==V1.00", "自动扫描")));
    }
}
