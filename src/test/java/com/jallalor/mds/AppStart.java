package com.jallalor.mds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: plays Android's part. It starts the launcher activity with the
 * server stand-in running, taps what a user taps (privacy agreement, skip), follows the screens
 * that the app opens, prints each one's texts and saves the last screen as target/last-screen.png.
 * -Drun=later starts as a later run (version 258, a saved user, a default VCI and the sample
 * program folders of src/test/resources/sample); on the home screen it taps the first vehicle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {
    @Test
    public void start() throws Exception {
        server.addAdvert("HJG_P_1080_1920", "spring-check", 5, null, Color.ORANGE);
        if ("later".equals(System.getProperty("run"))) {
            SampleData.install(true);
            SampleData.addVehicle("1001", "环检", 1, "V1.00");
            prefs.setAppVersionCode(258);
            prefs.setLoginUser("{\"username\":\"tech1\",\"phone\":\"13800000000\"}");
            prefs.setGuid("guid-1");
            prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1}]");
        }
        Activity screen = launch(PERMISSIONS);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.privacy_check).performClick();
            dialog.findViewById(R.id.privacy_agree).performClick();
        }
        View advert = screen.findViewById(R.id.advertisingimage);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        print(screen);
        screen.findViewById(R.id.btn_jump_over).performClick();
        Intent next;
        while (true) {
            Activity current = screen;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            next = nextStarted(screen);
            if (next == null) {
                break;
            }
            System.out.println("server: bound devices " + server.bindings + "; app: user "
                    + (C90Application.getInstance().getLoginUser() == null ? null : C90Application.getInstance().getLoginUser().getUsername()));
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("screen: " + next.getComponent().getClassName() + " (started; not in this build yet)");
                break;
            }
            screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(screen);
            if (screen instanceof SpecialHomeActivity) {
                System.out.println("tap: the first vehicle of the grid");
                ((RecyclerView) screen.findViewById(R.id.rvHomeList)).getChildAt(0).performClick();
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    private static void print(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen: " + name + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
