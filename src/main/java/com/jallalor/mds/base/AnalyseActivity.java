/*
 * Base for diagnosis pages that take results from the shared analysis engine presenter.
 * showMeasuredupdate sorts each result by its message number. Message 3 is a data stream reading.
 * Message 1 becomes a button dialog whose answer goes back to the engine, message 4 becomes a
 * fault list whose rows open a search page, and message 2 fills DataStreamCache and opens the data
 * stream page. The presenter comes from AnalysePresenterHolder, so whichever page registered as
 * its callback most recently receives the results.
 */
package com.jallalor.mds.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallalor.mds.activity.BaiDuSearchActivity;
import com.jallalor.mds.activity.diagnosis.ShowBatteryPackDataStreamActivity;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamCache;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamLookup;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.datastream.DataStreamRow;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断页面的基类: 前台的诊断页面接收引擎的结果, 显示其提示框 (消息 1) 与列表 (消息 4),
 * 打开数据流页面 (消息 2) 并交给它数据流的结果 (消息 3)
 */
public abstract class AnalyseActivity extends BaseActivity {
    /**
     * The same instance for every page, taken from AnalysePresenterHolder; requests from the
     * dialogs go through it.
     */
    protected AnalysePresenter mAnalysePresenter;
    protected String mDiagnosisProgramPath;
    protected String mCurrentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because BaseActivity.onCreate runs initView and initData,
        // which can already use the presenter or receive results.
        mAnalysePresenter = AnalysePresenterHolder.getPresenter();
        mAnalysePresenter.setCallback(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other pages share the presenter and replace its callback, so a page returning to the
        // foreground must claim it again.
        mAnalysePresenter.setCallback(this);
    }

    /**
     * Results with a null table or a null result are dropped. The message number picks the
     * handling; numbers other than 1 to 4 only close the loading dialog.
     */
    public void showMeasuredupdate(DataStreamTable dataStreamTable) {
        if (dataStreamTable == null || dataStreamTable.getResult() == null) {
            return;
        }
        // Readings arrive repeatedly while a stream runs, so they return early and leave the
        // loading dialog alone.
        if (dataStreamTable.getWhat() == 3) {
            showDataStreamData(dataStreamTable.getResult());
            return;
        }
        LoadingDialog.dismiss();
        if (dataStreamTable.getWhat() == 1) {
            showMessageDialog(dataStreamTable.getResult());
        } else if (dataStreamTable.getWhat() == 4) {
            showListDialog(dataStreamTable.getResult());
        } else if (dataStreamTable.getWhat() == 2) {
            openDataStream(dataStreamTable.getResult());
        }
    }

    /**
     * 数据流的一次结果, 由数据流页面处理
     */
    public void showDataStreamData(DataStreamResult result) {
    }

    /**
     * 功能开始读数据流: 所列分组与其各项放入 DataStreamCache, 打开数据流页面, 以所给的功能与间隔读取
     */
    private void openDataStream(DataStreamResult result) {
        // Static field shared with the data stream page, which reads the groups from it after it
        // opens.
        DataStreamCache.streamInfos = DataStreamLookup.treeNodes(result.getVectorValue());
        Intent intent = new Intent();
        intent.putExtra("UseLabel", result.getLabel());
        intent.putExtra("ReadRate", result.getReadRate());
        intent.putExtra("FunctionID", result.getFunctionID());
        intent.putExtra("titleleader", result.getTitleLeader());
        // Passes the label, read rate, function id and title through the intent extras named
        // above.
        startActivity(intent, ShowBatteryPackDataStreamActivity.class);
    }

    public void getUiShowDataText(DataStreamTable dataStreamTable) {
    }

    /**
     * 退出功能已执行
     */
    public void notiyQuitResult(int currentQuitFinish) {
        LoadingDialog.dismiss();
        finish();
    }

    /**
     * 以本页的参数重新打开 target 的页面
     */
    public void goBackActivity(Activity target) {
        // Copies this page's intent, so every extra carries over to the new instance of the
        // target's class.
        startActivity(new Intent(getIntent()), target.getClass());
        finish();
    }

    /**
     * 按模式给出按钮: 1, 6, 7 是/否, 2 确定, 3 确定/取消, 0 无按钮; 按下的回答交给引擎
     */
    private void showMessageDialog(final DataStreamResult result) {
        // For example, mode 2 gives {"OK"}, mode 3 gives {"OK","CANCEL"}, and any mode other than
        // 0, 2 and 3 (such as 1, 6, 7 or 5) gives {"YES","NO"}.
        int mode = result.getType();
        String[] answers = mode == 0 ? new String[0] : mode == 2 ? new String[]{"OK"}
                : mode == 3 ? new String[]{"OK", "CANCEL"} : new String[]{"YES", "NO"};
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        // The result's vector value must hold at least two entries: index 1 is the title and index
        // 0 is the message.
        builder.setTitle(result.getVectorValue().get(1));
        builder.setMessage(result.getVectorValue().get(0));
        if (answers.length > 0) {
            // Only the label depends on the mode; the value sent to the engine is the answers
            // entry.
            builder.setPositiveButton(getString(mode == 2 || mode == 3 ? R.string.str_alert_info_confirm : R.string.bn_yes),
                    (dialog, which) -> answer(dialog, result, answers[0]));
        }
        if (answers.length > 1) {
            builder.setNegativeButton(getString(mode == 3 ? R.string.str_cancel : R.string.bn_no),
                    (dialog, which) -> answer(dialog, result, answers[1]));
        }
        DialogHelper dialog = builder.create();
        // A dialog with buttons cannot be cancelled, so the engine always gets an answer; a mode 0
        // dialog only informs and may be dismissed freely.
        dialog.setCancelable(answers.length == 0);
        dialog.show();
    }

    /**
     * Echoes the result's type and label so the engine can match the reply, and adds the chosen
     * word as the only vector value.
     */
    private void answer(DialogInterface dialog, DataStreamResult result, String value) {
        dialog.dismiss();
        DataStreamRequest request = new DataStreamRequest();
        request.setType(result.getType());
        request.setLabel(result.getLabel());
        request.getVectorValue().add(value);
        mAnalysePresenter.sendRequest(request);
    }

    /**
     * 列表的标题为三个值, 每行一条; 点按一行以其首项 (故障码) 搜索
     */
    private void showListDialog(final DataStreamResult result) {
        // The clicked position indexes this list directly, since the lines are built in the same
        // order.
        final List<DataStreamRow> rows = result.getRowInfo();
        List<String> lines = new ArrayList<>();
        for (DataStreamRow row : rows) {
            // The row's values joined by two spaces, e.g. ["P0100","MAF","Current"] becomes "P0100
            // MAF  Current".
            lines.add(TextUtils.join("  ", row.getValues()));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("titleleader", result.getTitleLeader());
            // The first value of the clicked row is the search term; a row with no values would
            // fail here.
            intent.putExtra("fault_code", rows.get(position).getValues().get(0));
            startActivity(intent, BaiDuSearchActivity.class);
        });
        Dialog dialog = new Dialog(this);
        // The title is the result's vector values joined by two spaces.
        dialog.setTitle(TextUtils.join("  ", result.getVectorValue()));
        dialog.setContentView(listView);
        dialog.show();
    }
}
