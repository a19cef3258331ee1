/*
 * A small working replacement of the app's backend server (Urls.OFFICIAL), for local runs and tests.
 * Plain Java (no Android classes): com.sun.net.httpserver on 127.0.0.1 and Gson. It loads its data
 * (users, hospitals, medicines, tasks, flow records, withdrawals, promotion types and applications,
 * provinces and cities, the newest version) from a JSON file such as stubs/backend/data.json, keeps
 * it in memory and changes it on saves; the file itself is never written.
 *
 * Envelope: {"code": 200 (success) or 500 (failure), "msg": "...", "token": "..." (login), "data": ...}.
 * Lists take pageNum (from 1) and pageSize; a page shorter than pageSize is the last one.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

public class BackendServer {

    static final int CODE_OK = 200;
    static final int CODE_FAIL = 500;

    // Status texts; they equal the app's strings checking, check_passed, check_not_passed, have_payed, developing.
    static final String CHECKING = "考核中";
    static final String CHECK_NOT_PASSED = "审核未通过";
    static final String HAVE_PAYED = "已打款";
    static final String DEVELOPING = "开发中";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final byte[] apk;
    private int seq;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        // The "APK" the newest version names: bytes made at start, enough for a few progress steps.
        apk = new byte[256 * 1024];
        new Random(1).nextBytes(apk);
    }

    public static BackendServer start(int port, File dataFile) {
        try {
            JsonObject data;
            try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, JsonObject.class);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(http, data);
            http.createContext("/", exchange -> {
                try {
                    backend.handle(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    backend.send(exchange, 500, "text/plain; charset=utf-8", "服务器内部错误".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            });
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: port [dataFile]; the data file defaults to stubs/backend/data.json in the working directory. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        BackendServer backend = start(port, dataFile);
        System.out.println("http://127.0.0.1:" + backend.getPort() + "/");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";

        if (path.startsWith("/upload/")) {
            byte[] image = uploads.get(path.substring("/upload/".length()));
            if (image == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "图片不存在".getBytes(StandardCharsets.UTF_8));
            } else {
                boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
                send(exchange, 200, png ? "image/png" : "image/jpeg", image);
            }
            return;
        }
        if (path.equals("/" + str(data.getAsJsonObject("version"), "filepathAndroid"))) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        String page = page(path);
        if (page != null) {
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }

        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonObject req = raw.length == 0 ? new JsonObject()
                : GSON.fromJson(new String(raw, StandardCharsets.UTF_8), JsonObject.class);
        JsonObject res;
        switch (path) {
            case "/common/checkLogin": res = login(req); break;
            case "/common/newversion": res = newVersion(base); break;
            case "/common/province": res = provinces(); break;
            case "/common/city": res = cities(req); break;
            case "/app/svrapp/svrinfo": res = tasks(req); break;
            case "/app/flowdata/info": res = flowRecords(req); break;
            case "/app/flowdata/staticstotal": res = monthFlows(req); break;
            case "/app/flowdata/staticsdtl": res = statisticsRecords(req); break;
            case "/app/user/accountInfo": res = accountInfo(req); break;
            case "/app/user/applimore": res = applyMore(req); break;
            case "/app/user/updateAddr": res = updateAddress(req); break;
            case "/app/user/uploadHeadImg": res = uploadHeadImage(req, base); break;
            case "/app/depositapp/totalaccounted": res = incomeTotals(req); break;
            case "/app/depositapp/accounting": res = incomeRecords(req); break;
            case "/app/depositapp/totalwithdraw": res = withdrawTotals(req); break;
            case "/app/depositapp/withdrawhis": res = withdrawRecords(req); break;
            case "/app/depositapp/withdrawcash": res = availableCash(req); break;
            case "/app/depositapp/savewithdraw": res = saveWithdraw(req); break;
            case "/app/depositapp/expressNo": res = saveExpressNo(req); break;
            case "/app/academic/init": res = academicInit(req); break;
            case "/app/academic/loadMedicine": res = medicines(req); break;
            case "/app/academic/list": res = applications(req); break;
            case "/app/academic/appli": res = saveApplication(req); break;
            case "/app/suggest/save": res = feedback(req); break;
            default:
                JsonObject notFound = fail("接口不存在");
                notFound.addProperty("code", 404);
                send(exchange, 404, "application/json; charset=utf-8", GSON.toJson(notFound).getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    // ---- routes ----

    private JsonObject login(JsonObject req) {
        JsonObject user = first("users", u -> str(u, "mobile").equals(str(req, "mobile")));
        if (user == null) return fail("该手机号未注册");
        if (!str(user, "password").equals(str(req, "password"))) return fail("密码错误");
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.remove("canMore");
        JsonObject res = ok(out, "登录成功");
        res.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return res;
    }

    private JsonObject newVersion(String base) {
        JsonObject version = data.getAsJsonObject("version").deepCopy();
        version.addProperty("filepathAndroid", base + str(version, "filepathAndroid"));
        return ok(version, "获取成功");
    }

    private JsonObject provinces() {
        JsonArray out = new JsonArray();
        for (JsonObject province : all("provinces", p -> true)) out.add(region(province));
        return ok(out, "获取成功");
    }

    private JsonObject cities(JsonObject req) {
        JsonObject province = first("provinces", p -> str(p, "regionId").equals(str(req, "regionId")));
        if (province == null) return fail("省份不存在");
        JsonArray out = new JsonArray();
        for (JsonElement city : province.getAsJsonArray("cities")) out.add(region(city.getAsJsonObject()));
        return ok(out, "获取成功");
    }

    /** Tasks of the user; total* counts the confirmed records (status 3), allTotal* all of them. */
    private JsonObject tasks(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject task : all("tasks", t -> str(t, "userPid").equals(str(req, "userPid")))) {
            JsonObject item = task.deepCopy();
            item.addProperty("hospitalName", hospitalName(str(task, "hospitalPid")));
            item.addProperty("medicineName", medicineName(str(task, "medicinePid")));
            int amount = 0, allAmount = 0;
            BigDecimal fee = BigDecimal.ZERO, allFee = BigDecimal.ZERO;
            for (JsonObject flow : taskFlows(task)) {
                allAmount += flow.get("flowAmount").getAsInt();
                allFee = allFee.add(flow.get("svrFee").getAsBigDecimal());
                if (flow.get("status").getAsInt() == 3) {
                    amount += flow.get("flowAmount").getAsInt();
                    fee = fee.add(flow.get("svrFee").getAsBigDecimal());
                }
            }
            item.addProperty("totalAmount", amount);
            item.addProperty("totalSvrFee", fee);
            item.addProperty("allTotalAmount", allAmount);
            item.addProperty("allTotalSvrFee", allFee);
            out.add(item);
        }
        return ok(page(out, req), "获取成功");
    }

    private JsonObject flowRecords(JsonObject req) {
        JsonObject user = user(req);
        if (user == null) return fail("用户不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject flow : userFlows(req)) {
            if (!str(flow, "hospitalPid").equals(str(req, "hospitalPid"))
                    || !str(flow, "medicinePid").equals(str(req, "medicinePid"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("pid", str(flow, "pid"));
            item.addProperty("salePid", str(user, "pid"));
            item.addProperty("saleName", str(user, "name"));
            item.addProperty("hospitalPid", str(flow, "hospitalPid"));
            item.addProperty("hospitalName", hospitalName(str(flow, "hospitalPid")));
            item.addProperty("medicinePid", str(flow, "medicinePid"));
            item.addProperty("medicineName", medicineName(str(flow, "medicinePid")));
            item.addProperty("flowDataDt", millis(LocalDate.parse(str(flow, "month") + "-15")));
            item.addProperty("flowAmount", flow.get("flowAmount").getAsInt());
            item.addProperty("svrFee", flow.get("svrFee").getAsBigDecimal());
            item.addProperty("feeType", str(flow, "feeType"));
            item.addProperty("isDeposited", str(flow, "isDeposited"));
            item.addProperty("status", str(flow, "status"));
            if (!str(flow, "depositDate").isEmpty()) {
                item.addProperty("depositDt", millis(LocalDate.parse(str(flow, "depositDate"))));
            }
            out.add(item);
        }
        return ok(page(out, req), "获取成功");
    }

    /** Totals of all the user's records and the flow amounts of the six months up to the newest one. */
    private JsonObject monthFlows(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> flows = userFlows(req);
        int allAmount = 0;
        BigDecimal allFee = BigDecimal.ZERO;
        Map<String, Integer> byMonth = new HashMap<>();
        for (JsonObject flow : flows) {
            allAmount += flow.get("flowAmount").getAsInt();
            allFee = allFee.add(flow.get("svrFee").getAsBigDecimal());
            byMonth.merge(str(flow, "month"), flow.get("flowAmount").getAsInt(), Integer::sum);
        }
        JsonArray list = new JsonArray();
        if (!flows.isEmpty()) {
            YearMonth newest = YearMonth.parse(str(flows.get(0), "month"));
            for (int i = 5; i >= 0; i--) {
                String month = newest.minusMonths(i).toString();
                JsonObject item = new JsonObject();
                item.addProperty("yearMonth", month);
                item.addProperty("flowDataAmount", byMonth.getOrDefault(month, 0));
                list.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("allTotalFee", allFee);
        out.addProperty("allTotalFlowAmount", allAmount);
        out.add("list", list);
        return ok(out, "获取成功");
    }

    /** One row per record, newest month first, each with its month's totals. */
    private JsonObject statisticsRecords(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> flows = userFlows(req);
        Map<String, Integer> monthAmount = new HashMap<>();
        Map<String, BigDecimal> monthFee = new HashMap<>();
        for (JsonObject flow : flows) {
            monthAmount.merge(str(flow, "month"), flow.get("flowAmount").getAsInt(), Integer::sum);
            monthFee.merge(str(flow, "month"), flow.get("svrFee").getAsBigDecimal(), BigDecimal::add);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject flow : flows) {
            JsonObject item = new JsonObject();
            item.addProperty("yearMonth", str(flow, "month"));
            item.addProperty("monthTotalFee", monthFee.get(str(flow, "month")));
            item.addProperty("monthTotalFlowAmount", monthAmount.get(str(flow, "month")));
            item.addProperty("hospitalName", hospitalName(str(flow, "hospitalPid")));
            item.addProperty("medicineName", medicineName(str(flow, "medicinePid")));
            item.addProperty("fee", flow.get("svrFee").getAsBigDecimal());
            item.addProperty("flowAmount", flow.get("flowAmount").getAsInt());
            item.addProperty("isDeposited", str(flow, "isDeposited"));
            item.addProperty("feeType", str(flow, "feeType"));
            out.add(item);
        }
        return ok(page(out, req), "获取成功");
    }

    private JsonObject accountInfo(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonObject out = new JsonObject();
        out.addProperty("avalibleServiceFee", money(available(req)));
        out.addProperty("extraction", money(withdrawSum(req, "applicationAmount", w -> !CHECK_NOT_PASSED.equals(str(w, "status")))));
        out.addProperty("toBeCredited", money(feeSum(req, "0")));
        return ok(out, "获取成功");
    }

    private JsonObject applyMore(JsonObject req) {
        JsonObject user = user(req);
        if (user == null) return fail("用户不存在");
        JsonObject out = new JsonObject();
        out.addProperty("canMore", "1".equals(str(user, "canMore")) ? "1" : "0");
        return ok(out, "获取成功");
    }

    private JsonObject updateAddress(JsonObject req) {
        JsonObject user = user(req);
        if (user == null) return fail("用户不存在");
        if (str(req, "address").isEmpty()) return fail("请填写详细地址");
        user.addProperty("province", str(req, "province"));
        user.addProperty("city", str(req, "city"));
        user.addProperty("address", str(req, "address"));
        return ok(null, "保存成功");
    }

    private JsonObject uploadHeadImage(JsonObject req, String base) {
        JsonObject user = user(req);
        if (user == null) return fail("用户不存在");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(str(req, "headContent"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return fail("图片内容有误");
        String name = "head_" + str(user, "pid") + "_" + (++seq) + ".png";
        uploads.put(name, image);
        String url = base + "upload/" + name;
        user.addProperty("headimgurl", url);
        JsonObject out = new JsonObject();
        out.addProperty("imageUrl", url);
        return ok(out, "头像上传成功");
    }

    /** accountingAmount: fees not yet deposited; accountedAmount: fees deposited. */
    private JsonObject incomeTotals(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonObject out = new JsonObject();
        out.addProperty("accountingAmount", money(feeSum(req, "0")));
        out.addProperty("accountedAmount", money(feeSum(req, "1")));
        return ok(out, "获取成功");
    }

    private JsonObject incomeRecords(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject flow : userFlows(req)) {
            JsonObject item = new JsonObject();
            item.addProperty("flowDataPid", str(flow, "pid"));
            item.addProperty("hospitalName", hospitalName(str(flow, "hospitalPid")));
            item.addProperty("medicineName", medicineName(str(flow, "medicinePid")));
            item.addProperty("flowAmount", flow.get("flowAmount").getAsInt());
            item.addProperty("svrFee", flow.get("svrFee").getAsBigDecimal());
            item.addProperty("feeType", flow.get("feeType").getAsInt());
            item.addProperty("status", flow.get("status").getAsInt());
            item.addProperty("isDeposited", flow.get("isDeposited").getAsInt());
            item.addProperty("depositDate", str(flow, "depositDate"));
            out.add(item);
        }
        return ok(page(out, req), "获取成功");
    }

    /** applicationAmount: all applications not rejected; actPayment: what was paid out. */
    private JsonObject withdrawTotals(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonObject out = new JsonObject();
        out.addProperty("applicationAmount", money(withdrawSum(req, "applicationAmount", w -> !CHECK_NOT_PASSED.equals(str(w, "status")))));
        out.addProperty("actPayment", money(withdrawSum(req, "actPayment", w -> HAVE_PAYED.equals(str(w, "status")))));
        return ok(out, "获取成功");
    }

    private JsonObject withdrawRecords(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> out = all("withdrawals", w -> str(w, "userPid").equals(str(req, "userPid")));
        Collections.reverse(out); // the newest saved first among those of one day
        out.sort(Comparator.comparing((JsonObject w) -> str(w, "applicationDate")).reversed());
        return ok(page(out, req), "获取成功");
    }

    private JsonObject availableCash(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonObject out = new JsonObject();
        out.addProperty("avalibleCash", money(available(req)));
        return ok(out, "获取成功");
    }

    private JsonObject saveWithdraw(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(req, "applicationAmount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) return fail("请输入正确的提现金额");
        if (amount.compareTo(available(req)) > 0) return fail("提现金额超过可提余额");
        JsonObject record = new JsonObject();
        record.addProperty("applicationPid", "WN" + (++seq));
        record.addProperty("userPid", str(req, "userPid"));
        record.addProperty("applicationDate", LocalDate.now().toString());
        record.addProperty("applicationAmount", amount);
        record.addProperty("actPayment", 0);
        record.addProperty("status", CHECKING);
        record.addProperty("blanceReason", "");
        record.addProperty("invoinceInfo", "1".equals(str(req, "invoinceInfo")) ? "有发票" : "无发票");
        record.addProperty("expressNo", str(req, "expressNo"));
        data.getAsJsonArray("withdrawals").add(record);
        return ok(null, "提现申请已提交");
    }

    private JsonObject saveExpressNo(JsonObject req) {
        JsonObject record = first("withdrawals", w -> str(w, "applicationPid").equals(str(req, "applicationPid")));
        if (record == null) return fail("提现记录不存在");
        if (str(req, "expressNo").isEmpty()) return fail("请输入快递单号");
        record.addProperty("expressNo", str(req, "expressNo"));
        return ok(null, "保存成功");
    }

    /** Promotion types, and the hospitals of the user's tasks that are past development. */
    private JsonObject academicInit(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonArray hospitals = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject task : developedTasks(req)) {
            String pid = str(task, "hospitalPid");
            if (seen.contains(pid)) continue;
            seen.add(pid);
            JsonObject item = new JsonObject();
            item.addProperty("hospitalPid", pid);
            item.addProperty("hospitalName", hospitalName(pid));
            hospitals.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("spreadList", data.getAsJsonArray("spreadList").deepCopy());
        out.add("sucHospitals", hospitals);
        return ok(out, "获取成功");
    }

    private JsonObject medicines(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonArray out = new JsonArray();
        for (JsonObject task : developedTasks(req)) {
            if (!str(task, "hospitalPid").equals(str(req, "hospitalPid"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("medicinePid", str(task, "medicinePid"));
            item.addProperty("medicineName", medicineName(str(task, "medicinePid")));
            out.add(item);
        }
        return ok(out, "获取成功");
    }

    private JsonObject applications(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        List<JsonObject> out = all("applications", a -> str(a, "userPid").equals(str(req, "userPid")));
        Collections.reverse(out);
        out.sort(Comparator.comparing((JsonObject a) -> str(a, "applicationDate")).reversed());
        return ok(page(out, req), "获取成功");
    }

    private JsonObject saveApplication(JsonObject req) {
        if (user(req) == null) return fail("用户不存在");
        JsonObject type = first("spreadList", s -> str(s, "pid").equals(str(req, "acdDocPid")));
        if (type == null) return fail("推广类型不存在");
        int number = intValue(req, "applicationNumber", 0);
        int max = type.get("maxAppliationNum").getAsInt();
        if (number < 1 || number > max) return fail("申请数量须在1到" + max + "套之间");
        JsonObject apply = new JsonObject();
        for (String key : new String[]{"userPid", "acdDocPid", "acdDocName", "srvHospitalPid", "srvHospitalName",
                "medicinePid", "medicineName", "recAddress"}) {
            apply.addProperty(key, str(req, key));
        }
        apply.addProperty("applicationNumber", number);
        apply.addProperty("applicationDate", LocalDate.now().toString());
        apply.addProperty("status", CHECKING);
        data.getAsJsonArray("applications").add(apply);
        return ok(null, "申请已提交");
    }

    private JsonObject feedback(JsonObject req) {
        if (str(req, "content").isEmpty()) return fail("请输入反馈内容");
        JsonObject item = new JsonObject();
        item.addProperty("userid", str(req, "userid"));
        item.addProperty("content", str(req, "content"));
        item.addProperty("date", LocalDate.now().toString());
        feedbacks.add(item);
        return ok(null, "感谢您的反馈");
    }

    // ---- pages ----

    private String page(String path) {
        String title, text;
        switch (path) {
            case "/weixin/agreement":
                title = "用户协议";
                text = "<p>欢迎使用本应用。注册并登录即表示您同意遵守本协议。</p>"
                        + "<p>您应妥善保管账号和密码，因个人保管不善造成的损失由您自行承担。</p>"
                        + "<p>服务费以平台核对后的流向数据为准，按月结算。</p>";
                break;
            case "/weixin/privacy":
                title = "隐私政策";
                text = "<p>我们仅收集提供服务所必需的信息，包括手机号、银行账户和联系地址。</p>"
                        + "<p>未经您的同意，我们不会向第三方提供您的个人信息。</p>";
                break;
            case "/weixin/guarantee":
                title = "服务保障";
                text = "<p>平台对每一笔服务费进行核对，确认后按时打款至您的银行账户。</p>"
                        + "<p>如有疑问，请联系客服。</p>";
                break;
            case "/weixin/usersrv/step2":
                title = "申请更多服务";
                text = "<p>提交后，客服将在三个工作日内与您联系，为您安排更多医院服务。</p>"
                        + "<p><a href=\"about:blank\">提交申请</a></p>";
                break;
            case "/app/product/index":
                title = "产品介绍";
                text = "<p>阿莫西林胶囊：用于敏感菌所致的感染。</p>"
                        + "<p>布洛芬缓释胶囊：用于缓解轻至中度疼痛。</p>"
                        + "<p>奥美拉唑肠溶片：用于胃溃疡、十二指肠溃疡。</p>";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title><script>function winReload() {}</script></head>"
                + "<body><h3>" + title + "</h3>" + text + "</body></html>";
    }

    // ---- data helpers ----

    private JsonObject user(JsonObject req) {
        return first("users", u -> str(u, "pid").equals(str(req, "userPid")));
    }

    /** The user's flow records, newest month first. */
    private List<JsonObject> userFlows(JsonObject req) {
        List<JsonObject> flows = all("flows", f -> str(f, "userPid").equals(str(req, "userPid")));
        flows.sort(Comparator.comparing((JsonObject f) -> str(f, "month")).reversed());
        return flows;
    }

    private List<JsonObject> taskFlows(JsonObject task) {
        return all("flows", f -> str(f, "userPid").equals(str(task, "userPid"))
                && str(f, "hospitalPid").equals(str(task, "hospitalPid"))
                && str(f, "medicinePid").equals(str(task, "medicinePid")));
    }

    private List<JsonObject> developedTasks(JsonObject req) {
        return all("tasks", t -> str(t, "userPid").equals(str(req, "userPid")) && !DEVELOPING.equals(str(t, "devStatus")));
    }

    /** Sum of the fees of the user's records with the given isDeposited ("0" or "1"). */
    private BigDecimal feeSum(JsonObject req, String deposited) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject flow : userFlows(req)) {
            if (str(flow, "isDeposited").equals(deposited)) sum = sum.add(flow.get("svrFee").getAsBigDecimal());
        }
        return sum;
    }

    private BigDecimal withdrawSum(JsonObject req, String key, Predicate<JsonObject> which) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject w : all("withdrawals", w -> str(w, "userPid").equals(str(req, "userPid")))) {
            if (which.test(w)) sum = sum.add(w.get(key).getAsBigDecimal());
        }
        return sum;
    }

    /** Deposited fees less every withdrawal that is not rejected. */
    private BigDecimal available(JsonObject req) {
        return feeSum(req, "1").subtract(withdrawSum(req, "applicationAmount", w -> !CHECK_NOT_PASSED.equals(str(w, "status"))));
    }

    private String hospitalName(String pid) {
        JsonObject hospital = first("hospitals", h -> str(h, "hospitalPid").equals(pid));
        return hospital == null ? "" : str(hospital, "hospitalName");
    }

    private String medicineName(String pid) {
        JsonObject medicine = first("medicines", m -> str(m, "medicinePid").equals(pid));
        return medicine == null ? "" : str(medicine, "medicineName");
    }

    private List<JsonObject> all(String array, Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (which.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject first(String array, Predicate<JsonObject> which) {
        List<JsonObject> found = all(array, which);
        return found.isEmpty() ? null : found.get(0);
    }

    /** pageNum counts from 1; pageSize defaults to 10. */
    private static JsonArray page(List<JsonObject> items, JsonObject req) {
        int pageNum = Math.max(1, intValue(req, "pageNum", 1));
        int pageSize = Math.max(1, intValue(req, "pageSize", 10));
        JsonArray out = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(items.size(), pageNum * pageSize); i++) out.add(items.get(i));
        return out;
    }

    private static JsonObject region(JsonObject region) {
        JsonObject out = new JsonObject();
        out.addProperty("regionId", region.get("regionId").getAsInt());
        out.addProperty("regionName", str(region, "regionName"));
        return out;
    }

    /** A value as text ("" when missing or null); numbers come as their text. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intValue(JsonObject o, String key, int def) {
        try {
            return new BigDecimal(str(o, key)).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long millis(LocalDate date) {
        return date.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("code", CODE_OK);
        res.addProperty("msg", msg);
        if (data != null) res.add("data", data);
        return res;
    }

    private static JsonObject fail(String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("code", CODE_FAIL);
        res.addProperty("msg", msg);
        return res;
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
