// Stand-in for the zhaimao backend, which can't be had: answers every path of shared/API.md on 127.0.0.1 from its own state, seeded from /localserver/data.json.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json;charset=UTF-8";
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("H:mm");
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)(?: (\\d{1,2}:\\d{2}))?");
    private static final double NEAR_METRES = 2000;
    private static final int[] COLOURS = {0x4A90D9, 0xE8743B, 0x5CB85C, 0x9B59B6, 0xF0AD4E, 0x1ABC9C, 0xD9534F, 0x7F8C8D};

    /** Seed data: cities, districts, areas, communities, experts, houses, banners and the new-user template. */
    public final Model data;
    /** userId → state; a user is made from data.user on first sight. */
    public final Map<String, Model.User> users = new LinkedHashMap<>();
    public final List<Model.Comment> comments = new ArrayList<>();
    public final List<Model.Suggestion> suggestions = new ArrayList<>();
    public final List<Model.Upload> uploads = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;
    private int nextUserId = 10001;

    private LocalServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(LocalServer.class.getResourceAsStream("/localserver/data.json"), UTF_8)) {
            data = GSON.fromJson(r, Model.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "LocalServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/app", this::serve);
        http.start();
    }

    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The decoded form of the last request to path (e.g. "/mobile/suggestion"), or null. */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    /** The user's state, made from the template on first sight. Requests are handled while holding this server's lock. */
    public synchronized Model.User user(String id) {
        Model.User u = users.get(id);
        if (u == null) {
            u = GSON.fromJson(GSON.toJson(data.user), Model.User.class);
            u.id = id;
            for (Model.Contact c : u.contacts) c.lastTime = when(c.lastTime);
            for (Model.Message m : u.messages) m.time = when(m.time);
            for (Model.Deal d : u.deals) d.contractTime = when(d.contractTime);
            for (Model.Chat c : u.chats) c.lastTime = when(c.lastTime);
            for (Model.Viewing v : u.schedule) v.date = when(v.date);
            users.put(id, u);
        }
        return u;
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/app".length());
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", images.computeIfAbsent(path, LocalServer::png));
                return;
            }
            if (path.startsWith("/files/")) {
                Model.Upload f = find(uploads, x -> x.path.equals(path));
                if (f == null) send(ex, 404, JSON, fail("no such file"));
                else send(ex, 200, f.contentType, f.bytes);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Model.Upload file = null;
            if (type != null && type.startsWith("multipart/form-data")) file = multipart(body, type, p);
            else form(new String(body, UTF_8), p);
            Object reply;
            synchronized (this) {
                reply = reply(path, p, file);
            }
            lastParams.put(path, p);
            send(ex, reply == null ? 404 : 200, JSON, reply == null ? fail("unknown path") : reply);
        } catch (Exception e) {
            send(ex, 500, JSON, fail(e.toString()));
        } finally {
            ex.close();
        }
    }

    private Object reply(String path, Map<String, String> p, Model.Upload file) {
        Model.User u = user(p.getOrDefault("userId", ""));
        String id = p.getOrDefault("id", "");
        String cityId = p.getOrDefault("cityId", "1");
        switch (path) {
            case "/mobile/user/create": {
                while (users.containsKey(String.valueOf(nextUserId))) nextUserId++;
                return ok("data", obj("id", user(String.valueOf(nextUserId)).id));
            }
            case "/mobile/user/info":
                return ok("data", obj("name", u.name, "headerUrl", url() + "/img/user.png", "mobile", u.mobile));
            case "/mobile/user/upload": {
                if (file == null) return fail("no file");
                String where = "/files/" + (uploads.size() + 1) + "/" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.add(new Model.Upload(u.id, file.name, file.contentType, where, file.bytes));
                return ok("data", obj("url", url() + where));
            }
            case "/mobile/send/mobilecode": {
                String code = String.format("%06d", random.nextInt(1000000));
                u.codes.put(p.getOrDefault("mobileNumber", ""), code);
                return ok("codeNum", code);
            }
            case "/mobile/user/save/mobilenum": {
                String mobile = p.getOrDefault("mobileNumber", "");
                String code = u.codes.get(mobile);
                if (code == null || !code.equals(p.get("code"))) return fail("验证码错误");
                u.codes.remove(mobile);
                u.mobile = mobile;
                return ok("data", obj("mobileBind", "1", "mobile", mobile));
            }
            case "/data/list/city": {
                List<Model.City> sorted = new ArrayList<>(data.cities);
                sorted.sort(Comparator.comparing(c -> c.pinyin));
                List<Object> groups = new ArrayList<>();
                List<Object> group = null;
                String letter = null;
                for (Model.City c : sorted) {
                    String first = c.pinyin.substring(0, 1).toUpperCase();
                    if (!first.equals(letter)) {
                        letter = first;
                        group = new ArrayList<>();
                        groups.add(obj("cityList", group));
                    }
                    group.add(obj("id", c.id, "name", c.name));
                }
                return ok("dataList", groups);
            }
            case "/data/list/district":
                return ok("dataList", map(filter(data.districts, d -> d.cityId.equals(cityId)), d -> obj("id", d.id, "name", d.name)));
            case "/data/list/area": {
                String districtId = p.getOrDefault("districtId", "");
                return ok("dataList", map(filter(data.areas, a -> a.districtId.equals(districtId)), a -> obj("id", a.id, "name", a.name)));
            }
            case "/mobile/location": {
                double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
                Model.Community best = null;
                double bestDistance = NEAR_METRES;
                for (Model.Community c : data.communities) {
                    double d = distance(lat, lng, c.lat, c.lng);
                    if ((lat != 0 || lng != 0) && d <= bestDistance) {
                        best = c;
                        bestDistance = d;
                    }
                }
                return best == null ? obj("status", "1006") : ok("community", best.name);
            }
            case "/mobile/pageInfo": {
                String type = p.getOrDefault("type", "1");
                Model.Banner b = find(data.banners, x -> x.type.equals(type) && x.cityId.equals(cityId));
                if (b == null) b = find(data.banners, x -> x.type.equals(type) && x.cityId.isEmpty());
                if (b == null) return fail("unknown type");
                return ok("imgUrlList", images("banner" + type + "_", 3), "title", b.title, "info", b.info);
            }
            case "/mobile/expert/list/nearby/1": {
                List<Model.Expert> near = nearest(experts("1", cityId), p, e -> new double[] {e.lat, e.lng});
                return ok("dataList", map(page(near, p, 20), e -> nearbyItem(e, firstCommunity(e))));
            }
            case "/mobile/expert/list/nearby/2": {
                List<Model.Community> projects = filter(data.communities,
                        c -> c.kind.equals("2") && c.cityId.equals(cityId) && !servingExperts(c.id).isEmpty());
                List<Object> groups = new ArrayList<>();
                for (Model.Community c : page(nearest(projects, p, x -> new double[] {x.lat, x.lng}), p, 5)) {
                    groups.add(obj("community", c.name, "subList", map(servingExperts(c.id), e -> nearbyItem(e, ""))));
                }
                return ok("dataList", groups);
            }
            case "/mobile/expert/list/search": {
                String keyword = p.getOrDefault("keyword", "");
                List<Model.Expert> found = filter(experts(p.getOrDefault("type", "1"), cityId), e -> e.name.contains(keyword)
                        || find(e.communities, c -> community(c) != null && community(c).name.contains(keyword)) != null);
                return ok("dataList", map(page(found, p, 20), e -> nearbyItem(e, firstCommunity(e))));
            }
            case "/mobile/expert/index": {
                Model.Expert e = expert(id);
                if (e == null) return fail("no such expert");
                return ok("houseList", map(page(filter(data.houses, h -> h.expertId.equals(e.id)), p, 10), h -> houseItem(h, u)),
                        "favorite", favorite(u, "2", e.id),
                        "data", obj("name", e.name, "goodCount", goodCount(e.id), "levelTitle", e.levelTitle, "level", e.level,
                                "info", e.info, "imgUrl", image("expert", e.id), "mobile", e.mobile),
                        "shareUrl", shareUrl("expert", e.id));
            }
            case "/mobile/expert/list/contact": {
                List<Model.Contact> contacts = new ArrayList<>(u.contacts);
                contacts.sort(Comparator.comparing((Model.Contact c) -> c.lastTime).reversed());
                List<Model.Expert> known = new ArrayList<>();
                for (Model.Contact c : contacts) if (expert(c.expertId) != null) known.add(expert(c.expertId));
                return ok("dataList", map(page(known, p, 10), e -> expertItem(e, u)));
            }
            case "/mobile/comment/create": {
                Model.Expert e = expert(p.get("expertId"));
                String comment = p.getOrDefault("comment", "");
                if (e == null || comment.isEmpty()) return fail("评价失败");
                comments.add(new Model.Comment(u.id, e.id, p.getOrDefault("score", "3"), comment, now()));
                return ok();
            }
            case "/mobile/community/list": {
                String kind = p.getOrDefault("type", "1"), keyword = p.getOrDefault("keyword", "");
                String priceType = p.getOrDefault("priceType", "0"), bedroom = p.getOrDefault("bedroom", "0");
                boolean anyHouse = isAny(priceType) && isAny(bedroom);
                List<Model.Community> found = filter(data.communities, c -> c.kind.equals(kind) && c.cityId.equals(cityId)
                        && matches(p.get("districtId"), c.districtId) && matches(p.get("areaId"), c.areaId) && c.name.contains(keyword)
                        && (anyHouse || find(housesIn(c.id), h -> inBand(h, priceType, bedroom)) != null));
                return ok("dataList", map(page(found, p, 20), c -> communityItem(c, u)));
            }
            case "/mobile/community/index": {
                Model.Community c = community(id);
                if (c == null) return fail("no such community");
                List<Model.House> onSale = filter(housesIn(c.id), h -> "1".equals(h.houseStatus));
                Model.District district = find(data.districts, d -> d.id.equals(c.districtId));
                Model.Area area = find(data.areas, a -> a.id.equals(c.areaId));
                return ok("hotList", map(onSale.subList(0, Math.min(3, onSale.size())), h -> houseItem(h, u)),
                        "expertList", map(servingExperts(c.id), e -> expertItem(e, u)),
                        "data", obj("name", c.name, "districtTitle", district == null ? "" : district.name,
                                "areaTitle", area == null ? "" : area.name, "unitPrice", c.unitPrice, "purpose", c.purpose,
                                "decorate", c.decorate, "covered", c.covered, "plotRatio", c.plotRatio, "greeningRate", c.greeningRate,
                                "propertyFee", c.propertyFee, "propertyCompany", c.propertyCompany, "developers", c.developers),
                        "favorite", favorite(u, "3", c.id),
                        "imgUrlList", images("community" + c.id + "_", 3),
                        "shareUrl", shareUrl("community", c.id));
            }
            case "/mobile/community/house/list": {
                String priceType = p.getOrDefault("priceType", "0"), bedroom = p.getOrDefault("bedroom", "0");
                List<Model.House> found = filter(housesIn(id), h -> inBand(h, priceType, bedroom));
                return ok("dataList", map(page(found, p, 20), h -> houseItem(h, u)));
            }
            case "/mobile/house/index": {
                Model.House h = house(id);
                Model.Expert e = h == null ? null : expert(h.expertId);
                if (e == null) return fail("no such house");
                return ok("imgUrlList", images("house" + h.id + "_", 3),
                        "expertData", obj("id", e.id, "name", e.name, "levelTitle", e.levelTitle, "level", e.level,
                                "goodCount", goodCount(e.id), "imgUrl", image("expert", e.id), "mobile", e.mobile),
                        "favorite", favorite(u, "1", h.id),
                        "data", obj("id", h.id, "title", h.title, "community", community(h.communityId).name, "bedroom", h.bedroom,
                                "hall", h.hall, "toilet", h.toilet, "acreage", h.acreage, "toward", h.toward, "price", h.price,
                                "purpose", h.purpose, "decorate", h.decorate, "covered", h.covered, "the_floor", h.the_floor,
                                "total_floor", h.total_floor, "info", h.info, "commission", h.commission),
                        "shareUrl", shareUrl("house", h.id));
            }
            case "/mobile/favorites/create":
            case "/mobile/favorites/destroy": {
                String type = p.getOrDefault("type", "");
                boolean known = type.equals("1") ? house(id) != null
                        : type.equals("2") ? expert(id) != null : type.equals("3") && community(id) != null;
                if (!known) return fail("no such item");
                u.favorites.removeIf(f -> f.type.equals(type) && f.id.equals(id));
                if (path.endsWith("create")) u.favorites.add(0, new Model.Fav(type, id));
                return ok();
            }
            case "/mobile/favorites/list/1":
            case "/mobile/favorites/list/2":
            case "/mobile/favorites/list/3": {
                String type = path.substring(path.length() - 1);
                List<Object> items = new ArrayList<>();
                for (Model.Fav f : u.favorites) {
                    if (!f.type.equals(type)) continue;
                    if (type.equals("1") && house(f.id) != null) items.add(houseItem(house(f.id), u));
                    if (type.equals("2") && expert(f.id) != null) items.add(nearbyItem(expert(f.id), firstCommunity(expert(f.id))));
                    if (type.equals("3") && community(f.id) != null) items.add(communityItem(community(f.id), u));
                }
                return ok("houseCount", favoriteCount(u, "1"), "communityCount", favoriteCount(u, "3"),
                        "expertCount", favoriteCount(u, "2"), "dataList", page(items, p, 10));
            }
            case "/mobile/schedules/calendar": {
                int month = integer(p.get("month"), LocalDate.now().getMonthValue());
                if (p.containsKey("year")) {
                    return ok("dataList", viewingDays(u, YearMonth.of(integer(p.get("year"), LocalDate.now().getYear()), month)));
                }
                YearMonth given = YearMonth.of(LocalDate.now().getYear(), month);
                List<Object> months = new ArrayList<>();
                for (int i = -1; i <= 1; i++) {
                    YearMonth ym = given.plusMonths(i);
                    months.add(obj("month", String.valueOf(ym.getMonthValue()), "subList", viewingDays(u, ym)));
                }
                return ok("dataList", months);
            }
            case "/mobile/schedules/day": {
                String[] ymd = p.getOrDefault("date", "").split("-");
                if (ymd.length != 3) return fail("bad date");
                LocalDate day = LocalDate.of(integer(ymd[0], 0), integer(ymd[1], 0), integer(ymd[2], 0));
                return ok("dataList", map(filter(schedule(u), v -> LocalDate.parse(v.date).equals(day)), this::timelineItem));
            }
            case "/mobile/schedules/timeline": {
                Map<YearMonth, Map<LocalDate, List<Object>>> months = new LinkedHashMap<>();
                for (Model.Viewing v : schedule(u)) {
                    LocalDate day = LocalDate.parse(v.date);
                    if (day.isBefore(LocalDate.now())) continue;
                    months.computeIfAbsent(YearMonth.from(day), k -> new LinkedHashMap<>())
                            .computeIfAbsent(day, k -> new ArrayList<>()).add(timelineItem(v));
                }
                List<Object> list = new ArrayList<>();
                for (Map.Entry<YearMonth, Map<LocalDate, List<Object>>> m : months.entrySet()) {
                    List<Object> days = new ArrayList<>();
                    for (Map.Entry<LocalDate, List<Object>> d : m.getValue().entrySet()) {
                        days.add(obj("date", dayText(d.getKey()), "list1", d.getValue()));
                    }
                    list.add(obj("month", String.valueOf(m.getKey().getMonthValue()), "list2", days));
                }
                return ok("dataList", list);
            }
            case "/mobile/message/list": {
                List<Model.Message> messages = new ArrayList<>(u.messages);
                messages.sort(Comparator.comparing((Model.Message m) -> m.time).reversed());
                return ok("dataList", map(page(messages, p, 10), m -> obj("id", m.id, "title", m.title, "info", m.info,
                        "time", m.time, "type", pending(u, m) ? "2" : "1", "dealId", m.dealId, "expertId", m.expertId)));
            }
            case "/mobile/message/info": {
                Model.Message m = find(u.messages, x -> x.id.equals(id));
                for (Model.User other : users.values()) if (m == null) m = find(other.messages, x -> x.id.equals(id));
                Model.Deal deal = m == null ? null : deal(u, m.dealId);
                Model.House h = m == null ? null : house(m.houseId != null ? m.houseId : deal != null ? deal.houseId : "");
                if (h == null) return fail("no such message");
                Model.Expert e = expert(m.expertId.isEmpty() ? h.expertId : m.expertId);
                return ok("data", obj("title", h.title, "community", community(h.communityId).name, "bedroom", h.bedroom,
                        "hall", h.hall, "toilet", h.toilet, "acreage", h.acreage, "price", h.price, "commission", h.commission,
                        "expertName", e == null ? "" : e.name));
            }
            case "/mobile/house/deal/index": {
                Model.Deal d = deal(u, id);
                if (d == null) return fail("no such deal");
                Model.House h = house(d.houseId);
                Model.Expert e = expert(d.expertId);
                return ok("data", obj("community", h == null ? "" : community(h.communityId).name, "houseNumber", d.houseNumber,
                        "contractTime", d.contractTime, "expertName", e == null ? "" : e.name, "status", d.status));
            }
            case "/mobile/house/deal/submit": {
                Model.Deal d = deal(u, id);
                String status = p.getOrDefault("status", "");
                if (d == null || !d.status.equals("1") || !(status.equals("2") || status.equals("3"))) return fail("提交失败");
                d.status = status;
                Model.Expert e = expert(d.expertId);
                return ok("expertData", obj("imgUrl", image("expert", e.id), "name", e.name, "levelTitle", e.levelTitle,
                        "goodCount", goodCount(e.id), "dealCount", dealCount(e.id)));
            }
            case "/mobile/chat/list": {
                String keyword = p.getOrDefault("keyword", "");
                List<Model.Chat> chats = filter(u.chats, c -> expert(c.expertId) != null
                        && (expert(c.expertId).name.contains(keyword) || c.info.contains(keyword)));
                chats.sort(Comparator.comparing((Model.Chat c) -> c.lastTime).reversed());
                return ok("dataList", map(page(chats, p, 10), c -> obj("id", c.expertId, "name", expert(c.expertId).name,
                        "lastTime", c.lastTime, "imgUrl", image("expert", c.expertId),
                        "info", c.info.replace("zyc:[:zyc", "["), "unreadCount", String.valueOf(c.unreadCount))));
            }
            case "/mobile/chat/save": {
                Model.Expert e = expert(p.get("expertId"));
                if (e == null) return fail("no such expert");
                Model.Chat c = find(u.chats, x -> x.expertId.equals(e.id));
                if (c == null) {
                    c = new Model.Chat();
                    c.expertId = e.id;
                    u.chats.add(c);
                }
                c.info = p.getOrDefault("info", "");
                c.lastTime = now();
                return ok();
            }
            case "/mobile/chat/unread": {
                for (Model.Chat c : u.chats) if (c.expertId.equals(p.get("expertId"))) c.unreadCount = 0;
                return ok();
            }
            case "/mobile/chat/delete":
                u.chats.removeIf(c -> c.expertId.equals(p.get("expertId")));
                return ok();
            case "/mobile/chat/deleteall":
                u.chats.clear();
                return ok();
            case "/mobile/message/count/1": {
                int count = 0;
                for (Model.Chat c : u.chats) count += c.unreadCount;
                return ok("count", String.valueOf(count));
            }
            case "/mobile/suggestion":
                suggestions.add(new Model.Suggestion(u.id, p.getOrDefault("info", ""), now()));
                return ok();
            default:
                return null;
        }
    }

    private Map<String, Object> houseItem(Model.House h, Model.User u) {
        return obj("id", h.id, "title", h.title, "price", h.price, "commission", h.commission, "bedroom", h.bedroom,
                "hall", h.hall, "toilet", h.toilet, "acreage", h.acreage, "imgUrl", image("house", h.id),
                "favorite", favorite(u, "1", h.id), "houseStatus", h.houseStatus);
    }

    /** NearByExpertBean */
    private Map<String, Object> nearbyItem(Model.Expert e, String community) {
        return obj("id", e.id, "name", e.name, "levelTitle", e.levelTitle, "imgUrl", image("expert", e.id),
                "houseCount", String.valueOf(filter(data.houses, h -> h.expertId.equals(e.id)).size()),
                "community", community, "mobile", e.mobile);
    }

    /** ExpertListBean and EvaluateBean at once (C1). */
    private Map<String, Object> expertItem(Model.Expert e, Model.User u) {
        Model.Contact contact = find(u.contacts, c -> c.expertId.equals(e.id));
        boolean commented = find(comments, c -> c.userId.equals(u.id) && c.expertId.equals(e.id)) != null;
        return obj("id", e.id, "name", e.name, "imgUrl", image("expert", e.id), "levelTitle", e.levelTitle,
                "goodCount", goodCount(e.id), "dealCount", dealCount(e.id),
                "gongXian", String.valueOf(filter(data.houses, h -> h.expertId.equals(e.id)).size()),
                "isComment", commented ? "1" : "0", "lastTime", contact == null ? "" : contact.lastTime,
                "favorite", favorite(u, "2", e.id));
    }

    private Map<String, Object> communityItem(Model.Community c, Model.User u) {
        return obj("id", c.id, "name", c.name, "imgUrl", image("community", c.id + "_1"),
                "expertCount", String.valueOf(servingExperts(c.id).size()), "housetCount", String.valueOf(housesIn(c.id).size()),
                "favorite", favorite(u, "3", c.id));
    }

    /** TimelineBean */
    private Map<String, Object> timelineItem(Model.Viewing v) {
        return obj("expertId", v.expertId, "houseId", v.houseId, "title", v.title, "info", v.info, "time", v.time,
                "imgUrl", image("expert", v.expertId));
    }

    private Model.Expert expert(String id) { return find(data.experts, e -> e.id.equals(id)); }

    private Model.House house(String id) { return find(data.houses, h -> h.id.equals(id)); }

    private Model.Community community(String id) { return find(data.communities, c -> c.id.equals(id)); }

    private Model.Deal deal(Model.User u, String id) { return find(u.deals, d -> d.id.equals(id)); }

    private List<Model.Expert> experts(String kind, String cityId) {
        return filter(data.experts, e -> e.kind.equals(kind) && e.cityId.equals(cityId));
    }

    private List<Model.Expert> servingExperts(String communityId) {
        return filter(data.experts, e -> e.communities.contains(communityId));
    }

    private List<Model.House> housesIn(String communityId) {
        return filter(data.houses, h -> h.communityId.equals(communityId));
    }

    private String firstCommunity(Model.Expert e) {
        Model.Community c = e.communities.isEmpty() ? null : community(e.communities.get(0));
        return c == null ? "" : c.name;
    }

    private boolean pending(Model.User u, Model.Message m) {
        Model.Deal d = deal(u, m.dealId);
        return d != null && d.status.equals("1");
    }

    private String favorite(Model.User u, String type, String id) {
        return find(u.favorites, f -> f.type.equals(type) && f.id.equals(id)) != null ? "1" : "0";
    }

    private String favoriteCount(Model.User u, String type) {
        return String.valueOf(filter(u.favorites, f -> f.type.equals(type)).size());
    }

    private String goodCount(String expertId) {
        return String.valueOf(filter(comments, c -> c.expertId.equals(expertId) && c.score.equals("3")).size());
    }

    private String dealCount(String expertId) {
        int count = 0;
        for (Model.User u : users.values()) count += filter(u.deals, d -> d.expertId.equals(expertId) && d.status.equals("2")).size();
        return String.valueOf(count);
    }

    /** The user's viewings in date and time order. */
    private static List<Model.Viewing> schedule(Model.User u) {
        List<Model.Viewing> list = new ArrayList<>(u.schedule);
        list.sort(Comparator.comparing((Model.Viewing v) -> v.date).thenComparing(v -> LocalTime.parse(v.time, CLOCK)));
        return list;
    }

    private static List<String> viewingDays(Model.User u, YearMonth month) {
        TreeSet<Integer> days = new TreeSet<>();
        for (Model.Viewing v : u.schedule) {
            LocalDate d = LocalDate.parse(v.date);
            if (YearMonth.from(d).equals(month)) days.add(d.getDayOfMonth());
        }
        return map(new ArrayList<>(days), String::valueOf);
    }

    private static boolean inBand(Model.House h, String priceType, String bedroom) {
        double price = num(h.price);
        int rooms = integer(h.bedroom, 0);
        boolean priceOk = isAny(priceType) || priceType.equals("1") && price < 100
                || priceType.equals("2") && price >= 100 && price < 300 || priceType.equals("3") && price >= 300 && price < 1000
                || priceType.equals("4") && price >= 1000;
        boolean roomsOk = isAny(bedroom) || (bedroom.equals("4") ? rooms > 3 : String.valueOf(rooms).equals(bedroom));
        return priceOk && roomsOk;
    }

    private static boolean isAny(String filter) {
        return filter == null || filter.isEmpty() || filter.equals("0");
    }

    private static boolean matches(String filter, String value) {
        return isAny(filter) || filter.equals(value);
    }

    /** Items within radius of latitude/longitude, nearest first; all of them while the point is 0.0. */
    private static <T> List<T> nearest(List<T> items, Map<String, String> p, Function<T, double[]> at) {
        double lat = num(p.get("latitude")), lng = num(p.get("longitude")), radius = num(p.get("radius"));
        if (lat == 0 && lng == 0) return items;
        List<T> found = filter(items, t -> radius <= 0 || distance(lat, lng, at.apply(t)[0], at.apply(t)[1]) <= radius);
        found.sort(Comparator.comparingDouble(t -> distance(lat, lng, at.apply(t)[0], at.apply(t)[1])));
        return found;
    }

    /** Metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Page currentPage (from 1) of size items; [] past the end. */
    static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int from = (Math.max(1, integer(p.get("currentPage"), 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (test.test(t)) out.add(t);
        return out;
    }

    private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
        List<R> out = new ArrayList<>();
        for (T t : list) out.add(f.apply(t));
        return out;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = obj("status", "1");
        m.putAll(obj(keysAndValues));
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        return obj("status", "0", "msg", msg);
    }

    private String image(String kind, String id) {
        return url() + "/img/" + kind + id + ".png";
    }

    private List<String> images(String prefix, int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) list.add(image(prefix, String.valueOf(i)));
        return list;
    }

    private static String shareUrl(String kind, String id) {
        return "http://www.houseapp.example/share/" + kind + "/" + id;
    }

    private static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    private static String dayText(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** "+1" → the ISO date a day from today; "-2 14:20" → "yyyy-MM-dd HH:mm" two days ago; anything else unchanged. */
    private static String when(String value) {
        Matcher m = RELATIVE.matcher(value == null ? "" : value);
        if (!m.matches()) return value;
        LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
        return m.group(2) == null ? day.toString() : day.atTime(LocalTime.parse(m.group(2), CLOCK)).format(MINUTE);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int integer(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static void form(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    /** Puts the text fields into p (a file field as its file name) and returns the file part, if any. */
    private static Model.Upload multipart(byte[] body, String contentType, Map<String, String> p) {
        byte[] delimiter = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        Model.Upload file = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start), end = indexOf(body, headEnd, start);
            if (next < 0 || end < 0 || end > next) break;
            String head = new String(body, start, end - start, UTF_8);
            byte[] value = Arrays.copyOfRange(body, end + 4, next - 2);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (fileName == null) {
                p.put(name, new String(value, UTF_8));
            } else {
                p.put(name, fileName);
                file = new Model.Upload(null, fileName, type.find() ? type.group(1).trim() : "application/octet-stream", null, value);
            }
            at = next;
        }
        return file;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, Object reply) throws IOException {
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 48×48 solid-colour PNG, its colour picked by the image path. */
    private static byte[] png(String path) {
        int size = 48, rgb = COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)];
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
