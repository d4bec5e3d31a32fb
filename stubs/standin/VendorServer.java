package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jallalor.mds.sdk.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's HTTP servers (AppConfig's URL fields), on 127.0.0.1 only.
 * It keeps its state in memory and answers from it: the adverts it holds (the advert service is a
 * plain stand-in), the devices bound to users, the app version whose terms are current, and the
 * users who sign in (sign-in is a plain stand-in too: it "sends" SMS codes by keeping them), the
 * messages pushed to users, by type, with their read state, the vehicle types with their brands,
 * the VCIs bound to vehicles, the VIN code libraries by brand, the scan reports it makes from the
 * app's uploads, the orders for paid reports, the data that users save, the diagnosis
 * resources, path-library files and VIN code library with their versions, and the end-of-line
 * test results (the EOL server, whose address is the setting server_url), and the check orders
 * with their pay requests. Pay is a billing
 * stand-in: an order is never paid here (no request of the app pays it).
 * Answers follow the app's convention {"result":"10000","message":..,"data":..}.
 */
public class VendorServer {
    public static final String OK = "10000";

    private final Gson gson = new Gson();
    private final HttpServer server;
    /** adverts by size code */
    private final Map<String, List<Map<String, Object>>> adverts = new HashMap<>();
    /** files served as they are: images and program packages, by path */
    private final Map<String, byte[]> images = new HashMap<>();
    /** bound devices: vcisn -> guid of the user */
    public final Map<String, String> bindings = new HashMap<>();
    /** the first app version code whose users agreed to the current terms */
    public int agreementVersion = 0;
    /** sign-in (a plain stand-in): users by guid, and the SMS codes it has "sent", by phone */
    public final Map<String, Map<String, Object>> users = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    /** vehicle types (type -> name), their brands ({newCn, pinyin}), and the VCIs bound to vehicles */
    public final Map<Integer, String> vehicleTypes = new LinkedHashMap<>();
    public final Map<Integer, List<Map<String, String>>> brands = new HashMap<>();
    public final Map<String, Map<String, Object>> vehicleBindings = new HashMap<>();
    /** message types {id, typeName}; messages {typeId, username, id, channelId, messageNo, ...} */
    public final List<Map<String, Object>> messageTypes = new ArrayList<>();
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public int messagePageSize = 10;
    /** the clear reports uploaded; a report's id is its place in the list, from 1; its page is /report/clear/<id> */
    public final List<Map<String, Object>> clearReports = new ArrayList<>();
    /** saved data uploaded by users: guid -> (path under the menu root -> content) */
    public final Map<String, Map<String, String>> savedData = new HashMap<>();
    public int savedDataPageSize = 10;
    /**
     * diagnosis resources (program packages under /download/program/) and path-library files, by
     * function: {diagnoseMenu, diagnoseMenuCn, diagnoseFunction, diagnoseFunctionCn, files: [{vehiclenum,
     * en, cn, maxver, filesize, initial, desc}]}; the newest VIN code library {version, fileSize, desc}
     */
    public final List<Map<String, Object>> resources = new ArrayList<>();
    public final List<Map<String, Object>> paths = new ArrayList<>();
    public int resourcePageSize = 10;
    public Map<String, Object> vinLib;
    /** VIN code libraries by brand: {brand, brandName, version, path} */
    public final Map<String, Map<String, Object>> vinDbs = new HashMap<>();
    /** the price of a scan report, in fen (0: free); the reports made from uploads, by report sn */
    public int reportPrice = 0;
    public final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    /** orders for paid reports by orderNo: {sn, createTime, paid} */
    public final Map<String, Map<String, Object>> payOrders = new LinkedHashMap<>();
    /** the EOL server (the setting server_url): end-of-line test results uploaded (WS1002), in order */
    public final List<Map<String, Object>> eolResults = new ArrayList<>();
    /** check orders by number (the app's OrderInfo: phone, serviceCode, fees, checkItemInfoList...) */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** the pay requests made for orders ({orderNum, price, items}); the pay-result queries answered */
    public final List<Map<String, Object>> orderPays = new ArrayList<>();
    public int orderPayQueries;

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's settings (AppConfig's URL fields) at this server. */
    public VendorServer pointAppConfig() {
        AppConfig.imsBaseUrl = baseUrl();
        AppConfig.apiV1Url = baseUrl() + "/v1";
        AppConfig.apiBaseUrl = AppConfig.apiV1Url;
        AppConfig.apiV2Url = baseUrl() + "/v2";
        AppConfig.imsClientUrl = baseUrl() + "/ims_new/ClientServlet";
        AppConfig.imsClientNewUrl = baseUrl() + "/ims_new/ClientServletNew";
        AppConfig.padImgUrl = baseUrl() + "/download/functionImg/new/PAD";
        AppConfig.umallUrl = baseUrl() + "/emall-portal/index.html";
        AppConfig.umallOrderUrl = AppConfig.umallUrl + "?customerno=";
        AppConfig.orderListUrl = baseUrl() + "/ims_new/buyaction!orderList?customerno=";
        AppConfig.productViewUrl = baseUrl() + "/ims_new/buyaction!productView?customerno=";
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds a solid 108x192 PNG image of the given colour under the path. */
    public void addImage(String path, Color color) throws IOException {
        BufferedImage image = new BufferedImage(108, 192, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        images.put(path, png.toByteArray());
    }

    /**
     * Holds a diagnosis program package: its files, zipped when /download/program/{path} is asked.
     */
    public void addProgram(String path, Map<String, String> files) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        images.put("/download/program/" + path, zip.toByteArray());
    }

    /** Holds an advert with a solid image of the given colour, served under /img/{name}.png. */
    public String addAdvert(String sizeCode, String name, int duration, String hyperlink, Color color) throws IOException {
        addImage("/img/" + name + ".png", color);
        Map<String, Object> ad = new HashMap<>();
        ad.put("name", name);
        ad.put("content", baseUrl() + "/img/" + name + ".png");
        ad.put("duration", duration);
        ad.put("hyperlink", hyperlink);
        adverts.computeIfAbsent(sizeCode, k -> new ArrayList<>()).add(ad);
        return (String) ad.get("content");
    }

    /** Holds a user who signs in with the name or phone; the user's devices are known once used. */
    public void addUser(String username, String phone, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("username", username);
        user.put("phone", phone);
        user.put("password", password);
        user.put("guid", "guid-" + username);
        user.put("devices", new ArrayList<String>());
        user.put("refreshToken", "refresh-" + username);
        users.put("guid-" + username, user);
    }

    /** Holds a brand of a vehicle type; pinyin may be null. */
    public void addBrand(int type, String newCn, String pinyin) {
        Map<String, String> brand = new HashMap<>();
        brand.put("newCn", newCn);
        brand.put("pinyin", pinyin);
        brands.computeIfAbsent(type, k -> new ArrayList<>()).add(brand);
    }

    public void addMessageType(int id, String typeName) {
        Map<String, Object> type = new HashMap<>();
        type.put("id", id);
        type.put("typeName", typeName);
        messageTypes.add(type);
    }

    /** Pushes an unread message to the user: contentType 2 is a link (richText the URL), else rich text. */
    public Map<String, Object> addMessage(int typeId, String username, String title, int contentType, String richText) {
        Map<String, Object> message = new HashMap<>();
        message.put("typeId", String.valueOf(typeId));
        message.put("username", username);
        message.put("id", messages.size() + 1);
        message.put("channelId", "ch" + typeId);
        message.put("messageNo", "M" + (messages.size() + 1));
        message.put("title", title);
        message.put("contentType", contentType);
        message.put("richText", richText);
        message.put("pushTime", 1714564800000L + messages.size() * 60000L);
        message.put("readStatus", 0);
        messages.add(message);
        return message;
    }

    /** Drops an advert's image, so that loading it fails. */
    public void removeImage(String name) {
        images.remove("/img/" + name + ".png");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (images.containsKey(path)) {
            send(exchange, 200, images.get(path));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> parsed = gson.fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (parsed != null) {
                body = parsed;
            }
        }
        Object answer;
        synchronized (this) {
            answer = answer(path, body);
        }
        if (answer == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, Object> body) throws IOException {
        switch (path) {
            case "/v1/advert/platform/queryForHJG":
                return result(OK, "", adverts.getOrDefault((String) body.get("sizeCode"), new ArrayList<>()));
            case "/v1/device/bind":
                bindings.put((String) body.get("vcisn"), (String) body.get("guid"));
                return result(OK, "", null);
            case "/v1/agreement/check":
                if (((Number) body.get("versionCode")).intValue() >= agreementVersion) {
                    return result(OK, "", null);
                }
                return result("20001", "用户协议已更新,请重新阅读", 0);
            case "/ims_new/ClientServlet":
                return sendSmsCode((String) body.get("phone"));
            case "/ims_new/ClientServletNew":
                return signIn(body);
            case "/v1/user/rename":
                return updateUser(body, "username");
            case "/v1/tech/save":
                return updateUser(body, "tech");
            case "/v1/vehicle/types":
                List<Map<String, Object>> types = new ArrayList<>();
                vehicleTypes.forEach((type, name) -> types.add(Map.of("type", type, "name", name)));
                return result(OK, "", types);
            case "/v1/vehicle/brands":
                List<Map<String, String>> list = brands.get(((Number) body.get("type")).intValue());
                return list == null ? result("20005", "该类型没有品牌", null) : result(OK, "", list);
            case "/v1/vehicle/bind":
                vehicleBindings.put((String) body.get("vci"), body);
                return result(OK, "", null);
            case "/v1/message/types":
                return messageTypes.isEmpty() ? result("20006", "没有消息类型", null) : result(OK, "", messageTypes);
            case "/v1/message/list":
                return messagePage(body);
            case "/v1/message/read":
                return readMessage(body);
            case "/v1/resource/version":
                return resourcePage(body);
            case "/v1/path/version":
                List<Object> changed = new ArrayList<>();
                for (Map<String, Object> function : paths) {
                    List<Object> files = newer((List<Map<String, Object>>) function.get("files"), body.get("versions"));
                    if (!files.isEmpty()) {
                        changed.add(diagnose(function, files));
                    }
                }
                return result(OK, "", changed);
            case "/v1/vin/version":
                return result(OK, "", vinLib);
            case "/v1/report/clear":
                clearReports.add(body);
                return result(OK, "", clearReports.size());
            case "/v1/report/query":
                int id = ((Number) body.get("reportId")).intValue();
                if (id < 1 || id > clearReports.size()) {
                    return result("20007", "报告不存在", null);
                }
                Map<String, Object> clearReport = new HashMap<>(clearReports.get(id - 1));
                clearReport.put("url", baseUrl() + "/report/clear/" + id);
                return result(OK, "", clearReport);
            case "/v1/datasave/upload":
            case "/v1/datasave/list":
            case "/v1/datasave/delete":
            case "/v1/datasave/download":
                return savedData(path, body);
            case "/v1/token/refresh":
                return refreshToken((String) body.get("refreshToken"));
            case "/v1/vindb/query":
                List<Map<String, Object>> updates = new ArrayList<>();
                for (Object brand : (List<?>) body.get("brands")) {
                    Map<String, Object> db = vinDbs.get(brand);
                    if (db != null && !db.get("version").equals(body.get("version"))) {
                        updates.add(db);
                    }
                }
                return result(OK, "", updates);
            case "/v1/diagnose/upload":
                return uploadScan(body);
            case "/v1/pay/create":
                return createPay(body);
            case "/v1/pay/query":
                Map<String, Object> order = payOrders.get(body.get("orderNo"));
                if (order == null) {
                    return result("20011", "订单不存在", null);
                }
                Map<String, Object> report = reports.get(order.get("sn"));
                return result(OK, "", Boolean.TRUE.equals(order.get("paid"))
                        ? Map.of("status", "paid", "reportInfo", Map.of("sn", report.get("sn"), "vin", report.get("vin"),
                        "url", baseUrl() + "/report/" + report.get("sn")))
                        : Map.of("status", "unpaid"));
            case "/v1/order/info":
                Map<String, Object> checkOrder = orders.get(body.get("orderNum"));
                return checkOrder == null ? result("20013", "订单不存在", null) : result(OK, "", checkOrder);
            case "/v1/order/free":
                for (Map<String, Object> free : orders.values()) {
                    if (Boolean.TRUE.equals(free.get("freeOrder")) && !free.containsKey("finished")) {
                        return result(OK, "", free);
                    }
                }
                return result("20014", "没有免费订单", null);
            case "/v1/order/pay":
                return orderPay(gson.fromJson((String) body.get("order"), new TypeToken<Map<String, Object>>() {
                }.getType()));
            case "/v1/order/payResult":
                orderPayQueries++;
                return result(OK, "", Map.of("payResult", "unpaid"));
            case "/v1/order/finish":
                checkOrder = orders.get(body.get("orderNum"));
                if (checkOrder == null) {
                    return result("20013", "订单不存在", null);
                }
                checkOrder.put("finished", true);
                return result(OK, "", null);
            case "/VehicleEnergy/api/EOL/WS1002":
                String compared = compareRain(body);
                eolResults.add(body);
                return result(OK, "", Map.of("zp", compared));
            default:
                return null;
        }
    }

    /**
     * A pay request for an order's items: their fees less the order's deposit (not below 0), and a
     * WeChat pay link for the QR code; never paid here (the payResult query answers unpaid).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> orderPay(Map<String, Object> order) {
        double price = 0;
        for (Map<String, Object> item : (List<Map<String, Object>>) order.get("checkItemInfoList")) {
            price += Double.parseDouble((String) item.get("fee"));
        }
        Object deposit = order.get("appointmentFee");
        price = Math.max(0, price - (deposit == null ? 0 : Double.parseDouble((String) deposit)));
        Map<String, Object> pay = new HashMap<>(Map.of("orderNum", order.get("orderNum"), "price", String.format("%.2f", price),
                "items", order.get("checkItemInfoList")));
        orderPays.add(pay);
        return result(OK, "", Map.of("price", pay.get("price"), "url", "wxapp://pay?orderNum=" + order.get("orderNum") + "&pay=" + orderPays.size()));
    }

    /**
     * The EOL server's comparison of an after-rain test (flagTpye 1) with the vehicle's last
     * before-rain test (flagTpye 0): the steps whose values differ.
     */
    private String compareRain(Map<String, Object> body) {
        Map<String, Object> before = null;
        for (Map<String, Object> result : eolResults) {
            if (result.get("vin").equals(body.get("vin")) && "0".equals(result.get("flagTpye"))) {
                before = result;
            }
        }
        if ("0".equals(body.get("flagTpye"))) {
            return "淋雨前数据已保存";
        }
        if (before == null) {
            return "无淋雨前数据";
        }
        Map<String, String> beforeSteps = eolSteps(before);
        List<String> differ = new ArrayList<>();
        eolSteps(body).forEach((code, value) -> {
            if (!value.equals(beforeSteps.get(code))) {
                differ.add(code);
            }
        });
        return differ.isEmpty() ? "淋雨前后一致" : "淋雨前后不一致: " + String.join(",", differ);
    }

    /** The steps of an uploaded EOL result: its XML (a JSON string in zcobdData), element by element. */
    public Map<String, String> eolSteps(Map<String, Object> result) {
        Map<String, String> steps = new LinkedHashMap<>();
        Matcher element = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(gson.fromJson((String) result.get("zcobdData"), String.class));
        while (element.find()) {
            steps.put(element.group(1), element.group(2));
        }
        return steps;
    }

    private Map<String, Object> findUser(String key, Object value) {
        for (Map<String, Object> user : users.values()) {
            if (user.get(key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> sendSmsCode(String phone) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("telcode", phone);
        if (findUser("phone", phone) == null) {
            answer.put("resultcode", "1001");
            return answer;
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        answer.put("resultcode", "0000");
        return answer;
    }

    /** Password or phone-and-code sign-in; a phone's first sign-in from a device says newDevice. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> signIn(Map<String, Object> body) {
        Map<String, Object> user;
        boolean newDevice = false;
        if ("phoneLogin".equals(body.get("bizType"))) {
            user = findUser("phone", body.get("phone"));
            if (user == null || !Objects.equals(smsCodes.get(body.get("phone")), body.get("code"))) {
                return result("20003", "验证码错误", null);
            }
            List<String> devices = (List<String>) user.get("devices");
            newDevice = !devices.contains(String.valueOf(body.get("deviceId")));
            devices.add(String.valueOf(body.get("deviceId")));
        } else {
            user = findUser("username", body.get("username"));
            if (user == null || !user.get("password").equals(body.get("password"))) {
                return result("20002", "用户名或密码错误", null);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("username", user.get("username"));
        data.put("phone", user.get("phone"));
        data.put("guid", user.get("guid"));
        data.put("newDevice", newDevice);
        return result(OK, "", data);
    }

    private Map<String, Object> updateUser(Map<String, Object> body, String field) {
        Map<String, Object> user = users.get(body.get("guid"));
        if (user == null) {
            return result("20004", "未登录", null);
        }
        user.put(field, body.get(field));
        return result(OK, "", null);
    }

    /** The user's messages of the type, newest first, one page of messagePageSize. */
    private Map<String, Object> messagePage(Map<String, Object> body) {
        if (findUser("username", body.get("username")) == null) {
            return result("20004", "未登录", null);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : messages) {
            if (message.get("typeId").equals(body.get("typeId")) && message.get("username").equals(body.get("username"))) {
                found.add(0, message);
            }
        }
        int from = (((Number) body.get("page")).intValue() - 1) * messagePageSize;
        return result(OK, "", found.subList(Math.min(from, found.size()), Math.min(from + messagePageSize, found.size())));
    }

    /** Marks the user's message read; answers the user's unread count. */
    private Map<String, Object> readMessage(Map<String, Object> body) {
        int unread = 0;
        for (Map<String, Object> message : messages) {
            if (message.get("username").equals(body.get("username"))) {
                if (String.valueOf(message.get("id")).equals(body.get("id")) && message.get("messageNo").equals(body.get("messageNo"))) {
                    message.put("readStatus", 1);
                }
                unread += 1 - (int) message.get("readStatus");
            }
        }
        return result(OK, "", unread);
    }

    /** Adds a function with its files (resources or paths); a file: vehiclenum, en, maxver, filesize, initial. */
    @SafeVarargs
    public final void addFunction(List<Map<String, Object>> to, String menu, String function, Map<String, Object>... files) {
        to.add(Map.of("diagnoseMenu", menu, "diagnoseMenuCn", menu + "菜单", "diagnoseFunction", function,
                "diagnoseFunctionCn", function + "功能", "files", List.of(files)));
    }

    /** A page (from 0) of a function's files: those whose version differs from the app's, in one diagnose entry. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> resourcePage(Map<String, Object> body) {
        int page = ((Number) body.get("page")).intValue();
        List<Object> list = new ArrayList<>();
        int count = 0;
        for (Map<String, Object> function : resources) {
            if (function.get("diagnoseMenu").equals(body.get("diagnoseMenu")) && function.get("diagnoseFunction").equals(body.get("diagnoseFunction"))) {
                List<Map<String, Object>> files = (List<Map<String, Object>>) function.get("files");
                count = files.size();
                List<Object> changed = newer(files.subList(Math.min(page * resourcePageSize, count), Math.min((page + 1) * resourcePageSize, count)), body.get("versions"));
                if (!changed.isEmpty()) {
                    list.add(diagnose(function, changed));
                }
            }
        }
        return result(OK, "", Map.of("page", page + 1, "total", (count + resourcePageSize - 1) / resourcePageSize, "list", list));
    }

    /** The files whose version differs from the app's (all when the app sends none). */
    private static List<Object> newer(List<Map<String, Object>> files, Object versions) {
        List<Object> changed = new ArrayList<>();
        for (Map<String, Object> file : files) {
            if (versions == null || !file.get("maxver").equals(((Map<?, ?>) versions).get(file.get("vehiclenum")))) {
                changed.add(file);
            }
        }
        return changed;
    }

    private static Map<String, Object> diagnose(Map<String, Object> function, List<Object> files) {
        return Map.of("diagnoseMenu", function.get("diagnoseMenu"), "diagnoseMenuCn", function.get("diagnoseMenuCn"),
                "functions", List.of(Map.of("diagnoseFunction", function.get("diagnoseFunction"),
                        "diagnoseFunctionCn", function.get("diagnoseFunctionCn"), "files", files)));
    }

    /** The signed-in user's saved data: upload, a folder's files a page at a time, delete, download. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> savedData(String path, Map<String, Object> body) {
        if (!users.containsKey(body.get("guid"))) {
            return result("20004", "未登录", null);
        }
        Map<String, String> files = savedData.computeIfAbsent((String) body.get("guid"), k -> new TreeMap<>());
        List<Object> answer = new ArrayList<>();
        switch (path) {
            case "/v1/datasave/upload":
                for (Map<String, String> file : (List<Map<String, String>>) body.get("files")) {
                    files.put(file.get("path"), file.get("content"));
                }
                return result(OK, "", null);
            case "/v1/datasave/list":
                for (String file : files.keySet()) {
                    if (file.substring(0, Math.max(0, file.lastIndexOf('/'))).equals(body.get("path"))) {
                        answer.add(file);
                    }
                }
                int from = (((Number) body.get("page")).intValue() - 1) * savedDataPageSize;
                return result(OK, "", answer.subList(Math.min(from, answer.size()), Math.min(from + savedDataPageSize, answer.size())));
            case "/v1/datasave/delete":
                files.keySet().removeAll((List<String>) body.get("paths"));
                return result(OK, "", null);
            default:
                for (String file : (List<String>) body.get("paths")) {
                    answer.add(Map.of("path", file, "content", files.get(file)));
                }
                return result(OK, "", answer);
        }
    }

    /** New access and refresh tokens for a user's current refresh token. */
    private Map<String, Object> refreshToken(String refreshToken) {
        Map<String, Object> user = findUser("refreshToken", refreshToken);
        if (user == null) {
            return result("20007", "登录已过期", null);
        }
        user.put("refreshToken", "refresh-" + random.nextInt(1000000));
        return result(OK, "", Map.of("accessToken", "access-" + random.nextInt(1000000), "refreshToken", user.get("refreshToken")));
    }

    /** A scan's upload makes a report (sn R1, R2, ...) at the current price, with its two QR links. */
    private Map<String, Object> uploadScan(Map<String, Object> body) {
        Map<String, Object> report = new HashMap<>(body);
        String sn = "R" + (reports.size() + 1);
        report.put("sn", sn);
        report.put("wxQrcode", baseUrl() + "/wx/report/" + sn);
        report.put("qxjjQrcode", baseUrl() + "/qxjj/report/" + sn);
        report.put("price", reportPrice);
        report.put("yuanPrice", String.format("%.2f", reportPrice / 100.0));
        report.put("needPay", reportPrice > 0);
        reports.put(sn, report);
        return result(OK, "", report);
    }

    /**
     * An order for a report, with a WeChat mini-program ("wxapp") QR image to pay it; a report
     * whose order is paid answers 20010 (already paid) with that order.
     */
    private Map<String, Object> createPay(Map<String, Object> body) throws IOException {
        Map<String, Object> report = reports.get(body.get("sn"));
        if (report == null) {
            return result("20012", "报告不存在", null);
        }
        for (Map.Entry<String, Map<String, Object>> order : payOrders.entrySet()) {
            if (order.getValue().get("sn").equals(body.get("sn")) && Boolean.TRUE.equals(order.getValue().get("paid"))) {
                return result("20010", "", Map.of("orderNo", order.getKey(), "createTime", order.getValue().get("createTime")));
            }
        }
        String orderNo = "O" + (payOrders.size() + 1);
        Map<String, Object> order = new HashMap<>();
        order.put("sn", body.get("sn"));
        order.put("createTime", String.valueOf(System.currentTimeMillis()));
        order.put("paid", false);
        payOrders.put(orderNo, order);
        String qrCode = "/pay/qrcode/" + orderNo + ".png";
        images.put(qrCode, qrImage("wxapp://pay?orderNo=" + orderNo, ((Number) body.get("w")).intValue()));
        return result(OK, "", Map.of("orderNo", orderNo, "createTime", order.get("createTime"), "yuanPrice", report.get("yuanPrice"),
                "qrcodes", List.of(Map.of("target", "wxapp", "data", baseUrl() + qrCode))));
    }

    private static byte[] qrImage(String content, int size) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, Object> result(String result, String message, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
