/*
 * Stand-in for the app's HTTP backend. The real backend commands field devices and cannot be had,
 * so it is not rebuilt: this plain in-memory server answers the app's calls well enough for the
 * app's code to run. It listens on 127.0.0.1 only, takes the form POSTs (URL-encoded or multipart)
 * and the H5 GETs the app sends, and answers {"code":0,"msg":"","data":...} in the shape of the
 * bean each caller parses into (msg, after an operation that stores, changes or deletes: its text
 * in the data file's replies.done), or a small HTML page for the chart and report pages.
 *
 * Every answer comes from the data file (stubs/server/data.json, read at start: records per
 * resource, reference lists, readings whose times are hours from the hour the stand-in started)
 * or from what calls stored since; upload/app.apk is the placeholder update package
 * stubs/server/app.apk. The signature is not checked. user/login checks mobile and pwd against
 * the "account" records and hands out the account's userid and a token (no answer carries a
 * pwd); any other call carrying a uid with a wrong token answers code 404 (logged out); calls
 * without a uid are let through.
 *
 * A path (lower case, leading and doubled slashes dropped) "resource/verb" whose resource is a
 * record table of the data file follows a generic rule by its verb: list, save/add, delete/del,
 * detail, lastdata, showdata on that table; a verb ending in "reportlist" lists the report periods
 * (table report, by p_id = id and type); any other verb holding "report" answers an HTML page.
 * ROUTES holds the other paths and the exceptions, one line each:
 *   path op [target] [options]
 * target: a top-level name of the data file (a record table, a reference list or object), or
 * "@me" (the caller's account), or "-" (an empty object). Operations:
 *   list    records of the target kept by the filters, paged when the call sends page/currentPage
 *   get     the record named by the key parameter;  save  store params in the record the key names,
 *           in whichever of the target's tables holds it (else a new record, new id, in the first)
 *   del     remove by key;  update  merge the set= object (a path as for +) into every record
 *           the filters keep
 *   obj     the target object (a path as for +);  setobj  merge params into the target object
 *   last / show  latest / all readings of the device named by the key
 *   html    a page of the record whose id the key (else id, station_id or p_id) names, looked up in
 *           every table (ids are unique across tables): its content, its readings or its fields
 *   flow    get, with what an order's status and log offer (see flow())
 *   login logout pwd ok search realtime active like reply unreply upload: the calls of one kind
 *                     (pwd checks oldPWD when sent: the first-login screen sets a password without it;
 *                     login reset sets the password sent, and with from=1 (trial) first makes an unknown
 *                     mobile an account from the data file's trialAccount)
 * options:
 *   k=param[>field]   key parameter (default id) and the record field it names (default id)
 *   f=param[>field][~default][!all]  filter; ~default stands for a missing parameter or field,
 *                     !all is the parameter value meaning "no filter"; a field with a name[field:key]
 *                     step is a data-file path from the record (as in +name=path)
 *   w=                list: total-name:list-name (default count:list), "[]" for a bare array;
 *                     get: the name the record is wrapped under (null when the key names no
 *                     record, {} when no key is sent: a form for a new one)
 *   +name=path / +path   put (or merge) into data: a data-file path, @ (the record), @table (the
 *                     record of that table named by the key), @me, ?param, #table:f=v,... (count of
 *                     records kept by the filters whose field f holds one of the values v, or is a
 *                     list holding one), #name (the data file's object of such counts, counted),
 *                     ~path (the data file's template at path, each "{name}" text replaced by the
 *                     value worked out for the call, see values()), last[field] (latest readings
 *                     of the device in the record's field); a leading * wraps the value in a list.
 *                     Path steps may be name[field:key] (element of name whose key equals the
 *                     record's field) or a list index.
 *   a>b               store parameter a under b;  set=path  merge that object into saved records
 *                     (a field the call sends keeps the sent value)
 *   g=field:key:path  list field of the record grouped by key into an object named by path
 *   by=field:list     list: records grouped by field;  v=out:field  list: item out = record field
 *   r=name|true       save: answer data {name: id} (default id) or true
 * After a save, the data file's "derive" rules of the table fill derived fields (see derive()).
 * "${host}" in an answer becomes the Host the call was sent to (for URLs the app opens). Note: the
 * JDK's server refuses (400) a request line whose path starts with "//", before any handler runs.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final String ROUTES = """
        # account, domain, version
        user/login                    login
        user/retrievepwdlogin         login reset
        user/sendcode                 ok
        user/sendverifyemail          ok
        user/updatedeviceid           setobj @me deviceID>clientId
        user/loginout                 logout
        user/modpwd                   pwd set=passwordSet
        user/modemail                 setobj @me
        user/modnicknname             setobj @me nickName>username
        user/center                   obj @me +companyDetail=companyInfo.companyInfo
        user/getpushsetting           obj pushSetting
        user/noticesetting            setobj pushSetting
        user/companyinfo              obj companyInfo
        user/modcompanyinfo           setobj companyInfo.companyInfo file>pic
        pack/domainlist               list domain
        pack/checkversion             obj version
        # home
        equipment/index               obj home +#homeCounts
        equipment/search              search homeSearch
        equipment/everydaynotice      list notice f=p_type
        # compressors, dryers (device_type 6), dew-point meters (7)
        compressor/list               list compressor w=total f=status>states!all f=cid>pUserID!0 f=device_type~1
        compressor/mod                get compressor,flow w=info +compressorForm +industry=industries
        compressor/getmodel           list models w=[] f=brand_id
        compressor/detail             get compressor,flow
        compressor/lastdata           last compressor +@.noReadings
        compressor/alarmlist          list alarm w=total f=id>p_id
        compressor/servicelist        list order w=total f=id>device_id +@compressor +deviceInfo=@compressor
        compressor/getservicesetting  get compressor
        compressor/saveservicesetting save compressor
        compressorcmd/openremotecontrol get compressor k=device_id
        compressorcmd/currentstatus   list compressor w=[] f=id_list>id
        compressorcmd/currentonoffpower get compressor k=compressor_id
        compressorcmd/remoteonoff     save onoff device_id>compressor_id operation_type>type
        compressorcmd/deviceadminlist list deviceadmin w=[] f=compressor_id
        compressorcmd/applypower      save applyrecord
        compressorcmd/onoffrecordlist list onoff w=[] f=compressor_id
        compressorcmd/applypowerrecord list applyrecord w=[] f=compressor_id
        compressorcmd/applypowerlist  list permission w=[] f=is_auth
        compressorcmd/adminauth       save permission
        # flow meters, pressure transmitters (device_type 31)
        flow/list                     list flow f=status!2 f=cid>user_id!0 f=device_type~0
        flow/detail                   get flow,compressor
        flow/brand                    list flowBrands w=[]
        flow/model                    list flowModels w=[] f=brand_id
        flow/protocol                 list flowProtocols w=[] f=model_id
        flowmeter/detail              get flow w=detail k=sn>sn +flowUsers
        flowmeter/mod                 save flow name>p_name deviceType>device_type
        flowmeter/del                 del flow
        flowmetercapacity/reportlist  list report w=[] f=id>p_id f=type
        flowmetercapacity/meterreading html
        # electricity meters
        electricity/list              list electricity f=status!2 f=cid>user_id!0
        electricity/brand             list elecBrands w=[]
        electricity/model             list elecModels w=[] f=brand_id
        electricity/protocol          list elecProtocols w=[] f=model_id
        # alarms
        alarm/alarmlist               list alarm w=total f=p_id f=is_detect
        alarm/settinglist             list alarmrule f=p_id
        alarm/alarmparams             list alarmParams w=[] f=from
        alarm/save                    save alarmrule
        alarm/delsetting              del alarmrule
        report/echartdata             html
        # stations
        station/detail                get station w=baseInfo g=deviceList:p_type:stationTypes
        station/realtimedata          realtime station k=station_id
        station/lastdata              last station k=station_id
        station/contrastchartlist     list chart f=station_id
        station/contrastchartmod      get chart w=detail k=chart_id +list=chartDevices
        station/contrastchartsave     save chart k=chart_id
        station/contrastchartdelete   del chart k=chart_id
        station/contrastcharteshow    html k=detect_id
        station/timedetectreslist     list timedetect f=id>p_id
        station/caltimedetect         obj ~calc.unit
        station/savetimedetect        save timedetect id>p_id
        station/dataanalysis          html
        topology/topologyh5           html
        # energy projects, energy systems, mobile measurements
        energyefficiency/detail       get energyefficiency,energysys w=baseInfo +compressor=compressor[compressor_id] +flowmeter=flow[flowmeter_id] +elec=electricity[elec_id]
        energyefficiency/add          save energyefficiency,energysys
        energyefficiency/delete       del energyefficiency,energysys,measure
        energyefficiency/lastdata     last energyefficiency +@ +compressor=*last[compressor_id] +flowmeter=*last[flowmeter_id] +elec=*last[elec_id] +energy=*last[id]
        energyefficiency/getrange     obj ~calc.range
        energyefficiency/calculate    obj ~calc.saving
        energyefficiency/calculatesave save econcalc id>p_id
        energyefficiency/enconhistorylist list econcalc w=:list f=id>p_id
        energyefficiency/yearecon     get econcalc +~calc.yearecon
        energyefficiency/calunitconsumption obj ~calc.unit
        energyefficiency/saveencon    save encon id>p_id
        energyefficiency/enconlist    list encon f=id>p_id
        energyefficiency/deleteencon  del encon,timedetect
        energyefficiency/multlist     list energysys w=count:item
        energyefficiency/multdetail   get energysys
        energyefficiency/multlastdata last energysys
        energyefficiency/multshowdata show energysys +~calc.sysRange
        energyefficiency/multenconlist list encon f=id>p_id
        energyefficiency/multdeleteencon del encon
        energyefficiency/multcalunitconsumption obj ~calc.unit
        energyefficiency/multsaveencon save encon id>p_id
        energyefficiency/showchart    html
        energyefficiency/multeshow    html
        measure/list                  list measure w=count:data
        measure/detail                get measure +~measureRunning[status:status]
        measure/endmeasure            update measure f=id set=~measureEnded
        measure/chart                 html
        # CRM: customers (level 3), potential customers (4), super users (2)
        user/list                     list user w=total f=userlevel>level!0
        user/mod                      get user w=info +userForm +industryList=industries
        user/around                   list user f=level~3
        user/picrecord                get user +picLimit
        user/inviteagain              html
        business/list                 list business w=total f=businessType~0 f=step>status!0 f=followID v=pic:cover +businessLists
        business/detail               get business w=info +businessForm +industryList=industries
        followup/list                 list followup w=:list f=bid!0 f=cid!0 +followFlags
        followup/add                  obj followSteps
        comment/like                  like followup
        comment/reply                 reply followup
        comment/deletereply           unreply followup
        contacts/list                 list contacts f=bid!0 f=cid!0
        # staff, departments, sub-managers, service cars
        staff/list                    list staff by=departmentName:staffList +subManager
        acl/manage                    list staff w=:list by=roleName:staffList +aclConf
        acl/setting                   list staff by=departmentName:staffList +subManager
        acl/save                      save staff k=staff_ids
        servicecar/manage             list servicecar w=:list
        # work orders
        order/list                    list order w=total f=cid>user_id f=device_id f=builder_id>builder_staff_id f=status>orderFlow[status:status].listStatus!0 +orderLists
        order/detail                  flow order w=baseInfo k=order_id g=goodLists:product_type:goodsGroups +@
        order/add                     save order k=order_id r=order_id
        order/del                     del order k=order_id
        order/servicetype             list serviceTypes w=[]
        order/active                  active order k=order_id
        order/modcompanions           save order k=order_id r=true set=orderNoCompanions
        order/activelog               list orderlog w=:list f=order_id k=order_id +@order +picBase
        order/servicecar              list servicecar w=:list
        order/selectservicecar        save order k=order_id
        order/isreturn                save order k=order_id set=orderReturnAnswered
        order/doc                     obj orderDoc
        order/signature               save order k=order_id file>signature
        order/commenttags             obj commentTags
        order/comment                 save order k=order_id set=orderCommented
        order/getcomment              get order k=order_id
        # products, files, knowledge, messages, tools
        store/list                    list store w=total f=pType v=pic:cover
        store/graphicdetails          obj storePages.graphic
        store/productparameters       obj storePages.parameters
        store/add                     list categories w=:categoryTree f=pType
        file/uploadpic                upload
        library/list                  list library w=total
        library/info                  html
        library/helper                html
        message/index                 obj - +order=#message:type=order,isRead=0 +device=#message:type=device,isRead=0 +news=#message:type=news,isRead=0
        message/count                 obj - +count=#message:isRead=0
        message/list                  list message f=type +unreadCount=#message:isRead=0
        message/markasread            update message f=type f=id set=messageRead
        tool/calibrelist              obj calibres
        tool/calculate                obj ~toolCalc
        tool/checkmode                obj ~checkMode
        """;

    /** Parameters every request carries (endpoints.md 1.2); they are stored only where a route renames one. */
    static final Set<String> COMMON = new HashSet<>(Arrays.asList("device", "deviceID", "version", "versionCode",
            "uniqueID", "deviceModel", "appType", "language", "uid", "token", "latitude", "longitude", "phoneCode",
            "signature", "page", "currentPage", "pageSize", "limit", "kw"));
    static final Map<String, String> GENERIC = Map.of("list", "list", "save", "save", "add", "save", "delete", "del",
            "del", "del", "detail", "get", "lastdata", "last", "showdata", "show");
    static final Pattern FILTER = Pattern.compile("(\\w+)(?:>([\\w.:\\[\\]]+))?(?:~([^!]*))?(?:!(.*))?");
    static final Pattern RULE = Pattern.compile("([\\w.]+)(#|/[, ]+|@([\\w.]+):(\\w+)(?::(\\w+))?(\\[])?|\\+(\\w+)(?:\\*(\\w+))?|&(\\w+)@([\\w.]+):(\\w+):([\\w,]+))?");
    static final Pattern STEP = Pattern.compile("(\\w+)\\[(\\w+)(?::(\\w+))?]");
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    /** Atmospheric pressure, MPa: gauge pressure plus this is absolute. */
    static final double ATMOSPHERE = 0.101325;

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextId;

    public StubServer(int port, String dataFile) throws IOException {
        db = JSON.parseObject(Files.readString(Path.of(dataFile)), Feature.OrderedField);
        for (String line : ROUTES.split("\n")) {
            line = line.strip();
            if (!line.isEmpty() && !line.startsWith("#")) {
                Route route = new Route(line);
                routes.put(route.path, route);
            }
        }
        for (Object value : db.values()) {
            for (JSONObject rec : records(value)) {
                nextId = Math.max(nextId, number(rec.get("id")));
            }
        }
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        for (Object r : db.getJSONObject("readings").values()) {
            ((JSONObject) r).getJSONArray("times").replaceAll(t -> hour.plusHours(number(t)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        }
        uploads.put("app.apk", Files.readAllBytes(Path.of(dataFile).resolveSibling("app.apk")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        stub.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + stub.getPort() + "/");
    }

    /** One line of ROUTES. */
    static final class Route {
        String path, op, target = "", key = "id", keyField = "id", wrap, reply = "id", group, by, set;
        final List<String[]> filters = new ArrayList<>(), plus = new ArrayList<>();
        final Map<String, String> renames = new LinkedHashMap<>(), views = new LinkedHashMap<>();

        Route(String line) {
            String[] t = line.split("\\s+");
            path = t[0];
            op = t[1];
            for (int i = 2; i < t.length; i++) {
                String s = t[i], v = s.substring(s.indexOf('=') + 1);
                if (s.startsWith("+")) {
                    int eq = s.indexOf('=');
                    plus.add(eq < 0 ? new String[]{null, s.substring(1)} : new String[]{s.substring(1, eq), v});
                } else if (s.startsWith("f=")) {
                    Matcher m = FILTER.matcher(v);
                    m.matches();
                    filters.add(new String[]{m.group(1), m.group(2) == null ? m.group(1) : m.group(2), m.group(3), m.group(4)});
                } else if (s.startsWith("k=")) {
                    key = v.split(">")[0];
                    keyField = v.contains(">") ? v.split(">")[1] : "id";
                } else if (s.startsWith("w=")) {
                    wrap = v;
                } else if (s.startsWith("r=")) {
                    reply = v;
                } else if (s.startsWith("g=")) {
                    group = v;
                } else if (s.startsWith("by=")) {
                    by = v;
                } else if (s.startsWith("set=")) {
                    set = v;
                } else if (s.startsWith("v=")) {
                    views.put(v.split(":")[0], v.split(":")[1]);
                } else if (s.contains(">")) {
                    renames.put(s.split(">")[0], s.split(">")[1]);
                } else {
                    target = s;
                }
            }
        }
    }

    /** What one call works with. */
    final class Call {
        final Route route;
        final Map<String, String> p;
        final JSONObject me;
        JSONObject rec;

        Call(Route route, Map<String, String> p, JSONObject me) {
            this.route = route;
            this.p = p;
            this.me = me;
            for (String table : route.target.split(",")) {
                if (rec == null && db.get(table) instanceof JSONArray) {
                    rec = find(table, route.keyField, p.get(route.key));
                }
            }
        }

        String param(String... names) {
            for (String name : names) {
                if (p.get(name) != null && !p.get(name).isEmpty()) {
                    return p.get(name);
                }
            }
            return null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
            if (path.startsWith("upload/")) {
                body = uploads.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                byte[] in = ex.getRequestBody().readAllBytes();
                String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (contentType.startsWith("multipart/")) {
                    multipart(in, contentType.substring(contentType.indexOf("boundary=") + 9), p, host);
                } else {
                    form(new String(in, StandardCharsets.ISO_8859_1), p);
                }
                Object answer;
                synchronized (this) {
                    answer = answer(path, p);
                }
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                } else {
                    answer = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
                }
                body = ((String) answer).replace("${host}", host).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; each file is kept and its parameter holds the URL it is served at. */
    private void multipart(byte[] in, String boundary, Map<String, String> p, String host) {
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String head = part.substring(0, split), content = part.substring(split + 4, part.length() - 2);
            if (head.contains("filename=")) {
                String key = "f" + (++nextId);
                uploads.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
                p.put(name.group(1), "http://" + host + "/upload/" + key);
            } else {
                p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private JSONObject envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    // ---- operations ----

    private Object answer(String path, Map<String, String> p) {
        Route r = route(path);
        JSONObject replies = db.getJSONObject("replies");
        if (r == null) {
            System.err.println("stub server: no route for " + path);
            return envelope(1, replies.getString("unknownPath") + path, null);
        }
        String uid = p.get("uid");
        JSONObject me = uid == null || uid.isEmpty() ? null : find("account", "userid", uid);
        if (!r.op.equals("login") && uid != null && !uid.isEmpty()
                && (me == null || !String.valueOf(p.get("token")).equals(me.getString("token")))) {
            return envelope(404, replies.getString("loggedOut"), null);
        }
        if (me == null && (r.op.equals("logout") || r.op.equals("pwd") || r.target.equals("@me"))) {
            return envelope(404, replies.getString("loggedOut"), null);
        }
        Call c = new Call(r, p, me);
        Object data = null;
        switch (r.op) {
            case "login": {
                JSONObject acc = find("account", "mobile", p.get("mobile"));
                if (acc == null && r.target.equals("reset") && "1".equals(p.get("from"))) {
                    acc = copy(db.getJSONObject("trialAccount"));
                    acc.put("userid", String.valueOf(++nextId));
                    acc.put("mobile", p.get("mobile"));
                    db.getJSONArray("account").add(acc);
                }
                if (acc != null && r.target.equals("reset")) {
                    acc.put("pwd", p.get("pwd"));
                }
                if (acc == null || !acc.getString("pwd").equals(p.get("pwd"))) {
                    return envelope(0, "", replies.get(acc == null ? "noAccount" : "badPassword"));
                }
                acc.putIfAbsent("token", UUID.randomUUID().toString().replace("-", ""));
                data = copy(acc);
                break;
            }
            case "logout":
                me.remove("token");
                break;
            case "pwd":
                if (p.get("oldPWD") != null && !me.getString("pwd").equals(p.get("oldPWD"))) {
                    return envelope(1, replies.getString("badOldPassword"), null);
                }
                me.put("pwd", p.get("newPWD"));
                me.putAll(db.getJSONObject(r.set));
                break;
            case "ok":
                break;
            case "obj":
                data = r.target.equals("-") ? new JSONObject(true) : copy(resolve(r.target, c));
                break;
            case "setobj":
                ((JSONObject) resolve(r.target, c)).putAll(stored(c));
                break;
            case "list":
                data = list(c);
                break;
            case "get":
            case "flow":
                data = get(c);
                if (data == null) {
                    return envelope(1, replies.getString("notFound"), null);
                }
                if (r.op.equals("flow")) {
                    flow(c);
                }
                break;
            case "save":
                data = save(c);
                break;
            case "del":
                for (String table : r.target.split(",")) {
                    records(db.get(table)).removeIf(rec -> in(rec.get(r.keyField), p.get(r.key)));
                }
                break;
            case "update": {
                JSONObject set = (JSONObject) resolve(r.set, c);
                for (JSONObject rec : records(db.get(r.target))) {
                    if (keep(rec, c)) {
                        rec.putAll(set);
                    }
                }
                break;
            }
            case "last":
                data = lastdata(p.get(r.key));
                break;
            case "show":
                data = showdata(p.get(r.key), c);
                break;
            case "html":
                return html(path, c);
            case "search":
                data = search(c);
                break;
            case "realtime": {
                JSONArray list = new JSONArray();
                for (JSONObject dev : records(c.rec == null ? null : c.rec.get("deviceList"))) {
                    JSONObject o = copy(dev);
                    o.put("type_name", db.getJSONObject("stationTypeNames").get(dev.getString("p_type")));
                    o.put("list", lastdata(dev.getString("p_id")));
                    list.add(o);
                }
                data = list;
                break;
            }
            case "active":
                data = active(c);
                break;
            case "like":
            case "reply":
            case "unreply":
                comment(c);
                break;
            case "upload":
                upload(c);
                break;
            default:
                throw new IllegalStateException(r.op);
        }
        if (data instanceof JSONObject) {
            for (String[] plus : r.plus) {
                Object v = resolve(plus[1], c);
                if (plus[0] != null) {
                    ((JSONObject) data).put(plus[0], copy(v));
                } else if (v instanceof JSONObject) {
                    ((JSONObject) data).putAll(copy((JSONObject) v));
                }
            }
            ((JSONObject) data).remove("pwd");
        }
        return envelope(0, String.valueOf(replies.getJSONObject("done").getOrDefault(r.op, "")), data);
    }

    /** The path's line in ROUTES, else the generic rule for its verb (see the top of this file). */
    private Route route(String path) {
        String[] seg = path.split("/");
        if (routes.containsKey(path) || seg.length != 2) {
            return routes.get(path);
        }
        String op = seg[1].endsWith("reportlist") ? "list report f=id>p_id f=type"
                : seg[1].contains("report") ? "html"
                : GENERIC.containsKey(seg[1]) && db.get(seg[0]) instanceof JSONArray ? GENERIC.get(seg[1]) + " " + seg[0] : null;
        return op == null ? null : new Route(path + " " + op);
    }

    private Object list(Call c) {
        Route r = c.route;
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject rec : records(db.get(r.target))) {
            if (keep(rec, c)) {
                kept.add(rec);
            }
        }
        int total = kept.size(), page = (int) number(c.param("currentPage", "page"));
        if (page > 0) {
            long size = c.param("pageSize", "limit") != null ? number(c.param("pageSize", "limit")) : db.getLongValue("pageSize");
            kept = kept.subList((int) Math.min(total, (page - 1) * size), (int) Math.min(total, page * size));
        }
        JSONArray items = new JSONArray();
        for (JSONObject rec : kept) {
            JSONObject item = copy(rec);
            r.views.forEach((out, field) -> item.put(out, rec.get(field)));
            items.add(item);
        }
        if (r.by != null) {
            String[] by = r.by.split(":");
            Map<Object, JSONObject> groups = new LinkedHashMap<>();
            for (Object o : items) {
                Object k = ((JSONObject) o).get(by[0]);
                if (k != null && !"".equals(k)) {
                    groups.computeIfAbsent(k, x -> {
                        JSONObject g = new JSONObject(true);
                        g.put(by[0], x);
                        g.put(by[1], new JSONArray());
                        return g;
                    }).getJSONArray(by[1]).add(o);
                }
            }
            items = new JSONArray(new ArrayList<>(groups.values()));
        }
        if ("[]".equals(r.wrap)) {
            return items;
        }
        String[] w = (r.wrap == null ? "count" : r.wrap).split(":");
        JSONObject data = new JSONObject(true);
        if (!w[0].isEmpty()) {
            data.put(w[0], total);
            data.put("pageNum", Math.max(page, 1));
        }
        data.put(w.length > 1 ? w[1] : "list", items);
        return data;
    }

    private boolean keep(JSONObject rec, Call c) {
        for (String[] f : c.route.filters) {
            String v = c.param(f[0]) != null ? c.param(f[0]) : f[2];
            Object field = walk(f[1].contains("[") ? db : rec, f[1], rec);
            if (v != null && !v.equals(f[3]) && !in(field != null ? field : f[2], v)) {
                return false;
            }
        }
        String kw = c.param("kw");
        return kw == null || rec.values().stream().anyMatch(v -> v instanceof String && ((String) v).contains(kw));
    }

    /** Whether the value (or any element of a list value) is one of the comma-separated wanted values. */
    private static boolean in(Object value, String wanted) {
        if (value == null || wanted == null) {
            return false;
        }
        List<String> w = Arrays.asList(wanted.split(","));
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().anyMatch(v -> w.contains(String.valueOf(v)));
        }
        return w.contains(String.valueOf(value));
    }

    private Object get(Call c) {
        Route r = c.route;
        if (c.rec == null && r.wrap == null) {
            return null;
        }
        JSONObject item = c.rec == null ? new JSONObject(true) : copy(c.rec);
        JSONObject grouped = null;
        if (r.group != null) {
            String[] g = r.group.split(":");
            grouped = new JSONObject(true);
            JSONObject names = db.getJSONObject(g[2]);
            for (Object name : names.values()) {
                grouped.put((String) name, new JSONArray());
            }
            for (JSONObject e : records(item.remove(g[0]))) {
                String name = names.getString(e.getString(g[1]));
                if (name != null) {
                    grouped.getJSONArray(name).add(e);
                }
            }
        }
        c.rec = item;
        JSONObject data = item;
        if (r.wrap != null) {
            data = new JSONObject(true);
            data.put(r.wrap, c.rec.isEmpty() && c.param(r.key) != null ? null : item);
        }
        if (grouped != null) {
            data.put(r.group.split(":")[0], grouped);
        }
        return data;
    }

    /** The call's parameters as stored: common ones dropped (unless the route renames them), renamed, JSON texts parsed. */
    private JSONObject stored(Call c) {
        JSONObject vals = new JSONObject(true);
        c.p.forEach((k, v) -> {
            if (!COMMON.contains(k) || c.route.renames.containsKey(k)) {
                Object value = v;
                if (v.startsWith("[") || v.startsWith("{")) {
                    try {
                        value = JSON.parse(v, Feature.OrderedField);
                    } catch (RuntimeException notJson) {
                        value = v;
                    }
                }
                vals.put(c.route.renames.getOrDefault(k, k), value);
            }
        });
        return vals;
    }

    private Object save(Call c) {
        Route r = c.route;
        JSONObject vals = stored(c);
        vals.remove(r.key);
        if (r.set != null) {
            db.getJSONObject(r.set).forEach(vals::putIfAbsent);
        }
        String key = r.renames.containsKey(r.key) ? null : c.param(r.key);
        String name = Arrays.stream(r.target.split(",")).filter(t -> records(db.get(t)).stream()
                .anyMatch(rec -> key != null && in(rec.get(r.keyField), key))).findFirst().orElse(r.target.split(",")[0]);
        JSONArray table = db.getJSONArray(name);
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject rec : records(table)) {
            if (key != null && in(rec.get(r.keyField), key)) {
                recs.add(rec);
            }
        }
        Set<String> changed = new HashSet<>(vals.keySet());
        boolean created = recs.isEmpty();
        if (created) {
            JSONObject rec = new JSONObject(true);
            rec.put("id", ++nextId);
            table.add(0, rec);
            recs.add(rec);
            changed.add("id");
        }
        for (JSONObject rec : recs) {
            rec.putAll(vals);
            derive(name, rec, changed, created, c);
        }
        if (r.reply.equals("true")) {
            return true;
        }
        JSONObject data = new JSONObject(true);
        data.put(r.reply, recs.get(0).get("id"));
        return data;
    }

    /**
     * Applies the data file's derive rules of a table to a stored record (a field may have a list
     * of rules, applied in order). A rule "=value" gives a
     * new record a default (a JSON literal, "now", or a path as for a route's +). Other rules run
     * when their source field changed: "src" copies it (a dotted path into the record), "src#" turns
     * a date into epoch seconds, "src/," splits a comma list ("src/, " at commas and spaces),
     * "src@path:key[:field][[]]" looks the value up in the list at path (searched through nested
     * lists) by key and takes that field or
     * the whole element ([] = a list, one lookup per comma-separated value), "src+field[*field2]" sums
     * that field (times field2) over the list src, "src&own@path:key:f1,f2" fills in each element of
     * the list src the fields f1, f2 it lacks from the element of path whose key equals its own field.
     */
    private void derive(String table, JSONObject rec, Set<String> changed, boolean created, Call c) {
        JSONObject rules = db.getJSONObject("derive").getJSONObject(table);
        if (rules == null) {
            return;
        }
        List<String[]> list = new ArrayList<>();
        rules.forEach((target, rule) -> {
            for (Object text : rule instanceof JSONArray ? (JSONArray) rule : Arrays.asList(rule)) {
                list.add(new String[]{target, (String) text});
            }
        });
        for (String[] rule : list) {
            String target = rule[0], text = rule[1];
            Object v;
            if (text.startsWith("=")) {
                if (!created || rec.containsKey(target)) {
                    continue;
                }
                String lit = text.substring(1);
                v = lit.equals("now") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                        : lit.matches("[\\[{\"\\d-].*") ? JSON.parse(lit, Feature.OrderedField) : copy(resolve(lit, c));
            } else {
                Matcher m = RULE.matcher(text);
                if (!m.matches() || !changed.contains(m.group(1).split("\\.")[0]) || (v = walk(rec, m.group(1), rec)) == null) {
                    continue;
                }
                if ("#".equals(m.group(2))) {
                    v = date(String.valueOf(v));
                } else if (m.group(2) != null && m.group(2).startsWith("/")) {
                    v = array((Object[]) String.valueOf(v).split("[" + m.group(2).substring(1) + "]+"));
                } else if (m.group(3) != null) {
                    JSONArray found = new JSONArray();
                    for (String one : String.valueOf(v).split(",")) {
                        JSONObject e = lookup(walk(db, m.group(3), rec), m.group(4), one);
                        if (e != null) {
                            found.add(m.group(5) == null ? copy(e) : e.get(m.group(5)));
                        }
                    }
                    v = m.group(6) != null ? found : found.isEmpty() ? null : found.get(0);
                } else if (m.group(7) != null) {
                    double sum = 0;
                    for (JSONObject e : records(v)) {
                        sum += real(e.get(m.group(7))) * (m.group(8) == null ? 1 : real(e.get(m.group(8))));
                    }
                    v = num(sum);
                } else if (m.group(9) != null) {
                    for (JSONObject e : records(v)) {
                        JSONObject from = lookup(walk(db, m.group(10), rec), m.group(11), e.getString(m.group(9)));
                        for (String name : from == null ? new String[0] : m.group(12).split(",")) {
                            e.putIfAbsent(name, from.get(name));
                        }
                    }
                }
            }
            rec.put(target, v);
            changed.add(target);
        }
    }

    private static long date(String text) {
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text).getTime() / 1000;
            } catch (java.text.ParseException next) {
                // try the next format
            }
        }
        return number(text);
    }

    /** The element of a list (or of a list nested in its elements, as a category tree) whose key equals value. */
    private static JSONObject lookup(Object list, String key, String value) {
        for (JSONObject e : records(list)) {
            if (String.valueOf(e.get(key)).equals(value)) {
                return e;
            }
        }
        for (JSONObject e : records(list)) {
            for (Object v : e.values()) {
                JSONObject inner = v instanceof JSONArray ? lookup(v, key, value) : null;
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Follows a dotted path; a step name[field:key] takes the element of list name whose key equals rec's field. */
    private static Object walk(Object base, String path, JSONObject rec) {
        for (String step : path.split("\\.")) {
            if (base == null || step.isEmpty()) {
                break;
            }
            Matcher m = STEP.matcher(step);
            if (m.matches()) {
                base = rec == null ? null : lookup(((JSONObject) base).get(m.group(1)), m.group(3) == null ? "id" : m.group(3), rec.getString(m.group(2)));
            } else if (base instanceof JSONArray) {
                int i = Integer.parseInt(step);
                base = i < ((JSONArray) base).size() ? ((JSONArray) base).get(i) : null;
            } else {
                base = base instanceof JSONObject ? ((JSONObject) base).get(step) : null;
            }
        }
        return base;
    }

    private Object resolve(String path, Call c) {
        if (path.startsWith("*")) {
            return array(resolve(path.substring(1), c));
        }
        if (path.startsWith("?")) {
            return c.p.get(path.substring(1));
        }
        if (path.startsWith("#")) {
            Object counts = db.get(path.substring(1));
            return count(counts instanceof JSONObject ? counts : path.substring(1), c);
        }
        if (path.startsWith("~")) {
            return fill(walk(db, path.substring(1), c.rec), values(c));
        }
        if (path.startsWith("last[")) {
            return c.rec == null ? null : lastdata(c.rec.getString(path.substring(5, path.length() - 1)));
        }
        if (path.startsWith("@")) {
            String[] steps = path.substring(1).split("\\.", 2);
            Object base = steps[0].isEmpty() ? c.rec : steps[0].equals("me") ? c.me
                    : find(steps[0], c.route.keyField, c.p.get(c.route.key));
            return steps.length > 1 ? walk(base, steps[1], c.rec) : base;
        }
        return walk(db, path, c.rec);
    }

    /** A count "table:field=values,...", or an object of counts counted leaf by leaf. */
    private Object count(Object spec, Call c) {
        if (spec instanceof JSONObject) {
            JSONObject counts = new JSONObject(true);
            ((JSONObject) spec).forEach((k, v) -> counts.put(k, count(v, c)));
            return counts;
        }
        String[] s = ((String) spec).split(":", 2);
        return records(db.get(s[0])).stream().filter(rec -> keep(rec, c) && (s.length < 2 || Arrays.stream(s[1].split(",(?=\\w+=)"))
                .allMatch(cond -> in(rec.get(cond.split("=")[0]), cond.split("=")[1])))).count();
    }

    private JSONObject find(String table, String field, String value) {
        for (JSONObject rec : records(db.get(table))) {
            if (value != null && String.valueOf(rec.get(field)).equals(value)) {
                return rec;
            }
        }
        return null;
    }

    // ---- readings ----

    /** Latest readings of a device: {time, lastTime, dataList[]} plus the other keys of its readings entry. */
    private JSONObject lastdata(String id) {
        JSONObject r = readings(id), d = new JSONObject(true);
        JSONArray list = new JSONArray();
        if (r != null) {
            JSONArray times = r.getJSONArray("times");
            d.put("time", times.get(times.size() - 1));
            d.put("lastTime", times.get(times.size() - 1));
            for (JSONObject f : records(r.get("fields"))) {
                JSONObject item = copy(f);
                JSONArray values = (JSONArray) item.remove("values");
                item.put("id", f.get("field"));
                item.put("value", String.valueOf(values.get(values.size() - 1)));
                item.putIfAbsent("chartText", f.get("field"));
                list.add(item);
            }
            extras(r, d);
        }
        d.put("dataList", list);
        return d;
    }

    /** All readings of a device as charts (one chartModel per field) and a table (one row per time). */
    private JSONObject showdata(String id, Call c) {
        JSONObject r = readings(id), d = new JSONObject(true);
        JSONObject base = new JSONObject(true);
        base.put("sn", c.rec == null ? null : c.rec.get("sn"));
        base.put("starttime", c.param("starttime", "start_time"));
        base.put("endtime", c.param("endtime", "end_time"));
        JSONArray times = r == null ? new JSONArray() : r.getJSONArray("times"), charts = new JSONArray(), rows = new JSONArray();
        for (int i = 0; i < times.size(); i++) {
            JSONArray row = new JSONArray();
            row.add(array(r.getString("xAxis"), times.get(i)));
            rows.add(row);
        }
        for (JSONObject f : records(r == null ? null : r.get("fields"))) {
            JSONObject series = new JSONObject(true), set = new JSONObject(true), chart = new JSONObject(true);
            series.put("name", f.get("name"));
            series.put("value", f.get("values"));
            set.put("unit", f.get("unit"));
            set.put("list", array(series));
            chart.put("title", f.get("name"));
            chart.put("text", f.get("field"));
            chart.put("xAxis", r.get("xAxis"));
            chart.put("isSelect", false);
            chart.put("data", array(set));
            charts.add(chart);
            for (int i = 0; i < rows.size(); i++) {
                rows.getJSONArray(i).add(array(f.get("name"), String.valueOf(f.getJSONArray("values").get(i))));
            }
        }
        d.put("baseInfo", base);
        d.put("in_date", times);
        d.put("time_date", times);
        d.put("chartModel", charts);
        d.put("dataTable", array(rows));
        if (r != null) {
            extras(r, d);
        }
        return d;
    }

    /** The record of any table with this id (ids are unique across tables), or null. */
    private JSONObject record(String id) {
        for (String table : db.keySet()) {
            JSONObject rec = find(table, "id", id);
            if (rec != null) {
                return rec;
            }
        }
        return null;
    }

    /** The data file's readings entry of a device, or null. */
    private JSONObject readings(String id) {
        return db.getJSONObject("readings").getJSONObject(id);
    }

    private void extras(JSONObject readings, JSONObject d) {
        readings.forEach((k, v) -> {
            if (!k.equals("times") && !k.equals("fields") && !k.equals("xAxis")) {
                d.put(k, copy(v));
            }
        });
    }

    // ---- worked-out values ----

    /** A template of the data file with each "{name}" text replaced by that value. */
    private static Object fill(Object template, JSONObject values) {
        if (template instanceof JSONObject) {
            JSONObject o = new JSONObject(true);
            ((JSONObject) template).forEach((k, v) -> o.put(k, fill(v, values)));
            return o;
        }
        if (template instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (Object v : (JSONArray) template) {
                a.add(fill(v, values));
            }
            return a;
        }
        return template instanceof String && ((String) template).matches("\\{\\w+}") ? values.get(((String) template).replaceAll("[{}]", "")) : template;
    }

    /**
     * What a "~" template can name: the fields of the record the call's id names, overlaid by the
     * call's parameters, and what is worked out from them (numbers as text, 3 decimals at most):
     * - over the meters the record's fields name (data file "meters"; those of the project or
     *   system a field of "ties" names, when the record has one) from starttime/start_time to
     *   endtime/end_time (else now): total_flow (m³, rise of the flow meters' 累计流量 readings),
     *   energy (kWh, rise of the electricity meters' 用电量), section (kWh/m³), flow_sn, elec_sn,
     *   end_time;
     * - savings of a new compressor of power (kW), flow_amount (m³/min), type and stop_rate (%):
     *   old_encon (section, unless the record holds it), new_encon (its power over the running time
     *   plus the data file's "idlePower" share of the type over the stopped time, per m³ delivered
     *   while running; unless held), saving (%), and per time_type (day, month = day days, year,
     *   three_year) old_, new_ and saved_ kWh of the air it delivers;
     * - a pipe of diameter (mm) at press (MPa gauge): result (speed m/s turned to standard
     *   Nm³/min, or standard flow turned to working speed m/s), and for the meter type/extend_type's
     *   speed range (data file "meterSpeeds") speed_, work_ (m³/min), std_ (Nm³/min) and
     *   std_hour_ (Nm³/h) min and max.
     */
    private JSONObject values(Call c) {
        JSONObject v = new JSONObject(), rec = record(c.p.get("id")), meters = db.getJSONObject("meters");
        if (rec != null) {
            v.putAll(rec);
        }
        v.putAll(c.p);
        String start = text(v, "starttime", "start_time"), end = text(v, "endtime", "end_time");
        end = end != null ? end : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        long from = start == null ? 0 : date(start), to = date(end);
        double flow = 0, energy = 0;
        List<String> flowSn = new ArrayList<>(), elecSn = new ArrayList<>();
        String tie = rec == null ? null : text(rec, meters.getJSONArray("ties").toArray(new String[0]));
        for (String id : meterIds(tie == null ? rec : record(tie), meters.getJSONArray("fields"))) {
            JSONObject f = find("flow", "id", id), e = find("electricity", "id", id);
            if (f != null) {
                flow += rise(id, meters.getString("flow"), from, to);
                flowSn.add(f.getString("sn"));
            }
            if (e != null) {
                energy += rise(id, meters.getString("electricity"), from, to);
                elecSn.add(e.getString("sn"));
            }
        }
        v.put("end_time", end);
        v.put("flow_sn", String.join(",", flowSn));
        v.put("elec_sn", String.join(",", elecSn));
        v.put("total_flow", num(flow));
        v.put("energy", num(energy));
        v.put("section", num(ratio(energy, flow)));

        double power = real(v.get("power")), air = real(v.get("flow_amount")), run = 1 - real(v.get("stop_rate")) / 100;
        double idle = real(db.getJSONObject("idlePower").get(v.getString("type")));
        double old = v.containsKey("old_encon") ? real(v.get("old_encon")) : ratio(energy, flow);
        double neu = v.containsKey("new_encon") ? real(v.get("new_encon")) : ratio(power * (run + idle * (1 - run)), 60 * air * run);
        v.put("old_encon", num(old));
        v.put("new_encon", num(neu));
        v.put("saving", num(100 * ratio(old - neu, old)));
        double day = real(v.get("day")), daily = air * 60 * 24 * run;
        String[] periods = {"day", "month", "year", "three_year"};
        double[] days = {1, day, 12 * day, 36 * day};
        for (int i = 0; i < periods.length; i++) {
            v.put("old_" + periods[i], num(old * daily * days[i]));
            v.put("new_" + periods[i], num(neu * daily * days[i]));
            v.put("saved_" + periods[i], num((old - neu) * daily * days[i]));
        }

        double area = Math.PI * Math.pow(real(v.get("diameter")) / 1000, 2) / 4, absolute = (real(v.get("press")) + ATMOSPHERE) / ATMOSPHERE;
        v.put("result", num(v.get("speed") != null ? real(v.get("speed")) * area * 60 * absolute : ratio(real(v.get("flow")) / absolute, area * 60)));
        JSONObject meter = records(db.get("meterSpeeds")).stream().filter(m -> m.getString("type").equals(v.getString("type"))
                && (m.get("extend_type") == null || m.getString("extend_type").equals(v.getString("extend_type")))).findFirst().orElse(new JSONObject());
        for (String bound : new String[]{"min", "max"}) {
            double speed = real(meter.get(bound));
            v.put("speed_" + bound, num(speed));
            v.put("work_" + bound, num(speed * area * 60));
            v.put("std_" + bound, num(speed * area * 60 * absolute));
            v.put("std_hour_" + bound, num(speed * area * 3600 * absolute));
        }
        return v;
    }

    /** The ids the record's meter fields hold: a field, a list of ids, or list.field of a list of objects. */
    private static List<String> meterIds(JSONObject rec, JSONArray fields) {
        List<String> ids = new ArrayList<>();
        for (Object path : rec == null ? new JSONArray() : fields) {
            String[] step = ((String) path).split("\\.");
            Object value = rec.get(step[0]);
            for (Object o : value instanceof JSONArray ? (JSONArray) value : Arrays.asList(value)) {
                ids.add(String.valueOf(o instanceof JSONObject ? ((JSONObject) o).get(step[1]) : o));
            }
        }
        return ids;
    }

    /** How far a device's readings field (by name) rose between two epoch seconds: the last reading in between less the first. */
    private double rise(String id, String name, long from, long to) {
        JSONObject r = readings(id), f = r == null ? null : lookup(r.get("fields"), "name", name);
        Double first = null, last = null;
        for (int i = 0; f != null && i < f.getJSONArray("values").size(); i++) {
            long t = date(r.getJSONArray("times").getString(i));
            if (t >= from && t <= to) {
                last = f.getJSONArray("values").getDouble(i);
                first = first == null ? last : first;
            }
        }
        return first == null ? 0 : last - first;
    }

    /** The first of these fields holding a value other than "", as text, or null. */
    private static String text(JSONObject o, String... names) {
        for (String name : names) {
            if (o.get(name) != null && !o.getString(name).isEmpty()) {
                return o.getString(name);
            }
        }
        return null;
    }

    private static double ratio(double a, double b) {
        return b == 0 ? 0 : a / b;
    }

    /** The number a text holds, its other characters (as the "DN" of "DN50") left out; 0 for none. */
    private static double real(Object value) {
        String digits = String.valueOf(value).replaceAll("[^\\d.]", "");
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    private static String num(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A small page: an article's content, a table of the readings, or the record's (or call's) fields. */
    private String html(String path, Call c) {
        String id = c.param(c.route.key, "id", "station_id", "p_id");
        JSONObject rec = record(id);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        String title = rec == null ? path : String.valueOf(Arrays.stream(new String[]{"title", "p_name", "pName", "username", "name", "device_name"})
                .map(rec::get).filter(v -> v != null).findFirst().orElse(path));
        page.append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        JSONObject r = readings(id);
        if (rec != null && rec.get("content") != null) {
            page.append(rec.get("content"));
        } else if (r != null) {
            page.append("<table border=\"1\"><tr><th>").append(escape(r.getString("xAxis"))).append("</th>");
            for (JSONObject f : records(r.get("fields"))) {
                page.append("<th>").append(escape(f.getString("name") + "(" + f.getString("unit") + ")")).append("</th>");
            }
            page.append("</tr>");
            for (int i = 0; i < r.getJSONArray("times").size(); i++) {
                page.append("<tr><td>").append(escape(r.getJSONArray("times").getString(i))).append("</td>");
                for (JSONObject f : records(r.get("fields"))) {
                    page.append("<td>").append(escape(f.getJSONArray("values").getString(i))).append("</td>");
                }
                page.append("</tr>");
            }
            page.append("</table>");
        } else {
            page.append("<table border=\"1\">");
            Map<String, Object> fields = rec != null ? rec : new LinkedHashMap<>(c.p);
            fields.forEach((k, v) -> {
                if (!COMMON.contains(k) && !(v instanceof JSONArray || v instanceof JSONObject)) {
                    page.append("<tr><th>").append(escape(k)).append("</th><td>").append(escape(String.valueOf(v))).append("</td></tr>");
                }
            });
            page.append("</table>");
        }
        return page.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- calls of one kind ----

    /** Home search: per group of the target config, the records holding kw, mapped to the group's fields. */
    private JSONArray search(Call c) {
        JSONArray data = new JSONArray();
        for (JSONObject g : records(db.get(c.route.target))) {
            List<JSONObject> hits = new ArrayList<>();
            JSONObject where = g.getJSONObject("where");
            for (JSONObject rec : records(db.get(g.getString("table")))) {
                if (keep(rec, c) && (where == null || where.entrySet().stream().allMatch(e -> in(rec.get(e.getKey()), String.valueOf(e.getValue()))))) {
                    hits.add(rec);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject rec : hits.subList(0, Math.min(hits.size(), g.getIntValue("limit")))) {
                JSONObject item = new JSONObject(true);
                item.put("id", rec.get("id"));
                item.put("type", g.get("type"));
                g.getJSONObject("fields").forEach((out, field) -> item.put(out, rec.get(field)));
                list.add(item);
            }
            if (!hits.isEmpty()) {
                JSONObject group = new JSONObject(true);
                group.put("type", g.get("type"));
                group.put("isMore", hits.size() > list.size() ? 1 : 0);
                group.put("list", list);
                data.add(group);
            }
        }
        return data;
    }

    /**
     * A work-order action: the order's current status (an orderFlow entry) offers buttons; the
     * button with the call's active value gives the next status. The call's other parameters are
     * stored on the order and the step is logged (orderlog) with any photos sent.
     */
    private boolean active(Call c) {
        JSONObject order = c.rec, flow = lookup(db.get("orderFlow"), "status", order.getString("status"));
        JSONObject button = flow == null ? null : lookup(flow.get("button"), "active", c.p.get("active"));
        JSONObject vals = stored(c), log = new JSONObject(true);
        JSONArray pics = new JSONArray();
        for (String k : new ArrayList<>(vals.keySet())) {
            if (k.startsWith("file")) {
                pics.add(vals.remove(k));
            }
        }
        vals.remove("order_id");
        vals.remove("active");
        if (button != null && button.get("next") != null) {
            vals.put("status", button.get("next"));
        }
        order.putAll(vals);
        derive("order", order, new HashSet<>(vals.keySet()), false, c);
        log.put("id", ++nextId);
        log.put("order_id", order.get("id"));
        log.put("type", number(c.p.get("active")));
        log.put("opName", c.me == null ? null : c.me.get("username"));
        log.put("actName", button == null ? null : button.get("title"));
        log.put("logContent", c.param("reason", "remark"));
        log.put("actTime", System.currentTimeMillis() / 1000);
        log.put("color", flow == null ? null : flow.get("color"));
        log.put("pic", pics);
        db.getJSONArray("orderlog").add(0, log);
        return true;
    }

    /**
     * What an order's detail offers, put on the record it shows: the buttons of its status (an
     * orderFlow entry), less one that keeps the status once the order's log holds it; rating
     * (orderCommentStatus 0, 1 once rated) only at a status whose entry has rate, else -1.
     */
    private void flow(Call c) {
        JSONObject flow = lookup(db.get("orderFlow"), "status", c.rec.getString("status"));
        JSONArray buttons = copy(flow.getJSONArray("button"));
        records(buttons).removeIf(b -> b.get("next") == null && records(db.get("orderlog")).stream().anyMatch(log ->
                String.valueOf(log.get("order_id")).equals(c.rec.getString("id")) && String.valueOf(log.get("type")).equals(b.getString("active"))));
        c.rec.put("button", buttons);
        if (flow.get("rate") == null) {
            c.rec.put("orderCommentStatus", -1);
        }
    }

    /** Likes and replies on a follow-up (comment/like, comment/reply, comment/deleteReply). */
    private void comment(Call c) {
        JSONObject fu = find(c.route.target, "id", c.p.get("followUpID"));
        String op = c.route.op, myId = c.me == null ? null : c.me.getString("userid");
        if (op.equals("unreply")) {
            for (JSONObject rec : records(db.get(c.route.target))) {
                records(rec.get("replyList")).removeIf(reply -> String.valueOf(reply.get("id")).equals(c.p.get("id")));
            }
            return;
        }
        JSONObject entry = new JSONObject(true);
        entry.put("publisherID", myId);
        entry.put("publisher", c.me == null ? null : c.me.get("username"));
        String list = op.equals("like") ? "likeList" : "replyList";
        fu.putIfAbsent(list, new JSONArray());
        if (op.equals("like")) {
            records(fu.get(list)).removeIf(like -> String.valueOf(like.get("publisherID")).equals(myId));
            fu.put("isHadLike", "1".equals(c.p.get("isCancel")) ? 0 : 1);
            if ("1".equals(c.p.get("isCancel"))) {
                return;
            }
        } else {
            JSONObject to = lookup(fu.get(list), "id", c.p.get("replyTo"));
            entry.put("id", ++nextId);
            entry.put("replyToName", to == null ? null : to.get("publisher"));
            entry.put("content", c.p.get("content"));
            entry.put("isOwner", 1);
        }
        fu.getJSONArray(list).add(entry);
    }

    /** file/uploadPic: pictures of a customer, business or product; deleteKeyJson names the ones to drop. */
    private void upload(Call c) {
        String table = db.getJSONObject("uploadOwners").getString(c.p.get("from"));
        JSONObject rec = find(table, "id", c.p.get("id"));
        JSONArray pics = rec.getJSONArray("pic") != null ? rec.getJSONArray("pic") : new JSONArray();
        JSONArray drop = c.param("deleteKeyJson") == null ? new JSONArray() : JSON.parseArray(c.p.get("deleteKeyJson"));
        records(pics).removeIf(pic -> drop.contains(pic.get("key")));
        c.p.forEach((k, url) -> {
            if (k.startsWith("file")) {
                JSONObject pic = new JSONObject(true);
                pic.put("key", url.substring(url.lastIndexOf('/') + 1));
                pic.put("url", url);
                pic.put("thumbUrl", url);
                pics.add(pic);
            }
        });
        rec.put("pic", pics);
        derive(table, rec, new HashSet<>(Arrays.asList("pic")), false, c);
    }

    // ---- helpers ----

    /** The JSON objects of a list value (the list itself, so removals change it); empty for anything else. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<JSONObject> records(Object value) {
        if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(o -> o instanceof JSONObject)) {
            return (List) value;
        }
        return new ArrayList<>();
    }

    /** A list of these items that can still grow. */
    private static JSONArray array(Object... items) {
        return new JSONArray(new ArrayList<>(Arrays.asList(items)));
    }

    private static long number(Object value) {
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException notNumber) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        return value == null ? null : (T) JSON.parse(JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
    }
}
