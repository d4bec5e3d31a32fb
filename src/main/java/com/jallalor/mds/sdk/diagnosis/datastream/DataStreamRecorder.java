/*
 * Turns a tree of data-stream nodes into a flat row list, shows it on the main thread, and then
 * polls the selected streams on a timer while logging their values to a CSV file. loadAsync runs
 * buildStreamList off the UI thread, which fills streamInfos, posts message 1 to show the groups,
 * opens the CSV and starts the scheduler. Each scheduler tick calls refresh only while the running
 * flag is set, and clears it first. refresh picks an inclusive index window and sends one request.
 * handleTable, called with the reply, stores values in that window, appends a CSV row and sets the
 * flag again, so at most one request is pending at a time. stopRecording stops the timer, runs the
 * exit action and closes the file.
 */
package com.jallalor.mds.sdk.diagnosis.datastream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.protocol.DataFrame;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.Protocol;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.util.FileNameEncoder;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.ActivateInfoStore.ResultTable;
import com.jallalor.mds.sdk.ActivateInfoStore.datastream.DataStreamTable;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据流记录与刷新逻辑封装。
 * <p>承载数据流列表的构建、周期刷新与 CSV 记录。</p>
 */
public class DataStreamRecorder {
    // 动作:
    private FunctionUnit function;
    // 视图:
    private DataStreamView view;
    // 数据库:
    private DataStreamTable table;
    // 上下文:
    private Context context;
    // session key
    private String sessionKey;
    /**
     * Period in milliseconds between scheduler ticks. scheduleAtFixedRate rejects a value that is
     * zero or negative.
     */
    private int refreshInterval;

    // 刷新线程用的定时器
    private ScheduledExecutorService scheduler;

    /**
     * startIndex and endIndex bound an inclusive window into streamInfos. Every loop over the
     * window stops at once when endIndex is 0, so a window ending at index 0 is treated as empty.
     */
    private int startIndex = 0;
    private int endIndex = 0;

    // 运行标志： 上一个任务执行完成
    private boolean running = true;

    // 保存所有 DataStreamInfo
    private List<DataStreamInfo> streamInfos = new ArrayList<>();
    // 第一个数据流项
    private DataStreamInfo firstStreamInfo;

    // 构造视图列表， 只保存当前显示的界面项
    private List<DataStreamInfo> visibleStreams = new ArrayList<>();

    // 当前分组
    private GroupInfo currentGroup;
    // 所有分组
    private List<GroupInfo> groups = new ArrayList<>();
    /**
     * Stays null when no row is marked for CSV saving or the file could not be opened, and
     * writeRow then writes nothing.
     */
    private CsvWriter csvWriter;
    /**
     * While set, updateWindow steps through the list ten rows per tick, and handleTable skips
     * refreshing the visible list.
     */
    private boolean reporting = false;
    // 刷新整个列表
    private boolean fullRange = false;
    // 结束索引越界时归零
    private boolean clampIndex = false;
    // 分页模式，每次前进 10 项
    private boolean paging = false;
    /**
     * Used by openCsv as the start of the file name, so it must be set before buildStreamList
     * finishes; if it is unset, string concatenation puts the literal "null" in the name.
     */
    private String fileNamePrefix;

    /**
     * Bound to the main looper, so view calls made here run on the UI thread even when the message
     * comes from the loader thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 does anything; the 0 that loadAsync sends falls to the default
            // branch.
            switch (msg.what) {

                // 更新UI 列表
                case 1:
                    view.showDataStreamList(groups);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 默认刷新窗口模式（不启用全范围刷新）。
     */
    public DataStreamRecorder(Context context, DataStreamView view, String sessionKey, FunctionUnit function, int refreshInterval, DataStreamTable table) {

        // Passing false for fullRange makes the window follow the view's visible rows.
        this(context, view, sessionKey, function, refreshInterval, false, table);
    }

    /**
     * 保存视图、会话与刷新参数。
     */
    public DataStreamRecorder(Context context, DataStreamView view, String sessionKey, FunctionUnit function, int refreshInterval, boolean fullRange, DataStreamTable table) {

        this.view = view;
        this.context = context;
        this.sessionKey = sessionKey;

        this.function = function;
        this.refreshInterval = refreshInterval;
        this.table = table;
        this.fullRange = fullRange;
    }

    /**
     * 启动刷新调度器（重复触发）。
     */
    private void startScheduler() {
        // Returns early so a second build does not start a second timer.
        if (scheduler != null) return;
        // One worker thread, so ticks never overlap each other.
        scheduler = new ScheduledThreadPoolExecutor(1);
        // First tick runs immediately, then every refreshInterval milliseconds.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Skips the tick while the last request is unanswered; handleTable sets the flag
                // again when the reply has been handled.
                if(isRunning()) {
                    setRunning(false);
                    refresh();
                }
            }
        }, 0, refreshInterval, TimeUnit.MILLISECONDS);
    }

    /** 设置记录文件名前缀。 */
    public void setFileNamePrefix(String prefix) {
        this.fileNamePrefix = prefix;
    }

    /**
     * 异步构建数据流列表。
     */
    public void loadAsync(ArrayList<TreeNode> nodes,
                                 Map<String, DataStreamGroup> groupMap,
                                 boolean titleFirst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 不阻塞 UI，通知 UI 线程开始加载数据
                uiHandler.sendEmptyMessage(0);

                // Runs on this worker thread; buildStreamList reaches the UI only through
                // uiHandler.
                buildStreamList(nodes, groupMap, titleFirst);
            }
        }).start();
    }

    /** 标记是否进入报表模式（影响刷新窗口）。 */
    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }

    /** 是否处于报表模式。 */
    public boolean isReporting() {
        return reporting;
    }

    /**
     * 停止刷新并关闭 CSV。
     */
    public void stopRecording() {
        // Clears a shared global flag before shutting down.
        AppConfig.isChecked = false;
        stopScheduler();
        // 执行退出数据流动作
        FunctionUnit exitDataStream = FunctionList.GetFunctionUnitById("exit_ds");
        if(exitDataStream != null) {
            table.runFunction(exitDataStream);
        }

        // Closes the file after the last row, because each row is written inside handleTable.
        closeWriter();
    }

    // 设置当前刷新结束索引。
    public void setEndIndex(int idx) {
        endIndex = idx;
    }

    /** 获取当前已加载的数据流列表。 */
    public List<DataStreamInfo> getStreamInfos() {
        return streamInfos;
    }

    /** 设置分页模式。 */
    public void setPaging(boolean paging) {
        this.paging = paging;
        // Resets the window so paging starts from the top: the first refresh covers indices 0 to
        // 10.
        startIndex = 0;
        endIndex = 0;
    }

    /** 标记刷新线程是否可用。 */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /** 是否允许新的刷新任务。 */
    public boolean isRunning() {
        return running;
    }
    /**
     * 处理返回的数据表并更新 UI。
     */
    public void handleTable(ResultTable dataTable) {
        // A null table still leads to a CSV row and re-arms the refresh below, so polling goes on
        // after an empty reply.
        if(dataTable != null) {
            for (int i = 0; i < dataTable.getVectorValue().size(); i++) {
                ParamInfo info = FileNameEncoder.parseParamInfo(dataTable.getVectorValue().get(i));
                // Only entries of type 0 carry a raw frame buffer; all other types are skipped.
                if(info.getType() == 0) {
                    Vector<Byte> bluetoothBuffer = ByteUtils.toBytes(info.getValue());
                    Protocol protocol = new Protocol();
                    Vector<DataFrame> frames = new Vector<>();
                    // Values are applied only if the buffer parses into frames.
                    if (FileNameEncoder.parseFrames(bluetoothBuffer, protocol, frames)) {
                        int count = frames.size();
                        for (int j = 0; j < count; j++) {
                            // 解析一帧
                            String strId = FileNameEncoder.toHex(frames.get(j).getId().getValue());
                            String strValue;
                            if(strId.equals("0028")) {
                                strValue = FileNameEncoder.formatValue(FileNameEncoder.toHex(frames.get(j).getPayload().getValue()), FunctionList.getMapStrTable());
                            } else {
                                strValue = FileNameEncoder.formatValue(FileNameEncoder.toHex(frames.get(j).getPayload().getValue()), FunctionList.getMapStrTable());
                            }
                            // Left-pads the hex id to four characters so it matches row ids, for
                            // example "28" becomes "0028". Longer ids are kept as they are.
                            if (strId.length() == 1) {
                                strId = "000" + strId;
                            } else if (strId.length() == 2) {
                                strId = "00" + strId;
                            } else if (strId.length() == 3) {
                                strId = "0" + strId;
                            }
                            // 只为当前显示范围内的数据流项更新数据
                            // 循环数据项, 将当前值保存
                            for (int k = startIndex; k <= endIndex; k++) {
                                // Rows outside the current window are not searched, so a reply for
                                // a stream that has scrolled out of view is dropped.
                                if(endIndex == 0) {
                                    break;
                                }
                                if(k >= streamInfos.size()) break;
                                DataStreamInfo tempStreamInfo = streamInfos.get(k);
                                // Group and title rows have placeholder ids and hold no values.
                                if (tempStreamInfo == null
                                        || tempStreamInfo.getStrID().equals("title")
                                        || tempStreamInfo.getStrID().equals("group")) {
                                    continue;
                                }
                                String streamId = tempStreamInfo.getStrID();
                                // Only the first row with this id in the window is updated,
                                // because of the break below.
                                if (streamId.equals(strId)) {
                                    tempStreamInfo.setStrValue(strValue);
                                    // 更新 UI
                                    view.updateView(tempStreamInfo);

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 保存数据到文件
        writeRow(streamInfos);

        // Re-arms the scheduler so its next tick may send a new request.
        setRunning(true);
        // 报告模式不更新UI
        if(reporting) {
            return;
        }
        // Rebuilt on each reply from the same inclusive window that was requested.
        visibleStreams.clear();
        // 构造当前要显示列表

        // 循环数据项, 将当前值保存
        for (int i = startIndex; i <= endIndex; i++) {
            // Same empty-window rule as in refresh: an endIndex of 0 adds nothing.
            if(endIndex == 0) {
                break;
            }
            if(i >= streamInfos.size()) break;
            DataStreamInfo tempStreamInfo = streamInfos.get(i);

            visibleStreams.add(tempStreamInfo);
        }
        // The save view may be absent, and in that case the visible list is built but not passed
        // on.
        if(view != null && view.getDataSaveViewForDiagnosis() != null) {
            // 填写到列表
            view.getDataSaveViewForDiagnosis().writeData(visibleStreams, false);
        }
    }

    /** 当前是否启用分页模式。 */
    public boolean isPaging() {
        return paging;
    }

    /**
     * 根据 TreeNode 构建数据流列表。
     * @param streamItems 数据流树节点
     * @param streams 数据流定义映射
     * @param hasTitle 是否需要生成标题行
     */
    public void buildStreamList(ArrayList<TreeNode> streamItems, Map<String, DataStreamGroup> streams, boolean hasTitle) {
        // 顶层为分组节点
        currentGroup = new GroupInfo();
        // Takes the outer group id from the first node, so the node list must not be empty.
        currentGroup.setStrID(streamItems.get(0).getGroupInfo().getStrID());
        currentGroup.setStrCaption(context.getString(R.string.Ds_data_stream_data));

        int count = 0;
        // Appends to streamInfos and groups without clearing them, so a second build adds
        // duplicate rows.
        for(int i = 0; i < streamItems.size(); i++) {
            TreeNode curItem = streamItems.get(i);
            // A node with children becomes a "group" row; leaf nodes become data rows further
            // down.
            if(curItem.getHasChild()) {
                DataStreamInfo curInfo = new DataStreamInfo();
                // 添加 分组
                curInfo.setStrID("group");
                curInfo.setStrCaption(curItem.getTitle());
                curInfo.setType(curItem.getType());
                curInfo.setNote(curItem.getNote());
                curInfo.setLabel(curItem.getLabel());
                streamInfos.add(curInfo);

                // 添加标题
                if (hasTitle) {
                    // Reads the following node, so with hasTitle set a group node must not be the
                    // last entry.
                    TreeNode nextItem = streamItems.get(i + 1);
                    if(!nextItem.getHasChild()) {
                        curInfo = new DataStreamInfo();
                        curInfo.setStrID("title");
                        curInfo.setStrGroup(context.getString(R.string.str_header_group_id));
                        curInfo.setStrCaption(context.getString(R.string.str_header_datastream_name));
                        curInfo.setStrValue(context.getString(R.string.str_header_value));
                        curInfo.setValueRange(context.getString(R.string.str_header_value_range));
                        curInfo.setStrMaxValue(context.getString(R.string.str_header_max));
                        streamInfos.add(curInfo);
                    } else {
                        // When a group holds only further groups, this group row can become the
                        // first entry.
                        if(firstStreamInfo == null) {
                            firstStreamInfo = curInfo;
                        }
                    }
                }
                continue;
            }

            // 最后一层数据流项
            String streamId = curItem.getChildInfo().getStrID();
            // Leaves with no matching stream definition are left out of the list.
            DataStream targetStream = DataStreamLookup.findStream(streams, streamId);
            if (targetStream != null) {
                // Leaves whose parent group has no id are also skipped.
                if(curItem.getParentNode().getGroupInfo().getStrID() == null
                        ) {
                    continue;
                }
                DataStreamInfo curInfo = new DataStreamInfo();
                // 添加数据流项
                curInfo.setStrID(streamId);
                curInfo.setStrValue("");
                curInfo.setStrGroup(curItem.getParentNode().getGroupInfo().getStrCaption());
                curInfo.setStrGroupNum(curItem.getParentNode().getGroupInfo().getStrID());
                // Only data rows are numbered, starting at 1, so group and title rows do not shift
                // the count.
                count += 1;
                curInfo.setIntShowNum(count);
                curInfo.setStrCaption(targetStream.getCaption());
                curInfo.setStrUnit(targetStream.getUnit());

                curInfo.setStrMaxValue(targetStream.getMaxValue());
                curInfo.setStrMinValue(targetStream.getMinValue());
                curInfo.setShowNum(targetStream.getShowNum());
                curInfo.setUsUnit(targetStream.getUsUnit());
                curInfo.setSaveCsv(targetStream.getSaveCsv());

                streamInfos.add(curInfo);
                // The first data row added, unless a group row was chosen earlier; refresh falls
                // back to it when the window is empty.
                if(firstStreamInfo == null) {
                    firstStreamInfo = curInfo;
                }
            }
        }

        // The group holds the same list object as streamInfos, so later value updates show through
        // it. The CSV is opened before the scheduler starts, because the first tick fires at once
        // and its reply writes a row.
        currentGroup.setListDataStreamInfo(streamInfos);
        groups.add(currentGroup);
        // 构造完成， 通知主线程显示列表
        uiHandler.sendEmptyMessage(1);

        // 打开到记录 CSV
        openCsv(streamInfos);
        // 构造完成后启动数据流定时请求线程
        startScheduler();
    }


    /** 停止刷新调度器。 */
    public void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow interrupts a tick in progress; setting the field to null lets
            // startScheduler create a new timer.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /** 使用当前窗口刷新一次数据流。 */
    public void refresh() {
        // 更新起始项的索引 startIndex, endIndex
        if(paging) {
            // Moves forward in steps of 10 that share their boundary row: 0–10, then 10–20, and so
            // on. Ranges past the end are cut off by the size check in the loop.
            startIndex = endIndex;
            endIndex = endIndex + 10;
        } else {
            // When clampIndex is set, an endIndex that is not positive or that lies past the last
            // row becomes 0, which makes the window empty.
            updateWindow();
            // 结束索引越界时归零
            if (clampIndex && (endIndex <= 0 || streamInfos.size() <= endIndex)) {
                endIndex = 0;
            }
        }

        // 构造一个请求
        DataStreamRequest dataStreamRequest = new DataStreamRequest();
        // 发送数据流请求
        // 默认给 模式2
        dataStreamRequest.setMode(2);
        // session key
        dataStreamRequest.setSessionKey(sessionKey);

        // 构造数据流列表：直接使用当前窗口索引
        Vector<String> ids = new Vector<>();
        // Inclusive of endIndex. Group and title rows are skipped because the device knows only
        // stream ids.
        for (int i = startIndex; i <= endIndex; i++) {
            if(endIndex == 0) {
                break;
            }
            if(i >= streamInfos.size()) break;
            DataStreamInfo tmpInfo = streamInfos.get(i);
            if (tmpInfo.getStrID().equals("title") || tmpInfo.getStrID().equals("group")) {
                continue;
            }
            ids.add(tmpInfo.getStrID());
        }
        // An empty window happens, for example, in fullRange mode with one row (endIndex 0), or
        // with no rows (endIndex -1).
        if(ids.size() == 0){
            // 窗口内没有数据流项时，至少请求第一项
            if(firstStreamInfo != null) {
                ids.add(firstStreamInfo.getStrID());
            }
        }
        dataStreamRequest.setIds(ids);

        // 发送请求
        if(function != null && table != null) {
            // The request is handed to the table before the function is run, which then uses it.
            table.sendRequest(dataStreamRequest);
            table.runFunction(function);
        }
    }

    /**
     * 根据 reporting / fullRange / 视图可见范围计算下一次刷新窗口。
     */
    private void updateWindow() {
        // In reporting mode the next page starts where the last one ended. With 25 rows the
        // windows are 0–10, 10–20 and 20–25. On the next tick startIndex equals 25, the size, and
        // the report starts.
        if (reporting) {
            // 前进到下一页（每页10项），到末尾时生成报告
            startIndex = endIndex;
            // A window end equal to size is allowed, because the loops break at the size check.
            if (startIndex == streamInfos.size()) {
                // 报告结束
                startReport();
            }else {
                // Caps the page at size, so the last page may hold fewer than 10 rows.
                if(streamInfos.size() - (startIndex + 10) >= 0) {
                    endIndex = startIndex + 10;
                }else {
                    endIndex = streamInfos.size();
                }
            }
        } else if (fullRange) {
            // Covers every row; with one row endIndex is 0, and refresh then requests only the
            // fallback first row.
            startIndex = 0;
            endIndex = streamInfos.size() - 1;
        }else {
            // The visible row range reported by the view.
            startIndex = view.getTopIndex();
            endIndex = view.getBottomIndex();
        }
    }

    /**
     * 结束报表模式，通知 UI 生成报表。
     */
    private void startReport() {
        // Turned off before the report starts, so the following ticks use the fullRange or
        // visible-row window instead.
        this.setReporting(false);
        view.getDataSaveViewForDiagnosis().startReportForDataStream();
    }

    /**
     * 打开 CSV 写入器并写入表头。
     */
    private void openCsv(List<DataStreamInfo> infos) {
        try {
            // One slot per row plus the time column. Slots after the last selected row stay null.
            String[] title = new String[infos.size() + 1];
            title[0] = "时间";
            int realCount = 1;
            for(DataStreamInfo curInfo : infos) {
                if("true".equalsIgnoreCase(curInfo.getSaveCsv())) {
                    title[realCount] = curInfo.getStrCaption();
                    realCount++;
                }
            }

            // realCount counts the time column too, so 1 means that no row has saveCsv set.
            if(realCount <= 1) {
                csvWriter = null;
                return;
            }
            // A timestamp to the second keeps recordings apart, unless two are started within the
            // same second.
            String fileName = fileNamePrefix + "_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".csv";
            String filePath = AppDirectories.rootDir + File.separator + "Records" + File.separator + fileName;
            File csvFile = new File(filePath);
            if (!csvFile.exists()) {
                // Creates the Records directory on first use.
                csvFile.getParentFile().mkdirs();
                csvFile.createNewFile();
            }

            // Header names are taken in list order with the same saveCsv filter as writeRow, so
            // each column lines up with its values.
            csvWriter = new CsvWriter(filePath, ',', Charset.forName("UTF-8"));
            csvWriter.writeRecord(title);
        } catch (IOException e) {
            e.printStackTrace();
            csvWriter = null;
        }
    }


    /**
     * 写入一行数据流记录。
     */
    private void writeRow(List<DataStreamInfo> infos) {
        try {
            // No writer means recording is turned off for this session, and each call returns
            // here.
            if(csvWriter == null) return;
            String[] row = new String[infos.size() + 1];
            int index = 0;
            String timestamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new java.util.Date());
            row[index++] = timestamp;

            // Writes the last stored value of each selected row. A row that was outside the window
            // keeps its earlier value or stays empty.
            for (DataStreamInfo dataStreamInfo : infos) {
                if("true".equalsIgnoreCase(dataStreamInfo.getSaveCsv())){
                    row[index] = dataStreamInfo.getStrValue();
                    index++;
                }
            }
            csvWriter.writeRecord(row);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 关闭 CSV 记录。 */
    private void closeWriter() {
        try {
            // Nothing to close when openCsv never created a writer.
            if (csvWriter == null) return;
            csvWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
