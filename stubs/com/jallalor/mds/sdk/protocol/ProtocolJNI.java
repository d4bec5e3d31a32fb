package com.jallalor.mds.sdk.protocol;

import com.jallalor.mds.sdk.ActivateInfoStore.ResultTable;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.datastream.DataStreamRow;
import com.jallalor.mds.sdk.task.dialog.ExecutableTask;
import com.jallalor.mds.sdk.task.dialog.MessageDialogTask;
import com.jallalor.mds.sdk.task.dialog.ParamPackTask;
import com.jallalor.mds.sdk.task.dialog.ShowListTask;
import com.jallalor.mds.sdk.util.FileNameEncoder;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.sdk.xml.model.Vehicle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the native diagnosis engine (a native library that talks to the car's ECUs
 * through the VCI). It runs the vehicle program's files: EnterSystem reads the system folder's
 * Function.xml and hands its menu to the app (ProtocolHelper.showMenu); EnterMenu opens a submenu
 * or runs a function, whose steps become the app's tasks: Message a dialog (MessageDialogTask),
 * List a list (ShowListTask), ParamPack a parameter pack (ParamPackTask, whose function this
 * engine receives). A dialog with buttons (mode other than 0) waits: SendRequest runs it again
 * with the user's answer in the request and goes on. A step with if="n" runs only when the last
 * step's result code is n; "{Name}" in a text stands for the values function Name received.
 * A ReadDataStream step starts live data: the app gets its groups (message 2); then each call of its
 * function reads the values of the ids that the app's request names (mode 2, the step's label as
 * session key) from the step's values file, the next column at each call, and hands them to the
 * app as a result table (message 3) of one parameter "0:" + frames (id 2 bytes, length, value);
 * its exit function ends it. The car's fault codes are the system folder's Dtc.txt, one
 * "code,text,clear|keep" a line ("fail": the ECU refuses to clear): ReadDtc gives them, ClearDtc
 * drops the clearable ones and gives the rest, as a pack after the result code.
 * Every call writes its result code into out[0]: 0 done, 1 waiting for an answer, 0xFF error.
 * ReadVin asks the car for its VIN (OBD mode 09, PID 02: "0902") through the VCI, over the
 * app's data transfer service, and waits up to 3 s: out is 0 and the VIN, 1 when the car answers
 * "NO DATA", 0xFF when nothing answers.
 */
public class ProtocolJNI {
    private static final int ERROR = 0xFF;
    private static Element system;
    private static Element running;
    private static int step;
    private static int code;
    private static final Map<String, List<String>> received = new HashMap<>();
    private static File systemDir;
    private static Element liveData;
    private static int reads;

    public static synchronized void callInterface(String function, byte[] in, ByteArray out) {
        List<String> args = ByteUtils.unpack(in);
        int result;
        switch (function) {
            case "ReadVin":
                out.setByteArray(readVin());
                return;
            case "ReadDtc":
            case "ClearDtc":
                out.setByteArray(dtc(new File(args.get(0), "Dtc.txt"), function.equals("ClearDtc")));
                return;
            case "EnterSystem":
                result = enterSystem(new File(args.get(0), "Function.xml"));
                break;
            case "EnterMenu":
                result = system == null ? ERROR : enterMenu(args.get(0));
                break;
            case "SendRequest":
                result = running != null && steps(running).get(step).getAttribute("label").equals(args.get(0)) ? run(true) : ERROR;
                break;
            case "ExitSystem":
                unRegister();
                result = 0;
                break;
            default:
                result = system == null || find(system, "function", function) == null ? ERROR : 0;
                if (liveData != null && function.equals(liveData.getAttribute("function"))) {
                    result = readLiveData();
                } else if (liveData != null && function.equals(liveData.getAttribute("exit"))) {
                    liveData = null;
                    result = 0;
                } else if (result == 0) {
                    received.put(function, args);
                }
        }
        out.setByteArray(new byte[]{(byte) result});
    }

    public static synchronized void unRegister() {
        system = null;
        running = null;
        liveData = null;
        received.clear();
    }

    private static byte[] readVin() {
        DataTransferService service = ProtocolManager.getInstance().getDataTransferService();
        byte[] answer = null;
        try {
            answer = service == null ? null : service.exchange("0902\r".getBytes(StandardCharsets.US_ASCII), 3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (answer == null) {
            return new byte[]{(byte) ERROR};
        }
        if (new String(answer, StandardCharsets.US_ASCII).trim().equals("NO DATA")) {
            return new byte[]{1};
        }
        byte[] vin = new byte[answer.length + 1];
        System.arraycopy(answer, 0, vin, 1, answer.length);
        return vin;
    }

    private static int enterSystem(File file) {
        try {
            system = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            systemDir = file.getParentFile();
        } catch (Exception e) {
            system = null;
            return ERROR;
        }
        running = null;
        liveData = null;
        received.clear();
        return enterMenu("");
    }

    private static int enterMenu(String id) {
        Element menu = id.isEmpty() ? system : find(system, "id", id);
        if (menu == null) {
            return ERROR;
        }
        List<TreeElement> items = new ArrayList<>();
        for (Element item : children(menu, true)) {
            items.add(new TreeElement(item.getAttribute("id"), new Vehicle(item).getDisplayStr(),
                    !children(item, true).isEmpty(), item.getAttribute("tpms")));
        }
        if (!items.isEmpty() || menu == system) {
            ProtocolHelper.getInstance().showMenu(items, system.getAttribute("info"));
            return 0;
        }
        running = menu;
        step = 0;
        return run(false);
    }

    /**
     * 从当前步骤执行功能; answered: 当前步骤是已回答的提示框
     */
    private static int run(boolean answered) {
        List<Element> steps = steps(running);
        for (; step < steps.size(); step++) {
            Element element = steps.get(step);
            if (!answered && element.hasAttribute("if") && !element.getAttribute("if").equals(String.valueOf(code))) {
                continue;
            }
            code = element.getTagName().equals("ReadDataStream") ? startLiveData(element) : ProtocolHelper.getInstance().execute(task(element));
            if (!answered && element.getTagName().equals("Message") && !element.getAttribute("mode").equals("0")) {
                return 1;
            }
            answered = false;
        }
        running = null;
        return 0;
    }

    private static int startLiveData(Element element) {
        liveData = element;
        reads = 0;
        DataStreamResult result = new DataStreamResult();
        result.setLabel(element.getAttribute("label"));
        result.setFunctionID(element.getAttribute("function"));
        result.setReadRate(element.getAttribute("rate"));
        result.setVectorValue(new Vector<>(Arrays.asList(element.getAttribute("groups").split(","))));
        result.setTitleLeader(ProtocolHelper.getInstance().getRequest().getTitleLeader());
        ProtocolHelper.getInstance().send(2, result);
        return 0;
    }

    private static int readLiveData() {
        DataStreamRequest request = ProtocolHelper.getInstance().getRequest().getDataStreamRequest();
        if (request == null || request.getMode() != 2 || !liveData.getAttribute("label").equals(request.getSessionKey())) {
            return ERROR;
        }
        Map<String, String[]> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(new File(systemDir, liveData.getAttribute("values")).toPath())) {
                values.put(line.split(",")[0], line.split(","));
            }
        } catch (IOException e) {
            return ERROR;
        }
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String id : request.getIds()) {
            String[] row = values.get(id);
            if (row != null) {
                byte[] value = row[1 + reads % (row.length - 1)].getBytes(StandardCharsets.UTF_8);
                int number = Integer.parseInt(id, 16);
                frames.write(number >> 8);
                frames.write(number);
                frames.write(value.length);
                frames.write(value, 0, value.length);
            }
        }
        reads++;
        DataStreamResult result = new DataStreamResult();
        result.setResultTable(new ResultTable());
        result.getResultTable().getVectorValue().add("0:" + FileNameEncoder.toHex(frames.toByteArray()));
        ProtocolHelper.getInstance().send(3, result);
        return 0;
    }

    /**
     * 系统的故障码 (clear 为真时先清除可清除的): 结果码 0 再为 "码,说明" 的包; 拒绝清除时为 0xFF
     */
    private static byte[] dtc(File file, boolean clear) {
        List<String> codes = new ArrayList<>();
        List<String> kept = new ArrayList<>();
        try {
            for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
                if (line.equals("fail") && clear) {
                    return new byte[]{(byte) ERROR};
                }
                if (line.equals("fail")) {
                    kept.add(line);
                } else if (!clear || !line.endsWith(",clear")) {
                    kept.add(line);
                    codes.add(line.substring(0, line.lastIndexOf(',')));
                }
            }
            if (clear && file.exists()) {
                Files.write(file.toPath(), kept);
            }
        } catch (IOException e) {
            return new byte[]{(byte) ERROR};
        }
        byte[] pack = ByteUtils.pack(codes.toArray(new String[0]));
        byte[] answer = new byte[pack.length + 1];
        System.arraycopy(pack, 0, answer, 1, pack.length);
        return answer;
    }

    private static ExecutableTask task(Element element) {
        if (element.getTagName().equals("Message")) {
            MessageDialogTask task = new MessageDialogTask();
            int mode = Integer.parseInt(element.getAttribute("mode"));
            task.setType(mode);
            task.setMode(mode);
            task.setLabel(element.getAttribute("label"));
            task.setFirstLine(element.getAttribute("title"));
            String text = element.getAttribute("text");
            for (Map.Entry<String, List<String>> entry : received.entrySet()) {
                text = text.replace("{" + entry.getKey() + "}", String.join(",", entry.getValue()));
            }
            task.setSecondLine(text);
            task.setAlignment(element.getAttribute("align"));
            task.setFlag(element.getAttribute("flag"));
            return task;
        }
        if (element.getTagName().equals("List")) {
            ShowListTask task = new ShowListTask();
            task.setType(4);
            task.setLabel(element.getAttribute("label"));
            task.setShowListId(Integer.parseInt(element.getAttribute("id")));
            task.setFirstValue(element.getAttribute("first"));
            task.setSecondValue(element.getAttribute("second"));
            task.setThirdValue(element.getAttribute("third"));
            List<DataStreamRow> rows = new ArrayList<>();
            for (Element row : children(element, false)) {
                rows.add(new DataStreamRow(Arrays.asList(row.getTextContent().split(","))));
            }
            task.setRowInfo(rows);
            return task;
        }
        ParamPackTask task = new ParamPackTask();
        task.setLabel(element.getAttribute("label"));
        task.setFunctionName(element.getAttribute("function"));
        List<ParamInfo> params = new ArrayList<>();
        for (Element param : children(element, false)) {
            params.add(new ParamInfo(Integer.parseInt(param.getAttribute("type")), param.getAttribute("value"), param.getAttribute("mode")));
        }
        task.setParams(params);
        return task;
    }

    private static List<Element> steps(Element function) {
        return children(function, false);
    }

    /**
     * menus: 子菜单 (Menu), 否则其它子元素 (步骤, 行, 参数)
     */
    private static List<Element> children(Element parent, boolean menus) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals("Menu") == menus) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static Element find(Element root, String attribute, String value) {
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (((Element) all.item(i)).getAttribute(attribute).equals(value)) {
                return (Element) all.item(i);
            }
        }
        return null;
    }
}
