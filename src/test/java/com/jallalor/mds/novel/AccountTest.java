/*
 * Robolectric tests of the account screens. openMine stores a login user and guid in prefs, then
 * follows splash to home to Mine, building each screen from the intent the previous one started.
 * From Mine, renaming the user and editing the technician profile are each checked three ways: on
 * screen, in the fake server's record for the guid, and in what prefs keeps. A third test builds
 * the rename and edit screens with no login at all.
 */
package com.jallalor.mds.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    /** A later run with a saved user: splash, home, Mine opens the account screen. */
    private MineActivity openMine() throws Exception {
        server.addUser("tech01", "13800000001", "secret1");
        SampleData.install(true);
        prefs.setAppVersionCode(258);
        // The saved login JSON and the guid both use guid-tech01, the key that the later
        // assertions look up in server.users, so the screens and the fake server refer to the same
        // user.
        prefs.setLoginUser("{\"username\":\"tech01\",\"phone\":\"13800000001\",\"guid\":\"guid-tech01\"}");
        prefs.setGuid("guid-tech01");
        SplashActivity splash = launch(PERMISSIONS);
        // The home is built from the intent the splash actually started, so any extras the splash
        // put on it reach the home screen.
        Intent homeIntent = waitForStart(splash, SpecialHomeActivity.class.getName());
        SpecialHomeActivity home = Robolectric.buildActivity(SpecialHomeActivity.class, homeIntent).setup().get();
        home.findViewById(R.id.viewMine).performClick();
        Intent mine = nextStarted(home);
        assertEquals(MineActivity.class.getName(), mine.getComponent().getClassName());
        return Robolectric.buildActivity(MineActivity.class, mine).setup().get();
    }

    @Test
    public void theNewUserNameIsSavedOnTheServerAndShown() throws Exception {
        MineActivity mine = openMine();
        // Mine shows the name from the saved login JSON, so this checks the stored user before
        // anything changes.
        assertEquals("tech01", ((TextView) mine.findViewById(R.id.tvMineUser)).getText().toString());
        mine.findViewById(R.id.btnChangeUserName).performClick();
        ChangeUserNameActivity rename = Robolectric.buildActivity(ChangeUserNameActivity.class, nextStarted(mine)).setup().get();
        ((EditText) rename.findViewById(R.id.etNewUserName)).setText("tech02");
        rename.findViewById(R.id.btnSaveUserName).performClick();
        TextView shown = rename.findViewById(R.id.tvUserName);
        // The rename is saved in the background, so the test waits until the label changes before
        // checking the server and prefs.
        waitFor(() -> "tech02".equals(shown.getText().toString()));

        assertEquals("tech02", shown.getText().toString());
        assertEquals("tech02", server.users.get("guid-tech01").get("username"));
        // The saved login JSON in prefs must be rewritten with the new name as well, not only the
        // server record.
        assertTrue(prefs.getLoginUser().contains("\"username\":\"tech02\""));
    }

    @Test
    public void theTechniciansProfileIsSavedOnTheServer() throws Exception {
        MineActivity mine = openMine();
        mine.findViewById(R.id.btnEditTech).performClick();
        Intent edit = nextStarted(mine);
        // Mine hands the current profile to the edit screen as a serializable extra under
        // "tech_data".
        assertTrue(edit.getSerializableExtra("tech_data") instanceof TechnicianInfoBean);
        EditTechActivity tech = Robolectric.buildActivity(EditTechActivity.class, edit).setup().get();
        ((EditText) tech.findViewById(R.id.etTechName)).setText("王师傅");
        ((EditText) tech.findViewById(R.id.etCallNumber)).setText("13700000007");
        tech.findViewById(R.id.btnSaveTech).performClick();
        // The profile is saved in the background, so the test waits until the new name reaches
        // prefs' stored tech info.
        waitFor(() -> prefs.getTechInfo().contains("王师傅"));

        // The server keeps the profile as a nested "tech" map inside the user's record, so the new
        // phone appears under its "callNumber" key.
        assertEquals("13700000007", ((Map<?, ?>) server.users.get("guid-tech01").get("tech")).get("callNumber"));
        assertTrue(prefs.getTechInfo().contains("王师傅"));
    }

    @Test
    public void loggedOutTheAccountScreensCloseAndOpenTheLogin() {
        // Built with no intent and, in this test, with no saved login, each account screen
        // finishes during setup and starts the login instead.
        ChangeUserNameActivity rename = Robolectric.buildActivity(ChangeUserNameActivity.class).setup().get();
        assertTrue(rename.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(rename).getComponent().getClassName());
        EditTechActivity tech = Robolectric.buildActivity(EditTechActivity.class).setup().get();
        assertTrue(tech.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(tech).getComponent().getClassName());
    }
}
