/*
 * Drives the data-save screen under Robolectric against the test server from AppTestSupport. Each
 * test seeds files under AppDirectories.rootDir, starts DataSaveShowActivity from the home
 * screen's tile and then works it by clicking list rows and buttons. The helpers all read the
 * shared screen field, so openRecords, or an assignment like it, must run before list, names, tap
 * or text. After each click the main looper is advanced two seconds so posted work and dialogs can
 * settle before the asserts, and server round trips are awaited with waitFor. The tests cover
 * local browsing, upload and delete, paged server listing with download and delete, failure
 * dialogs, and a folder that holds only subfolders.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataSaveShowActivityTest extends AppTestSupport {
    /**
     * The activity under test, set by openRecords or by the test itself; every view helper reads
     * from it, so it must be set before any of them runs.
     */
    private DataSaveShowActivity screen;

    /** Home (signed in or not), Data save, then the Records folder with a live-data CSV and a note. */
    private void openRecords(boolean signedIn) throws Exception {
        // The signed-in flag decides whether server calls can succeed: the failure test opens
        // signed out and expects the upload to fail.
        SpecialHomeActivity home = openHome(signedIn);
        File records = new File(AppDirectories.rootDir, "Records");
        records.mkdirs();
        // Two files with known names give a fixed name order to assert on; the CSV rows come back
        // tab-separated when the file is opened.
        Files.write(new File(records, "tech01_20240501_101500.csv").toPath(), "时间,电压\n10:15:00,3.2\n10:15:01,3.3\n".getBytes());
        Files.write(new File(records, "note.txt").toPath(), "左前轮胎压偏低".getBytes());
        screen = tapAndStart(home, R.id.viewDataSave, DataSaveShowActivity.class);
        idle();
        // The folder row is checked first because tap finds a row by its label, and a missing
        // label would give index -1 and a null child.
        assertTrue(names(R.id.data_save_show_recycler_dir).contains("Records"));
        tap(R.id.data_save_show_recycler_dir, "Records");
    }

    /**
     * Resolves the id to the RecyclerView itself, unwrapping it when the id names a
     * PullLoadMoreRecyclerView. Measuring and laying out to 1000 by 3000 pixels is needed because
     * nothing lays the list out in the test, and an unlaid list has no child rows to read or
     * click.
     */
    private RecyclerView list(int id) {
        View view = screen.findViewById(id);
        RecyclerView list = view instanceof PullLoadMoreRecyclerView ? ((PullLoadMoreRecyclerView) view).getRecyclerView() : (RecyclerView) view;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Collects each laid-out row's label in display order; only rows that fit into the 3000-pixel
     * layout are seen.
     */
    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvDataSaveName)).getText().toString());
        }
        return names;
    }

    private void tap(int id, String name) throws Exception {
        // The label's index in names is used as the child position; a label that is not shown
        // gives -1, getChildAt returns null and the click throws.
        list(id).getChildAt(names(id).indexOf(name)).performClick();
        idle();
    }

    private static void idle() {
        // Advancing the clock two seconds, rather than only idling, also runs posts delayed by up
        // to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void tap(int id) throws Exception {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The message of the result dialog that shows (loading dialogs come and go after it). */
    private static String dialogMessage() {
        // Only a showing DialogHelper counts, so loading dialogs and dialogs already dismissed are
        // skipped; null means no result dialog is open yet, which is what the tests poll for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof DialogHelper) {
                return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
            }
        }
        return null;
    }

    private static void dismissDialogs() {
        // Dismissing everything shown so far makes the next dialogMessage find only a newly shown
        // result.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dataSaveShowsTheFoldersThenAFolderAndAFileAndGoesBackUp() throws Exception {
        openRecords(false);
        // Inside a folder the folder list is hidden, the title is the folder's path under MDS, and
        // an "MDS" row comes before the files in name order. The count line reports two files, so
        // that row is not counted.
        assertEquals(View.GONE, screen.findViewById(R.id.data_save_show_recycler_dir).getVisibility());
        assertEquals("MDS/Records", screen.getTitle().toString());
        assertEquals(List.of("MDS", "note.txt", "tech01_20240501_101500.csv"), names(R.id.data_save_show_recycler));
        assertEquals("共2个文件", text(R.id.tvDataSaveCount));

        // Opening the CSV shows its contents with commas turned into tabs and the trailing newline
        // dropped.
        tap(R.id.data_save_show_recycler, "tech01_20240501_101500.csv");
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("时间\t电压\n10:15:00\t3.2\n10:15:01\t3.3", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        dismissDialogs();

        // The first back returns to the folder list and resets the title; a second back at the top
        // finishes the activity.
        screen.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.data_save_show_recycler_dir).getVisibility());
        assertEquals("数据资料", screen.getTitle().toString());
        assertTrue(names(R.id.data_save_show_recycler_dir).containsAll(List.of("Diagnosis", "HJG_C100", "Records")));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localFilesAreChosenUploadedForTheUserAndDeleted() throws Exception {
        openRecords(true);
        // Select mode first, then select all marks both files, shown as chosen over total: "2/2".
        tap(R.id.btnDataSaveSelect);
        tap(R.id.btnDataSaveAll);
        assertEquals("2/2", text(R.id.tvDataSaveChosen));
        tap(R.id.btnDataSaveUpload);
        waitFor(() -> dialogMessage() != null);
        assertEquals("上传成功", dialogMessage());
        // Uploads are stored under the user's guid with keys relative to rootDir, so the note
        // lands at "Records/note.txt"; exactly two entries show that only the chosen files were
        // sent.
        assertEquals("左前轮胎压偏低", server.savedData.get("guid-tech01").get("Records/note.txt"));
        assertEquals(2, server.savedData.get("guid-tech01").size());
        // A finished upload leaves select mode and hides the operate bar, which is why select is
        // tapped again before the next choice.
        assertEquals(View.GONE, screen.findViewById(R.id.llDataSaveOperate).getVisibility());
        dismissDialogs();

        tap(R.id.btnDataSaveSelect);
        tap(R.id.data_save_show_recycler, "note.txt");
        assertEquals("1/2", text(R.id.tvDataSaveChosen));
        tap(R.id.btnDataSaveDelete);
        waitFor(() -> dialogMessage() != null);
        assertEquals("删除成功", dialogMessage());
        // The delete removes the file from disk and reloads the list without it.
        assertFalse(new File(AppDirectories.rootDir, "Records/note.txt").exists());
        assertEquals(List.of("MDS", "tech01_20240501_101500.csv"), names(R.id.data_save_show_recycler));
    }

    @Test
    public void serverModeListsTheUsersUploadsAPageAtATimeDownloadsAndDeletes() throws Exception {
        server.addUser("tech01", "13800000001", "secret1");
        // savedData is a TreeMap, so its keys are sorted; with a page size of one the two Records
        // files come back one page each, a.csv and then b.csv, while Other/c.txt never appears in
        // this folder.
        server.savedData.put("guid-tech01", new java.util.TreeMap<>(Map.of("Records/a.csv", "时间,电压\n1,3.1\n",
                "Records/b.csv", "时间,电压\n2,3.4\n", "Other/c.txt", "c")));
        server.savedDataPageSize = 1;
        openRecords(true);
        tap(R.id.btnDataSaveService);
        waitFor(() -> names(R.id.data_save_show_recycler).size() == 1);
        assertEquals(List.of("a.csv"), names(R.id.data_save_show_recycler));
        PullLoadMoreRecyclerView pull = screen.findViewById(R.id.data_save_show_recycler);
        idle();
        // loadMore asks for the next page, which is appended below the first rather than replacing
        // it.
        pull.loadMore();
        waitFor(() -> names(R.id.data_save_show_recycler).size() == 2);
        assertEquals(List.of("a.csv", "b.csv"), names(R.id.data_save_show_recycler));
        idle();
        // Once the page has landed, the pull indicator is cleared.
        assertFalse(pull.isRefreshing());

        tap(R.id.btnDataSaveSelect);
        tap(R.id.data_save_show_recycler, "b.csv");
        // The download writes the server's copy to the same relative path under rootDir.
        tap(R.id.btnDataSaveDownload);
        waitFor(() -> dialogMessage() != null);
        assertEquals("下载成功", dialogMessage());
        assertEquals("时间,电压\n2,3.4\n", new String(Files.readAllBytes(new File(AppDirectories.rootDir, "Records/b.csv").toPath())));
        dismissDialogs();

        tap(R.id.data_save_show_recycler, "a.csv");
        tap(R.id.btnDataSaveDelete);
        waitFor(() -> dialogMessage() != null);
        assertEquals("删除成功", dialogMessage());
        assertEquals(List.of("b.csv"), names(R.id.data_save_show_recycler));
        // The server delete removes only the chosen key and leaves the entry in the other folder.
        assertEquals(java.util.Set.of("Records/b.csv", "Other/c.txt"), server.savedData.get("guid-tech01").keySet());
    }

    @Test
    public void failuresShowTheirDialogAndAFailedListStillStopsThePull() throws Exception {
        // Opened signed out, so the upload fails and the failure dialog shows.
        openRecords(false);
        tap(R.id.btnDataSaveSelect);
        tap(R.id.btnDataSaveAll);
        tap(R.id.btnDataSaveUpload);
        waitFor(() -> dialogMessage() != null);
        assertEquals("上传失败", dialogMessage());
        dismissDialogs();

        tap(R.id.btnDataSaveService);
        PullLoadMoreRecyclerView pull = screen.findViewById(R.id.data_save_show_recycler);
        // A refresh starts the pull and a server list request that cannot succeed without a user.
        pull.refresh();
        assertTrue(pull.isRefreshing());
        // A condition that is never true gives the failing request the whole wait to finish.
        waitFor(() -> false);
        idle();
        // The failed list still stops the pull, leaves the list empty, shows no dialog and shows
        // the no-data text.
        assertFalse(pull.isRefreshing());
        assertEquals(List.of(), names(R.id.data_save_show_recycler));
        assertNull("a failed list shows no dialog", dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvDataSaveNoData).getVisibility());
    }

    @Test
    public void aFolderWithOnlySubfoldersCountsAsEmpty() throws Exception {
        // Records holds only the subfolder 2024 and no files.
        new File(AppDirectories.rootDir, "Records/2024").mkdirs();
        SpecialHomeActivity home = openHome(false);
        new File(AppDirectories.rootDir, "Records/2024").mkdirs();
        screen = tapAndStart(home, R.id.viewDataSave, DataSaveShowActivity.class);
        idle();
        // The folder list at the top has rows, so the no-data text is hidden there.
        assertEquals(View.GONE, screen.findViewById(R.id.tvDataSaveNoData).getVisibility());
        tap(R.id.data_save_show_recycler_dir, "Records");
        // Inside Records the only rows are the "MDS" row and the subfolder; with no files in the
        // folder, the no-data text becomes visible.
        assertEquals(List.of("MDS", "2024"), names(R.id.data_save_show_recycler));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvDataSaveNoData).getVisibility());
        // Opening the subfolder sets the title to its path under MDS.
        tap(R.id.data_save_show_recycler, "2024");
        assertEquals("MDS/2024", screen.getTitle().toString());
        assertEquals(List.of("Records"), names(R.id.data_save_show_recycler));
    }
}
