/*
 * Shows a battery pack's data stream values in a grid, with each group header row followed by its
 * value rows, while a DataStreamPresenter feeds values in. At startup the activity reads its
 * settings from the intent and takes the tree nodes out of DataStreamCache. It then builds the
 * grid. On the first resume it creates the presenter and starts loading. The presenter fills the
 * flat list through showDataStreamList and then sends single values to updateView. While paging,
 * updateView only copies values; afterwards each update recomputes the per-group count, max, min,
 * spread and sum and marks the matching rows. Exiting through the back key stops the presenter
 * before finishing, and values can optionally be appended to a tab-separated log file.
 */
package com.jallalor.mds.activity.diagnosis;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.datasave.diagnosis.IDataStreamDlgCallback;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamCache;
import com.jallalor.mds.sdk.datastream.dialog.DataStreamPresenter;
import com.jallalor.mds.sdk.datastream.dialog.IDataStreamView;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.util.FileNameEncoder;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.utils.DiagnosisUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowBatteryPackDataStreamActivity extends AnalyseActivity implements View.OnClickListener
        , IDataStreamView, IDataStreamDlgCallback {

    private String useLabel;
    private String functionId;
    /**
     * Read interval passed to the presenter; readIntentExtras sets it to 10 when the extra is
     * missing, "0" or not positive.
     */
    private int readRate;
    private boolean readAll = false;
    /**
     * Lets showDataStreamData dismiss the loading dialog once, on the first result that arrives
     * after paging has ended.
     */
    private boolean firstLoad = true;
    /**
     * Set by handleExit so that the next showDataStreamData closes the activity instead of passing
     * the result on; onResume and closeActivity clear it.
     */
    private boolean exiting = false;
    /**
     * Column count of the grid; initView sets it to 4 before use, and header rows span all of it.
     */
    private int spanCount = 6;

    private RecyclerView recyclerView;
    private EllipSizeTextView pathView; //显示路径

    /**
     * Flat list holding each group header (strID "group") followed by its value rows; updateView
     * and updateGroupSummary read the row after a header, so a header must not be last.
     */
    private List<DataStreamInfo> dataStreamList;
    private IntentTitleLeader titleLeader;
    private DataStreamPresenter presenter;
    private DataStreamAdapter groupAdapter;
    private ArrayList<TreeNode> treeNodes;
    private FunctionUnit functionUnit;
    private GridLayoutManager layoutManager;
    /**
     * When false, createLogFile and logDataStreamInfo return at once and readAll comes from the
     * intent; when true, readAll is forced on.
     */
    private boolean logEnabled = false;
    private File logFile;
    /**
     * Opened lazily in append mode by writeLog and reused for every later line.
     */
    private FileOutputStream logStream = null;

    /**
     * Visible positions cached by the posted runnables below and returned by getTopIndex and
     * getBottomIndex.
     */
    private int topIndex = 0;
    private int bottomIndex = 0;

    @Override

    public void initView(Bundle state) {
        setContentView(R.layout.battery_pack_data_stream);
        readIntentExtras();
        initView();
        createLogFile();
    }

    /**
     * Posted to the RecyclerView so the layout manager is queried on the UI thread after layout;
     * the value only becomes visible to the next getBottomIndex call.
     */
    private Runnable getBottomIndexPost = new Runnable() {
        @Override
        public void run() {
            bottomIndex = layoutManager.findLastVisibleItemPosition();
        }
    };

    private Runnable getTopIndexPost = new Runnable() {
        @Override
        public void run() {
            // findFirstVisibleItemPosition returns -1 when nothing is laid out, which is clamped
            // to 0.
            topIndex = layoutManager.findFirstVisibleItemPosition();
            if (topIndex < 0)
                topIndex = 0;
        }
    };

    @Override
    public void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10 marks the presenter running again; other request codes only
        // reach super.
        switch (requestCode) {
            case 10: {
                if (presenter != null) {
                    presenter.setRunning(true);
                }
                break;
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stopScheduler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to handleExit; every other key returns false without
        // being handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleExit();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        exiting = false;

        // The presenter is created only once, behind a blocking loading dialog, and paging is
        // switched on. While it is on, updateView just fills in values until the last row arrives.
        // Later resumes only refresh, and they skip that while a report is running.
        if (presenter == null) {
            LoadingDialog.show(this, R.string.wait_hint, false, false, null);
            presenter = new DataStreamPresenter(this, this, useLabel, functionUnit, readRate, readAll,mAnalysePresenter);
            presenter.setFileNamePrefix(C90Application.getInstance().getLoginUser().getUsername());
            presenter.loadAsync(treeNodes, FunctionList.getMapDataStreamGroup(), false);
            presenter.setPaging(true);
        } else {
            if (!presenter.isReporting()) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void reportStart() {
        LoadingDialog.show(this, getString(R.string.data_save_function_toast_show_data_stream_read), false, false, null);
        // Marking the presenter as reporting keeps onResume from refreshing it in the meantime.
        presenter.setReporting(true);
        presenter.setEndIndex(0);

    }

    private void initView() {
        pathView = (EllipSizeTextView) findViewById(R.id.tvCbPath);
        mTvSecondPath = (TextView) findViewById(R.id.tvSecondPath);
        recyclerView = (RecyclerView) findViewById(R.id.rvBatteryPackDataStream);

        try {
            // A missing or wrong titleleader extra is caught here, leaving the path views unset;
            // titleLeader may then be null, which createLogFile also catches.
            titleLeader = (IntentTitleLeader) getIntent().getSerializableExtra("titleleader");
            DiagnosisUtils.initPath(titleLeader.getMapLeader(), context, pathView, mTvSecondPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataStreamList = new ArrayList<>();

        // The adapter uses the first layout for group headers and the second for value rows; view
        // type 0 is a header and takes the full row width in the span lookup.
        groupAdapter = new DataStreamAdapter(this, (ArrayList<DataStreamInfo>) dataStreamList, new int[]{R.layout.battery_pack_data_stream_group_item, R.layout.battery_pack_data_stream_child_item});
        spanCount = 4;
        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (groupAdapter.getItemViewType(position) == 0) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() {
        return null;
    }

    @Override
    public void showDataStreamList(List<GroupInfo> groupInfoList) {
        // Replaces the whole content by concatenating every group's rows in order, which yields
        // the header-then-rows layout updateView depends on.
        dataStreamList.clear();
        for (GroupInfo groupInfo : groupInfoList) {
            dataStreamList.addAll(groupInfo.getListDataStream());
        }
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Writes a group's summary into its header row. The sum goes to valueRange, the max and min
     * strings are copied from their rows, the max-min spread goes to strValue and the count to
     * showNum. Both numbers are rounded to the decimal places of the first row's value. Example:
     * rows "3.20","3.45","3.31" in a "sum" group give 2 places, sum "9.96", max "3.45", min
     * "3.20", spread "0.25", count "3".
     */
    private void updateGroupSummary(int groupIndex, String type, int valueCount,
                                    int maxIndex, int minIndex,
                                    float sum) {
        int fractionDigits = 0;
        if (!TextUtils.isEmpty(dataStreamList.get(groupIndex + 1).getStrValue()) && dataStreamList.get(groupIndex + 1).getStrValue().contains(".")) {
            // Counts the digits after the dot, e.g. "12.345" gives 6 - 2 - 1 = 3; "12" gives 0.
            fractionDigits = dataStreamList.get(groupIndex + 1).getStrValue().length() - dataStreamList.get(groupIndex + 1).getStrValue().indexOf(".") - 1;
        }
        if (fractionDigits < 0) {
            fractionDigits = 0;
        }
        if ("sum".equals(type)) {
            String s = formatFloat(sum, fractionDigits);
            dataStreamList.get(groupIndex).setValueRange("" + s);
        } else {
            dataStreamList.get(groupIndex).setValueRange("");
        }
        // An index of -1 means the group had no parsable value, so max, min and spread are left
        // empty.
        if (maxIndex == -1) {
            dataStreamList.get(groupIndex).setStrMaxValue("");
        } else {
            dataStreamList.get(groupIndex).setStrMaxValue(dataStreamList.get(maxIndex).getStrValue());
        }
        if (minIndex == -1) {
            dataStreamList.get(groupIndex).setStrMinValue("");
        } else {
            dataStreamList.get(groupIndex).setStrMinValue(dataStreamList.get(minIndex).getStrValue());
        }
        if (maxIndex != -1 && minIndex != -1) {
            float value = 0f;
            try {
                float max = Float.valueOf(dataStreamList.get(maxIndex).getStrValue());
                float min = Float.valueOf(dataStreamList.get(minIndex).getStrValue());
                value = max - min;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String s = formatFloat(value, fractionDigits);
            dataStreamList.get(groupIndex).setStrValue("" + s);
        } else {
            dataStreamList.get(groupIndex).setStrValue("");
        }
        dataStreamList.get(groupIndex).setShowNum(valueCount + "");
    }

    @Override
    public void updateView(DataStreamInfo dataStreamInfo) {
        // Paging phase: the incoming value is copied to its row, and the marks on rows up to it
        // are cleared. Once the matching row is the last one, paging ends and the dialog closes.
        // The same call then falls through to the full recompute below.
        if (presenter.isPaging()) {
            for (int i = 0; i < dataStreamList.size(); i++) {
                DataStreamInfo dsInfo = dataStreamList.get(i);
                dsInfo.setShowNum("");
                if (dsInfo.getStrID().equals(dataStreamInfo.getStrID())) {
                    dsInfo.setStrValue(dataStreamInfo.getStrValue());

                    if (i == dataStreamList.size() - 1) {
                        presenter.setPaging(false);
                        LoadingDialog.dismiss();
                    }
                    break;
                }
            }
            groupAdapter.notifyDataSetChanged();
        }
        if (presenter.isPaging())
            return;

        // A single pass over the flat list. Each header row closes the previous group's summary
        // and starts new trackers, and the last group is closed after the loop.
        float maxValue = -Float.MAX_VALUE;
        float minValue = Float.MAX_VALUE;
        int maxIndex = -1;
        int minIndex = -1;
        int groupIndex = -1;
        String title = "";
        String type = "";
        int valueCount = 0;
        float sum = 0f;

        for (int i = 0; i < dataStreamList.size(); i++) {
            DataStreamInfo dsInfo = dataStreamList.get(i);
            dsInfo.setShowNum("");
            if (dsInfo.getStrID().equals(dataStreamInfo.getStrID())) {
                dsInfo.setStrValue(dataStreamInfo.getStrValue());
            }

            if (dsInfo.getStrID().equals("group")) {
                // A header shows the unit of the row right after it.
                dsInfo.setStrUnit(dataStreamList.get(i + 1).getStrUnit());
                if (groupIndex != -1) { //上一次分组的数据
                    updateGroupSummary(groupIndex, type, valueCount,
                            maxIndex, minIndex, sum);
                }
                type = dsInfo.getType();
                title = dsInfo.getLabel();

                // The previous group's extreme rows are marked before the trackers reset; trackers
                // that were never set keep their initial values.
                if (maxIndex != -1) {
                    dataStreamList.get(maxIndex).setShowNum("max");
                    maxIndex = -1;
                    maxValue = -Float.MAX_VALUE;
                }
                if (minIndex != -1) {
                    dataStreamList.get(minIndex).setShowNum("min");
                    minIndex = -1;
                    minValue = Float.MAX_VALUE;
                }

                groupIndex = i;
                valueCount = 0;
                sum = 0f;
            } else {
                // Only groups titled "max_min" parse their values; there, empty or unparsable
                // values are not counted. Every row of any other group is counted. Strict
                // comparisons keep the first of equal extremes, e.g. "3.2","3.5","3.5" picks the
                // first "3.5"; the later pass marks the others.
                if ("max_min".equals(title)) {
                    if (!TextUtils.isEmpty(dsInfo.getStrValue())) {
                        try {
                            float tempValue = Float.valueOf(dsInfo.getStrValue());
                            if ("sum".equals(type)) {
                                sum += tempValue;  //求和
                            }
                            //最大值
                            if (Float.compare(tempValue, maxValue) > 0) {
                                maxValue = tempValue;
                                maxIndex = i;
                            }

                            //最小值
                            if (Float.compare(minValue, tempValue) > 0) {
                                minValue = tempValue;
                                minIndex = i;
                            }
                            valueCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    valueCount++;
                }
            }
        }

        if (groupIndex != -1) {
            updateGroupSummary(groupIndex, type, valueCount, maxIndex, minIndex, sum);
        }

        if (maxIndex != -1) {
            dataStreamList.get(maxIndex).setShowNum("max");
        }
        if (minIndex != -1) {
            dataStreamList.get(minIndex).setShowNum("min");
        }

        //标记所有等于最大值或最小值的数据项
        DataStreamInfo header = null;
        for (int i = 0; i < dataStreamList.size(); i++) {
            // Each child row is compared against its own group's maximum and minimum, as its
            // header holds them (empty outside "max_min" groups). "min" is written after "max", so
            // a row equal to both ends up marked "min"; rows that don't parse keep their earlier mark.
            DataStreamInfo dsInfo = dataStreamList.get(i);
            if (dsInfo.getStrID().equals("group")) {
                header = dsInfo;
                continue;
            }
            try {
                float tempValue = Float.valueOf(dsInfo.getStrValue());
                //最大值
                if (Float.compare(tempValue, Float.valueOf(header.getStrMaxValue())) == 0) {
                    dataStreamList.get(i).setShowNum("max");
                }
                //最小值
                if (Float.compare(tempValue, Float.valueOf(header.getStrMinValue())) == 0) {
                    dataStreamList.get(i).setShowNum("min");
                }
            } catch (Exception e) {
            }
        }

        groupAdapter.notifyDataSetChanged();

        // The incoming value is logged only after the grid has been updated, and only outside the
        // paging phase.
        logDataStreamInfo(dataStreamInfo);
    }

    /**
     * Rounds to the given number of decimal places, then pads with zeros. Example: 9.5 with 2
     * gives round(950.0)/100 = 9.5, "9.5", padded to "9.50". With 0 places, 12.0 stays "12.0",
     * because Float.toString always keeps a fraction digit.
     */
    private String formatFloat(float value, int fractionDigits) {
        float multiple = (float) Math.pow(10, fractionDigits);
        String s = Float.toString((float) (Math.round(value * multiple) / multiple));
        int len = s.length() - s.indexOf(".") - 1;
        for (int i = len; i < fractionDigits; i++) {
            s += "0";
        }
        return s;
    }

    @Override
    public void showDataStreamData(final DataStreamResult dataStreamResult) {
        // While exiting, an arriving result finishes the activity instead of being handed to the
        // presenter.
        if (exiting) {
            closeActivity();
        } else {
            presenter.setStreamResult(dataStreamResult);
        }
        if (firstLoad && !presenter.isPaging()) { //首次加载进入后，关闭等待框
            LoadingDialog.dismiss();
            firstLoad = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void dataStreamCallback() {
        // Marks the presenter as not running; a result for request code 10 in onActivityResult
        // sets it running again.
        presenter.setRunning(false);
    }

    /**
     * 创建日志文件
     */
    private void createLogFile() {
        if (!logEnabled) {
            return;
        }
        try {
            // The name is the timestamp; when the leader suffix is not empty it becomes timestamp
            // + suffix + timestamp. Only its last 237 characters are kept before encoding and
            // adding ".txt".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            String fileName = format.format(new Date());
            String leaderPath = DiagnosisUtils.getLogSuffix(titleLeader.getMapLeader(), this, null);
            if (!TextUtils.isEmpty(leaderPath)) {
                fileName += leaderPath + fileName;
            }
            fileName = FileNameEncoder.encode(fileName.length() > 237 ? fileName.substring(fileName.length() - 237) : fileName);

            String logPath = AppDirectories.LOG_DIR + File.separator + fileName + ".txt";
            logFile = new File(logPath);
            // An existing file is left as it is and appended to later; any failure sets logFile to
            // null, which makes writeLog do nothing.
            if (!logFile.exists()) {
                logFile.createNewFile();
                logStream = null;
            }
        } catch (Exception e) {
            logFile = null;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the log file exists; null or empty strings are skipped, and text is
     * encoded with the platform default charset.
     */
    public void writeLog(String s) {
        if (logFile != null && logFile.exists()) {
            try {
                if (this.logStream == null) {
                    this.logStream = new FileOutputStream(logFile, true);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (s != null && s.length() > 0) {
                byte[] bytes = s.getBytes();
                this.writeBytes(logStream, bytes);
            }
        }
    }

    private void writeBytes(FileOutputStream logStream, byte[] bytes) {
        try {
            logStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void logDataStreamInfo(DataStreamInfo dataStreamInfo) {
        if (!logEnabled) {
            return;
        }
        // Header and title rows carry no reading, so they are not logged.
        if (dataStreamInfo.getStrID().equals("group") || dataStreamInfo.getStrID().equals("title")) {
            return;
        }

        try {
            long now = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            // One tab-separated line per value: epoch milliseconds, id, caption, value, unit.
            sb.append(String.valueOf(now)).append("\t");
            sb.append(dataStreamInfo.getStrID()).append("\t");
            sb.append(dataStreamInfo.getStrCaption()).append("\t");
            sb.append(dataStreamInfo.getStrValue()).append("\t");
            sb.append(dataStreamInfo.getStrUnit()).append("\n");

            writeLog(sb.toString());

        } catch (Exception e) {
        }
    }


    /**
     * Shows the exiting dialog and stops the scheduler. If the presenter still reports running,
     * the activity closes at once. Otherwise the next showDataStreamData sees exiting and closes
     * it.
     */
    private void handleExit() {
        exiting = true;
        LoadingDialog.show(
                getActivity(), getString(R.string.str_data_stream_exiting), false, false, null);

        presenter.stopScheduler();

        if (presenter.isRunning()) {
            closeActivity();
        }
    }

    private void closeActivity() {
        LoadingDialog.dismiss();
        exiting = false;
        // Recording is stopped before finish so no more results are stored after the activity is
        // gone.
        presenter.stopRecording();

        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        useLabel = intent.getStringExtra("UseLabel");

        // Example: "25" gives 25, while "", "0" or "-5" give 10; a non-numeric string throws from
        // Integer.valueOf.
        String readRateStr = intent.getStringExtra("ReadRate");
        if (!TextUtils.isEmpty(readRateStr) && !readRateStr.equals("0")) {
            readRate = Integer.valueOf(readRateStr);
            if (readRate <= 0) {
                readRate = 10;
            }
        } else {
            readRate = 10;
        }

        if (!logEnabled) {
            readAll = intent.getBooleanExtra("read_all", false);
        } else {
            readAll = true;
        }

        functionId = intent.getStringExtra("FunctionID");
        functionUnit = FunctionList.GetFunctionUnitById(functionId);

        treeNodes = new ArrayList<>();
        // The static cache is consumed: its nodes are copied and the field set to null, so it must
        // be filled again before the next launch.
        treeNodes.addAll(DataStreamCache.streamInfos);
        DataStreamCache.streamInfos = null;
    }

    @Override
    public int getTopIndex() {
        // Returns the value cached by an earlier post while queuing a fresh lookup, so the result
        // is one call behind and 0 before the first lookup runs.
        recyclerView.post(getTopIndexPost);
        return topIndex;
    }

    @Override
    public int getBottomIndex() {
        recyclerView.post(getBottomIndexPost);
        return bottomIndex;
    }
}
