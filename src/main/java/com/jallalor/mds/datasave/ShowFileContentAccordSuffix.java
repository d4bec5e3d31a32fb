/*
 * Shows a file in a scrolling dialog and keeps that dialog so callers can check whether it is open
 * or close it. The file is read as UTF-8. For .csv files the rows from a start position onward are
 * kept and commas become tabs; other files show their whole text.
 */
package com.jallalor.mds.datasave;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 按后缀显示文件内容: .csv (数据流记录) 逐行回放, 各列以制表符分开; 其它文件显示其文本
 */
public class ShowFileContentAccordSuffix {
    private Dialog replayDialog;

    public boolean isReplayShow() {
        // False before any showContent call and after the dialog is closed.
        return replayDialog != null && replayDialog.isShowing();
    }

    public void closeReplayShow() {
        // showContent must have run first, or replayDialog is null.
        replayDialog.dismiss();
    }

    /**
     * @param position 回放开始的行, -1 为全部
     */
    public void showContent(Activity activity, String path, int position) {
        File file = new File(path);
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error's message becomes the text shown, so the dialog still opens.
            text = e.getMessage();
        }
        // The suffix check ignores case, so ".CSV" counts too.
        if (file.getName().toLowerCase().endsWith(".csv")) {
            String[] rows = text.split("\n");
            // E.g. 5 rows and position 2 keep rows 2 to 4; -1 becomes 0 and keeps all of them. A
            // position larger than the row count makes copyOfRange throw. Every comma becomes a
            // tab, including commas inside quoted fields.
            text = String.join("\n", java.util.Arrays.copyOfRange(rows, Math.max(position, 0), rows.length)).replace(",", "\t");
        }
        TextView content = new TextView(activity);
        content.setText(text);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // Each call creates a new dialog and keeps only the latest, so the close methods act on
        // that one.
        replayDialog = new Dialog(activity);
        replayDialog.setTitle(file.getName());
        replayDialog.setContentView(scrollView);
        replayDialog.show();
    }
}
