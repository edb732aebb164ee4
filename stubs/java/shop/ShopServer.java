/*
 * Stand-in for the shop server that the host app talks to: a small working replacement on
 * in-memory data, for the signed-in user. The host stand-in (com.xiaomi.plugin.XmPluginHostApi)
 * forwards the plug-in's requests here.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** The region tree: a flat list of {id, parent, name, zipcode?}, relative to the working directory. */
    public static final String REGIONS_FILE = "stubs/data/regions.json";
    /** The group-buy orders page that the notice count points to. */
    public static final String GROUPBUY_ORDERS_URL = "https://shop.example/groupbuy/orders";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final Map<String, UserData> users = new HashMap<>();
    private static final List<JsonObject> centerEntries = new ArrayList<>();
    private static Map<String, JsonObject> regions;
    private static int nextId = 1;

    /**
     * A module call such as ("Address", "GetList", params). userId is the signed-in user, null when
     * signed out; paramsJson is a JSON object's text or null. Returns the reply's JSON text
     * {"code":0,"message":"...","data":...}; an error is a non-zero code.
     */
    public static synchronized String callModule(String userId, String module, String method, String paramsJson) {
        JsonObject params;
        try {
            JsonElement parsed = paramsJson == null ? null : JsonParser.parseString(paramsJson);
            params = parsed == null || parsed.isJsonNull() ? new JsonObject() : parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(400, "参数格式错误", null);
        }
        String call = module + "/" + method;
        // The region tree is the same for everyone: no sign-in needed.
        if (call.equals("Address/Get")) {
            String key = string(params, "key");
            JsonArray children = new JsonArray();
            for (JsonObject region : regions().values()) {
                if (region.get("parent").getAsString().equals(key == null ? "" : key)) {
                    children.add(commonAddress(region));
                }
            }
            return reply(0, "ok", children);
        }
        if (!call.equals("Address/GetList") && !call.equals("Address/GetView") && !call.equals("Address/Add")
                && !call.equals("Address/Update") && !call.equals("Address/Del")
                && !call.equals("FeedBack/Report") && !call.equals("GroupBuy/GroupBuyNoticeCount")) {
            return reply(404, "unknown call " + call, null);
        }
        if (userId == null) {
            return reply(401, "请先登录", null);
        }
        UserData user = user(userId);
        String addressId = string(params, "address_id");
        StoredAddress stored = addressId == null ? null : user.addresses.get(addressId);

        if (call.equals("Address/GetList")) {
            JsonArray list = new JsonArray();
            for (StoredAddress address : user.addresses.values()) {
                list.add(address.toJson());
            }
            return reply(0, "ok", list);
        } else if (call.equals("Address/GetView")) {
            return stored == null ? reply(404, "地址不存在", null) : reply(0, "ok", stored.toJson());
        } else if (call.equals("Address/Del")) {
            if (stored == null) {
                return reply(404, "地址不存在", null);
            }
            user.addresses.remove(addressId);
            return reply(0, "ok", null);
        } else if (call.equals("Address/Add") || call.equals("Address/Update")) {
            boolean add = call.equals("Address/Add");
            if (!add && stored == null) {
                return reply(404, "地址不存在", null);
            }
            StoredAddress address = add ? new StoredAddress(String.valueOf(nextId)) : stored.copy();
            if (!address.apply(params)) {
                return reply(400, "地区不存在", null);
            }
            if (add) {
                nextId++;
            }
            if (address.isDefault) {
                for (StoredAddress other : user.addresses.values()) {
                    other.isDefault = false;
                }
            }
            user.addresses.put(address.id, address);
            return reply(0, "ok", add ? address.toJson() : null);
        } else if (call.equals("FeedBack/Report")) {
            String content = string(params, "content");
            if (content == null || content.trim().isEmpty()) {
                return reply(400, "反馈内容不能为空", null);
            }
            Feedback feedback = new Feedback(String.valueOf(nextId++), content,
                    string(params, "contact"), string(params, "type"));
            user.feedbacks.add(feedback);
            return reply(0, "ok", new JsonPrimitive(feedback.id));
        } else {
            long now = System.currentTimeMillis();
            int soonExpire = 0;
            for (long expireTime : user.groupBuyExpireTimes) {
                if (expireTime >= now && expireTime - now <= DAY_MILLIS) {
                    soonExpire++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("soon_expire_count", soonExpire);
            data.addProperty("groupbuy_orders_url", GROUPBUY_ORDERS_URL);
            return reply(0, "ok", data);
        }
    }

    /**
     * A path call such as ("GET", "/api/user/ucenter/pcenter/auth/couponCount", ""). Returns the
     * reply's body; an unknown path, or a failed call, throws Failure.
     */
    public static synchronized String callPath(String userId, String method, String path, String body) throws Failure {
        String call = method + " " + path;
        if (call.equals("POST /mtop/mf/mcenterConfig")) {
            // The center entries are the same for everyone: no sign-in needed.
            requireArrayBody(body);
            JsonArray list = new JsonArray();
            for (JsonObject entry : centerEntries) {
                list.add(entry.deepCopy());
            }
            return list.toString();
        }
        if (!call.equals("GET /api/user/ucenter/pcenter/auth/couponCount")
                && !call.equals("POST /mtop/coupon/redpacket/get_user_balance")) {
            throw new Failure(404, "unknown path " + call);
        }
        if (userId == null) {
            throw new Failure(401, "请先登录");
        }
        UserData user = user(userId);
        if (call.startsWith("GET ")) {
            int unused = 0;
            for (boolean used : user.couponsUsed) {
                if (!used) {
                    unused++;
                }
            }
            return String.valueOf(unused);
        }
        requireArrayBody(body);
        long total = 0;
        for (long amount : user.redPackets) {
            total += amount;
        }
        JsonObject balance = new JsonObject();
        balance.addProperty("totalAmount", total);
        return balance.toString();
    }

    /** Adds a coupon of the user's, used or not. */
    public static synchronized void addCoupon(String userId, boolean used) {
        user(userId).couponsUsed.add(used);
    }

    /** Adds a red packet of the user's, its amount in fen. */
    public static synchronized void addRedPacket(String userId, long amount) {
        user(userId).redPackets.add(amount);
    }

    /** Adds a group-buy order of the user's that expires at expireTime (epoch milliseconds). */
    public static synchronized void addGroupBuyOrder(String userId, long expireTime) {
        user(userId).groupBuyExpireTimes.add(expireTime);
    }

    /** Adds a center entry, shown to every user. */
    public static synchronized void addCenterEntry(String title, String subTitle, String icon, String linkUrl) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("subTitle", subTitle);
        entry.addProperty("icon", icon);
        entry.addProperty("linkUrl", linkUrl);
        centerEntries.add(entry);
    }

    /** The feedback that the user reported, oldest first. */
    public static synchronized List<Feedback> getFeedbacks(String userId) {
        return new ArrayList<>(user(userId).feedbacks);
    }

    /** Drops every stored thing: addresses, feedback, coupons, red packets, orders, center entries. */
    public static synchronized void reset() {
        users.clear();
        centerEntries.clear();
        nextId = 1;
    }

    /** A failed path call: the HTTP-like code and its message. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One reported feedback. */
    public static class Feedback {
        public final String id;
        public final String content;
        public final String contact;
        public final String type;

        Feedback(String id, String content, String contact, String type) {
            this.id = id;
            this.content = content;
            this.contact = contact;
            this.type = type;
        }
    }

    private static class UserData {
        final Map<String, StoredAddress> addresses = new LinkedHashMap<>();
        final List<Feedback> feedbacks = new ArrayList<>();
        final List<Boolean> couponsUsed = new ArrayList<>();
        final List<Long> redPackets = new ArrayList<>();
        final List<Long> groupBuyExpireTimes = new ArrayList<>();
    }

    /** An address as stored: the texts and the four region ids ("" where not set). */
    private static class StoredAddress {
        final String id;
        String consignee = "";
        String tel = "";
        String address = "";
        String zipcode = "";
        boolean isDefault;
        String[] regionIds = {"", "", "", ""};

        StoredAddress(String id) {
            this.id = id;
        }

        StoredAddress copy() {
            StoredAddress copy = new StoredAddress(id);
            copy.consignee = consignee;
            copy.tel = tel;
            copy.address = address;
            copy.zipcode = zipcode;
            copy.isDefault = isDefault;
            copy.regionIds = regionIds.clone();
            return copy;
        }

        /**
         * Takes the AddressParam fields that params holds. update_tel "no" keeps the stored phone.
         * Returns false when a region id is unknown or not a child of the level above.
         */
        boolean apply(JsonObject params) {
            consignee = stringOr(params, "consignee", consignee);
            if (!"no".equals(string(params, "update_tel"))) {
                tel = stringOr(params, "tel", tel);
            }
            address = stringOr(params, "address", address);
            zipcode = stringOr(params, "zipcode", zipcode);
            if (params.has("is_default") && !params.get("is_default").isJsonNull()) {
                isDefault = params.get("is_default").getAsBoolean();
            }
            String[] keys = {"province_id", "city_id", "district_id", "area"};
            String parent = "";
            for (int i = 0; i < keys.length; i++) {
                regionIds[i] = stringOr(params, keys[i], regionIds[i]);
                if (!regionIds[i].isEmpty()) {
                    JsonObject region = regions().get(regionIds[i]);
                    if (region == null || !region.get("parent").getAsString().equals(parent)) {
                        return false;
                    }
                }
                parent = regionIds[i];
            }
            return true;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("address_id", id);
            json.addProperty("consignee", consignee);
            json.addProperty("tel", tel);
            json.addProperty("address", address);
            json.addProperty("zipcode", zipcode);
            json.addProperty("is_default", isDefault);
            String[] names = {"province", "city", "district", "area"};
            for (int i = 0; i < names.length; i++) {
                JsonObject region = regions().get(regionIds[i]);
                if (region == null) {
                    JsonObject empty = new JsonObject();
                    empty.addProperty("id", "");
                    empty.addProperty("name", "");
                    json.add(names[i], empty);
                } else {
                    json.add(names[i], commonAddress(region));
                }
            }
            return json;
        }
    }

    private static UserData user(String userId) {
        UserData user = users.get(userId);
        if (user == null) {
            user = new UserData();
            users.put(userId, user);
        }
        return user;
    }

    /** The regions by id, read once from REGIONS_FILE. */
    private static Map<String, JsonObject> regions() {
        if (regions == null) {
            File file = new File(REGIONS_FILE);
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("region tree not found: " + file.getAbsolutePath(), e);
            }
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject region = element.getAsJsonObject();
                byId.put(region.get("id").getAsString(), region);
            }
            regions = byId;
        }
        return regions;
    }

    /** A region as CommonAddress's JSON: id, name and, where the tree has one, zipcode. */
    private static JsonObject commonAddress(JsonObject region) {
        JsonObject json = region.deepCopy();
        json.remove("parent");
        return json;
    }

    private static void requireArrayBody(String body) throws Failure {
        try {
            JsonParser.parseString(body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Failure(400, "请求体格式错误");
        }
    }

    private static String string(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String stringOr(JsonObject params, String key, String fallback) {
        String value = string(params, key);
        return value == null ? fallback : value;
    }

    private static String reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply.toString();
    }
}
