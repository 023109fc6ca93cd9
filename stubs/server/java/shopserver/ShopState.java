// Stand-in for the shop's server (which can't be had here): its in-memory state and every action
// of /api.php?app=api, chosen by appName + action. Loopback only, see ShopServer.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Every action answers {"status":200,"statusMsg":"…","result":[…]}; a broken rule throws {@link ShopError},
 * whose status and Chinese message become the reply. All access goes through the synchronized dispatch.
 */
class ShopState {

    /** One request: text values (form fields or text parts) and uploaded files, keyed by name. */
    static final class Req {
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = str(k);
            require(!v.isEmpty(), 400, "缺少参数：" + k);
            return v;
        }

        int num(String k, int def) {
            String v = str(k);
            return v.isEmpty() ? def : parse(v, k);
        }

        int needNum(String k) {
            return parse(need(k), k);
        }

    }

    static final class ShopError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ShopError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final int FAIL = 201;
    private static final String[] ORDER_KEYS = {"shipping_name", "invoice_no", "inv_type", "inv_payee", "postscript"};

    private final String base;
    private final String verifyCode;
    private final SecureRandom random = new SecureRandom();
    /**
     * All shop data lives only in these in-memory lists and maps, filled from the seed JSON.
     * Nothing is written out, so users, carts and orders added by requests are lost when the
     * process ends.
     */
    private final List<JsonObject> users, invites, regions, categories, goods, activities, messages, payments,
            addresses, orders = new ArrayList<JsonObject>(), carts;
    /** uid → favourite goods ids, newest first. */
    private final Map<Integer, List<Integer>> collects = new HashMap<Integer, List<Integer>>();
    /** phone → the code sent to it. */
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    private final Map<Integer, JsonObject> certs = new HashMap<Integer, JsonObject>();
    /** Uploaded files as sent, keyed "what/uid/part/file name". */
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final Map<Integer, Integer> catParent = new HashMap<Integer, Integer>();
    private final Map<Integer, JsonObject> catById = new HashMap<Integer, JsonObject>();
    private int nextUid, nextAddr, nextOrder, nextRec;

    ShopState(JsonObject seed, String base) {
        this.base = base;
        verifyCode = seed.has("verify_code") ? seed.get("verify_code").getAsString() : "123456";
        users = list(seed, "users");
        invites = list(seed, "invite_codes");
        regions = list(seed, "regions");
        categories = list(seed, "categories");
        goods = list(seed, "goods");
        activities = list(seed, "activities");
        messages = list(seed, "messages");
        payments = list(seed, "payments");
        addresses = list(seed, "addresses");
        carts = list(seed, "carts");
        for (JsonObject c : categories) {
            catById.put(gi(c, "id"), c);
            for (JsonObject k : objects(c.getAsJsonArray("children"))) {
                catById.put(gi(k, "id"), k);
                catParent.put(gi(k, "id"), gi(c, "id"));
            }
        }
        // goods take gtype, isforward (1 bonded, 2 domestic stock) and a warehouse from their category
        for (JsonObject g : goods) {
            JsonObject root = catById.get(rootCat(gi(g, "cat_id")));
            int gtype = root == null ? 2 : gi(root, "gtype");
            g.addProperty("gtype", gtype);
            g.addProperty("isforward", gtype == 1 ? 1 : 2);
            if (!g.has("store_name")) {
                g.addProperty("store_name", gtype == 1 ? "宁波保税仓" : "上海直营仓");
            }
        }
        for (JsonObject c : list(seed, "collects")) {
            favourites(gi(c, "user_id")).add(gi(c, "goods_id"));
        }
        nextUid = maxId(users, "user_id") + 1;
        nextAddr = maxId(addresses, "addr_id") + 1;
        nextRec = maxId(carts, "rec_id") + 1;
        // seeded orders list goods ids and quantities; amounts are worked out here
        for (JsonObject o : list(seed, "orders")) {
            JsonArray items = new JsonArray();
            for (JsonObject e : objects(o.getAsJsonArray("goods"))) {
                JsonObject g = goodsById(gi(e, "goods_id"));
                items.add(orderItem(g, price(g, 0), gi(e, "quantity")));
            }
            JsonObject first = goodsById(gi(items.get(0).getAsJsonObject(), "goods_id"));
            JsonObject order = newOrder(gi(o, "order_id"), userById(gi(o, "user_id")), addrById(gi(o, "addr_id")),
                    first, items, gs(o, "payment_code"), gi(o, "status"), gl(o, "order_add_time"));
            for (String k : ORDER_KEYS) {
                order.addProperty(k, gs(o, k));
            }
            orders.add(order);
        }
        nextOrder = Math.max(1001, maxId(orders, "order_id") + 1);
    }

    // ---- dispatch ----

    synchronized JsonObject dispatch(Req r) {
        try {
            return route(r.need("appName") + "/" + r.need("action"), r);
        } catch (ShopError e) {
            return reply(e.status, e.getMessage(), new JsonArray());
        }
    }

    private JsonObject route(String key, Req r) {
        switch (key) {
            case "common/getsessioncode": return ok("获取成功", new JsonPrimitive(hex(16)));
            case "common/getregion": return ok("获取成功", regions);
            case "member/login": return login(r);
            case "member/getuserinfo": {
                JsonObject u = userById(r.num("uid", 0));
                require(u != null, 0, "用户不存在");
                return ok("获取成功", userOut(u));
            }
            case "member/checkregisteruser": {
                require(userByPhone(phone(r, "name")) == null, "该手机号已注册");
                return ok("该手机号可以注册");
            }
            case "member/sendverifycode": return sendVerifyCode(r);
            case "member/losepassword": {
                String mobile = phone(r, "name");
                require(userByPhone(mobile) != null, "该手机号未注册");
                sentCodes.put(mobile, verifyCode);
                return ok("验证码已发送");
            }
            case "member/checkverifycode": {
                checkCode(phone(r, "name"), r.need("vcode"));
                return ok("验证成功");
            }
            case "member/register": return register(r);
            case "member/checkinvitecode": {
                invite(r.need("invCode"));
                return ok("邀请码有效");
            }
            case "member/resetpassword": return resetPassword(r);
            case "member/modifypassword": return modifyPassword(r);
            case "member/reviseusername": return reviseUserName(r);
            case "member/bindingmoblie": return bindMobile(r);
            case "member/reviseuserlevel": return reviseUserLevel(r);
            case "member/setsmallbuyercert": return smallBuyerCert(r);
            case "member/setbigbuyercert": return bigBuyerCert(r);
            case "member/addfeedback": return addFeedback(r);
            case "member/getmessagelist": return messageList(r);
            case "member/getmessagenum": {
                int n = where(where(messages, "user_id", loggedIn(r)), "is_read", 0).size();
                return ok("获取成功", obj("new", n));
            }
            case "member/changemessagestatus": {
                int uid = loggedIn(r);
                JsonObject m = find(messages, "msg_id", r.needNum("msg_id"));
                require(m != null && gi(m, "user_id") == uid, "消息不存在");
                m.addProperty("is_read", 1);
                return ok("已读");
            }
            case "member/addcollectgoods": return addCollect(r);
            case "member/dropcollectgoods": return dropCollect(r);
            case "member/getcollectlist": return collectList(r);
            case "member/getaddresslist": {
                JsonArray list = array(where(addresses, "user_id", loggedIn(r)));
                return ok("获取成功", obj("addrlist", list, "total_count", list.size()));
            }
            case "member/saveaddress": return saveAddress(r);
            case "member/deleteaddress": {
                int uid = loggedIn(r);
                JsonObject a = addrById(r.needNum("addrId"));
                require(a != null && gi(a, "user_id") == uid, "收货地址不存在");
                addresses.remove(a);
                return ok("收货地址已删除");
            }
            case "goods/getfirstcatlist": return categoryList(r);
            case "goods/getattributes": {
                // Attributes belong to the top category; a child id gives its parent's.
                JsonObject root = catById.get(rootCat(r.needNum("cateId")));
                return ok("获取成功", root != null && root.has("attributes")
                        ? objects(root.getAsJsonArray("attributes")) : new ArrayList<JsonObject>());
            }
            case "goods/getgoodslist": return goodsList(r);
            case "goods/getgoodsinfo": {
                // an unknown goods id gives an empty result with the reason, which the detail page shows
                JsonObject g = goodsById(r.needNum("gid"));
                if (g == null) {
                    return ok("商品不存在", new ArrayList<JsonObject>());
                }
                return ok("获取成功", goodsOut(g, r.num("uid", 0), r.num("activity_id", 0), true));
            }
            case "goods/getaboutprice": return aboutPrice(r);
            case "activity/getactivityinfo": return activityInfo();
            case "activity/getactivitylist": return activityList(r);
            case "cart/addcart": return addCart(r);
            case "cart/altercart": return alterCart(r);
            case "cart/dropcart": return dropCart(r);
            case "cart/getcartinfo": return cartInfo(r);
            case "order/getpaylist": return ok("获取成功", payments);
            case "order/ordercheckout": return checkout(r);
            case "order/submitorder": return submitOrder(r);
            case "order/getorderlist": return orderList(r);
            case "order/getorderinfo": {
                List<JsonObject> out = new ArrayList<JsonObject>();
                for (JsonObject o : ordersOf(loggedIn(r), r.need("orderId"))) {
                    out.add(orderOut(o));
                }
                return ok("获取成功", out);
            }
            case "order/cancelorder": {
                for (JsonObject o : ordersIn(r, "该订单当前状态不能取消", 11, 20)) {
                    o.addProperty("status", 0);
                }
                return ok("订单已取消");
            }
            case "order/deleteorder": {
                orders.removeAll(ordersIn(r, "该订单当前状态不能删除", 0, 30, 40));
                return ok("订单已删除");
            }
            case "order/buyagain": return buyAgain(r);
            case "order/modifypayment": return modifyPayment(r);
            case "order/getwxprepayid": return wxPrepay(r);
            default: throw new ShopError(404, "未知的接口：" + key);
        }
    }

    static JsonObject reply(int status, String msg, JsonArray result) {
        return obj("status", status, "statusMsg", msg, "result", result);
    }

    private static JsonObject ok(String msg, List<JsonObject> items) {
        return reply(200, msg, array(items));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject ok(String msg, JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return reply(200, msg, a);
    }

    // ---- member ----

    /** username may be the phone number or the user name. */
    private JsonObject login(Req r) {
        String name = r.str("username");
        String password = r.p.containsKey("password") ? r.p.get("password") : "";
        require(!name.isEmpty() && !password.isEmpty(), 400, "请输入用户名和密码");
        JsonObject u = userByPhone(name);
        for (JsonObject x : users) {
            u = u == null && gs(x, "user_name").equals(name) ? x : u;
        }
        require(u != null, "用户不存在");
        require(gs(u, "password").equals(password), 202, "密码错误");
        u.addProperty("last_login", now());
        return ok("登录成功", userOut(u));
    }

    /** With uid: a code for the user's own or a new phone; without: for registering a free phone. */
    private JsonObject sendVerifyCode(Req r) {
        String mobile = phone(r, "mobile");
        int uid = r.num("uid", 0);
        JsonObject owner = userByPhone(mobile);
        if (uid > 0) {
            user(uid);
            require(owner == null || gi(owner, "user_id") == uid, "该手机号已被其他账号绑定");
        } else {
            require(owner == null, "该手机号已注册");
        }
        // No message is sent to the phone. The stub only records the one fixed code (the seed's
        // verify_code, otherwise the default), so every phone gets the same code, and checkCode
        // accepts it until a successful register, reset or bind removes it.
        sentCodes.put(mobile, verifyCode);
        return ok("验证码已发送");
    }

    /** A new user; an invite code gives its level and verify status, otherwise level 0 (chosen next). */
    private JsonObject register(Req r) {
        String mobile = phone(r, "mobile");
        String code = r.need("code");
        String password = password(r, "password");
        require(userByPhone(mobile) == null, "该手机号已注册");
        checkCode(mobile, code);
        JsonObject invite = r.str("inviteCode").isEmpty() ? null : invite(r.str("inviteCode"));
        JsonObject u = obj("user_id", nextUid++, "user_name", mobile, "password", password, "real_name", "",
                "phone_mob", mobile, "email", "", "gender", "0",
                "wine_user_level", invite == null ? 0 : gi(invite, "level"),
                "wine_user_verify_status", invite == null ? 0 : gi(invite, "verify_status"),
                "wine_level_2_store_area", 0, "feed_config", "", "ugrade", "", "last_login", now());
        users.add(u);
        if (invite != null) {
            invite.addProperty("used", true);
        }
        sentCodes.remove(mobile);
        return ok("注册成功", userOut(u));
    }

    private JsonObject resetPassword(Req r) {
        String mobile = phone(r, "name");
        JsonObject u = userByPhone(mobile);
        require(u != null, "该手机号未注册");
        checkCode(mobile, r.need("vcode"));
        u.addProperty("password", password(r, "password"));
        sentCodes.remove(mobile);
        return ok("密码重置成功");
    }

    private JsonObject modifyPassword(Req r) {
        JsonObject u = user(r.needNum("uid"));
        require(gs(u, "password").equals(r.p.get("oldpassword")), "原密码错误");
        u.addProperty("password", password(r, "newpassword"));
        return ok("密码修改成功");
    }

    private JsonObject reviseUserName(Req r) {
        JsonObject u = user(r.needNum("uid"));
        String name = r.need("name");
        require(name.length() <= 20, "用户名不能超过20个字");
        for (JsonObject x : users) {
            require(x == u || !gs(x, "user_name").equals(name), "该用户名已被使用");
        }
        u.addProperty("user_name", name);
        return ok("用户名修改成功");
    }

    private JsonObject bindMobile(Req r) {
        JsonObject u = user(r.needNum("uid"));
        String mobile = phone(r, "mobile");
        JsonObject owner = userByPhone(mobile);
        require(owner == null || owner == u, "该手机号已被其他账号绑定");
        checkCode(mobile, r.need("code"));
        u.addProperty("phone_mob", mobile);
        sentCodes.remove(mobile);
        return ok("手机号绑定成功");
    }

    private JsonObject reviseUserLevel(Req r) {
        JsonObject u = user(r.needNum("uid"));
        int level = r.needNum("level");
        require(level == 1 || level == 2, "会员类型不正确");
        u.addProperty("wine_user_level", level);
        u.addProperty("wine_user_verify_status", 0);
        return ok("会员类型设置成功");
    }

    /** Certification data goes to review: verify status 1 (认证中). */
    private JsonObject smallBuyerCert(Req r) {
        JsonObject u = user(r.needNum("uid"));
        JsonObject cert = obj("name", r.need("name"), "shopname", r.need("shopname"), "area", r.needNum("area"),
                "address", r.need("address"));
        require(regionById(gi(cert, "area")) != null, "所选区域不存在");
        certs.put(gi(u, "user_id"), cert);
        u.addProperty("real_name", gs(cert, "name"));
        u.addProperty("wine_user_verify_status", 1);
        return ok("资料已提交，请等待审核");
    }

    private JsonObject bigBuyerCert(Req r) {
        JsonObject u = user(r.needNum("uid"));
        String name = r.need("name");
        String work = r.need("work");
        require(r.files.containsKey("liscense"), "请上传营业执照");
        require(r.files.containsKey("card"), "请上传身份证照片");
        certs.put(gi(u, "user_id"), obj("name", name, "work", work, "liscense", keep(r, "cert", "liscense"),
                "card", keep(r, "cert", "card")));
        u.addProperty("real_name", name);
        u.addProperty("wine_user_verify_status", 1);
        return ok("资料已提交，请等待审核");
    }

    private JsonObject addFeedback(Req r) {
        feedbacks.add(obj("uid", r.num("uid", 0), "content", r.need("content"), "system", r.str("system"),
                "image", r.files.containsKey("feedback_image") ? keep(r, "feedback", "feedback_image") : ""));
        return ok("感谢您的反馈");
    }

    /** The feedback received so far, as JSON text (for tests). */
    synchronized String feedbackText() {
        return feedbacks.toString();
    }

    /** Keeps an uploaded part in memory and returns its key. */
    private String keep(Req r, String what, String part) {
        String key = what + "/" + r.num("uid", 0) + "/" + part + "/" + r.fileNames.get(part);
        uploads.put(key, r.files.get(part));
        return key;
    }

    // ---- messages ----

    private JsonObject messageList(Req r) {
        List<JsonObject> mine = sortDesc(where(messages, "user_id", loggedIn(r)), "msg_id");
        JsonArray list = new JsonArray();
        for (JsonObject m : page(mine, r.num("page", 1), r.num("pageSize", 20))) {
            JsonObject o = copy(m);
            o.remove("user_id");
            list.add(o);
        }
        return ok("获取成功", obj("total_count", mine.size(), "message_list", list));
    }

    // ---- favourites ----

    private JsonObject addCollect(Req r) {
        int uid = loggedIn(r);
        List<Integer> ids = ids(r.need("gid"));
        for (int id : ids) {
            goodsOrFail(id);
        }
        for (int id : ids) {
            if (!favourites(uid).contains(id)) {
                favourites(uid).add(0, id);
            }
        }
        return ok("收藏成功");
    }

    private JsonObject dropCollect(Req r) {
        int uid = loggedIn(r);
        boolean any = false;
        for (int id : ids(r.need("gid"))) {
            any |= favourites(uid).remove(Integer.valueOf(id));
        }
        require(any, "该商品未收藏");
        return ok("已取消收藏");
    }

    private JsonObject collectList(Req r) {
        int uid = loggedIn(r);
        List<Integer> fav = favourites(uid);
        JsonArray list = new JsonArray();
        for (int id : page(fav, r.num("page", 1), r.num("pageSize", 10))) {
            list.add(goodsOut(goodsById(id), uid, 0, false));
        }
        return ok("获取成功", obj("collectList", list, "total_count", fav.size()));
    }

    // ---- addresses ----

    /** Adds an address, or edits the user's own one when addrId is sent. */
    private JsonObject saveAddress(Req r) {
        int uid = loggedIn(r);
        String consignee = r.need("consignee");
        int regionId = r.needNum("regionId");
        require(regionById(regionId) != null, "所选地区不存在");
        String address = r.need("address");
        String mobile = r.need("phoneMob");
        require(mobile.matches("[0-9\\-]{7,20}"), "联系电话格式不正确");
        int addrId = r.num("addrId", 0);
        JsonObject a;
        if (addrId > 0) {
            a = addrById(addrId);
            require(a != null && gi(a, "user_id") == uid, "收货地址不存在");
        } else {
            a = obj("addr_id", nextAddr++, "user_id", uid);
            addresses.add(a);
        }
        String regionName = r.str("regionName").isEmpty() ? regionPath(regionId) : r.str("regionName");
        copyInto(a, obj("consignee", consignee, "region_id", regionId, "region_name", regionName,
                "address", address, "zipcode", r.str("zipcode"), "phone_mob", mobile));
        return ok(addrId > 0 ? "收货地址修改成功" : "收货地址添加成功");
    }

    // ---- goods ----

    private JsonObject categoryList(Req r) {
        int gtype = r.num("gtype", 2);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : categories) {
            if (gi(c, "gtype") == gtype) {
                JsonArray kids = new JsonArray();
                for (JsonObject k : objects(c.getAsJsonArray("children"))) {
                    kids.add(obj("id", gi(k, "id"), "value", gs(k, "value"), "children", new JsonArray()));
                }
                out.add(obj("id", gi(c, "id"), "value", gs(c, "value"), "children", kids));
            }
        }
        return ok("获取成功", out);
    }

    /** By category (a top category includes its children) or keyword, optional attribute filter, paged. */
    private JsonObject goodsList(Req r) {
        int gtype = r.num("gtype", 0);
        int catId = r.num("catId", 0);
        String keyword = r.str("keyword").toLowerCase(Locale.ROOT);
        Map<String, Set<String>> filter = attrFilter(r.str("attrvalue"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : goods) {
            int cat = gi(g, "cat_id");
            if (gi(g, "if_show") == 1 && (gtype == 0 || gi(g, "gtype") == gtype)
                    && (catId == 0 || cat == catId || rootCat(cat) == catId)
                    && (keyword.isEmpty() || searchText(g).contains(keyword)) && matches(g, filter)) {
                found.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : page(found, r.num("page", 1), r.num("pageSize", 10))) {
            list.add(goodsOut(g, r.num("userId", 0), 0, false));
        }
        return ok(found.isEmpty() ? "没有找到相关商品" : "获取成功",
                obj("total_count", found.size(), "productlist", list));
    }

    /** Price estimate of one goods id (sent under the empty key) × nums, with its fee lines. */
    private JsonObject aboutPrice(Req r) {
        String gid = r.str("").isEmpty() ? r.str("gid") : r.str("");
        require(!gid.isEmpty(), 400, "缺少参数：商品编号");
        JsonObject g = goodsOrFail(parse(gid, "商品编号"));
        int nums = r.needNum("nums");
        require(nums >= 1, "数量不能小于1");
        double goodsPrice = price(g, r.num("activity_id", 0));
        JsonObject c = charges(gi(g, "isforward"), money(goodsPrice * nums));
        c.getAsJsonArray("fee").add(feeLine("预估合计:", gd(c, "total_amount")));
        return ok("估算成功", obj("goods_price", fmt(goodsPrice), "goods_amount", fmt(gd(c, "subtotal")),
                "shipping_fee", fmt(gd(c, "shipping_fee")), "tax_fee", fmt(gd(c, "wine_taxes_fee")),
                "service_fee", fmt(gd(c, "wine_service_fee")), "light_fee", fmt(gd(c, "wine_light_fee")),
                "other_fee_amount", fmt(gd(c, "other_fee_amount")), "total_price", fmt(gd(c, "total_amount")),
                "fee", c.get("fee")));
    }

    // ---- promotions ----

    private JsonObject activityInfo() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : activities) {
            int id = gi(a, "activity_id");
            out.add(obj("activity_id", id, "activity_title", gs(a, "title"),
                    "activity_info_page", base + "/img/activity_info_" + id + ".png",
                    "activity_main_page", base + "/img/activity_main_" + id + ".png"));
        }
        return ok("获取成功", out);
    }

    private JsonObject activityList(Req r) {
        JsonObject a = activity(r.needNum("aid"));
        require(a != null, "活动不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject e : objects(a.getAsJsonArray("goods"))) {
            JsonObject g = goodsById(gi(e, "goods_id"));
            out.add(obj("goods_id", gi(g, "goods_id"), "goods_name", gs(g, "goods_name"),
                    "final_price", gd(e, "price"), "currencysymbol", gs(g, "currencysymbol"),
                    "description", gs(g, "description"), "default_image", image(g), "wine_spec", gs(g, "wine_spec"),
                    "wine_spec_number", gi(g, "wine_spec_number"), "wine_sell_unit", gs(g, "wine_sell_unit"),
                    "wine_simple_desc", gs(g, "wine_simple_desc"), "wine_need_sellnum", gi(g, "wine_need_sellnum")));
        }
        return ok(gs(a, "title"), out);
    }

    // ---- cart ----

    /** Into the user's cart, or the session's when uid is 0; a new row starts at the minimum order count. */
    private JsonObject addCart(Req r) {
        int uid = r.num("uid", 0);
        String session = r.str("sessionId");
        if (uid > 0) {
            user(uid);
        }
        require(uid > 0 || !session.isEmpty(), 400, "缺少参数：sessionId");
        JsonObject g = goodsOrFail(r.needNum("gid"));
        int num = r.num("num", 1);
        require(num >= 1, "数量不能小于1");
        require(onSale(g), "该商品已下架");
        int activityId = r.num("activity_id", 0);
        addToCart(uid, session, g, inActivity(g, activityId) ? activityId : 0, num);
        return ok("已加入购物车");
    }

    private void addToCart(int uid, String session, JsonObject g, int activityId, int num) {
        for (JsonObject row : cartOf(uid, session)) {
            if (gi(row, "goods_id") == gi(g, "goods_id") && gi(row, "activity_id") == activityId) {
                row.addProperty("quantity", gi(row, "quantity") + num);
                return;
            }
        }
        carts.add(obj("rec_id", nextRec++, "user_id", Math.max(uid, 0), "session_id", uid > 0 ? "" : session,
                "goods_id", gi(g, "goods_id"), "activity_id", activityId,
                "quantity", Math.max(num, gi(g, "wine_need_sellnum"))));
    }

    /** num is the new quantity of that goods in the user's cart. */
    private JsonObject alterCart(Req r) {
        int uid = loggedIn(r);
        int gid = r.needNum("gid");
        int num = r.needNum("num");
        require(num >= 1, "数量不能小于1");
        boolean found = false;
        for (JsonObject row : cartOf(uid, "")) {
            if (gi(row, "goods_id") == gid) {
                row.addProperty("quantity", num);
                found = true;
            }
        }
        require(found, "购物车中没有该商品");
        return ok("修改成功");
    }

    private JsonObject dropCart(Req r) {
        List<Integer> ids = ids(r.need("cid"));
        int removed = 0;
        for (JsonObject row : cartOf(r.num("uid", 0), r.str("sessionId"))) {
            if (ids.contains(gi(row, "rec_id"))) {
                carts.remove(row);
                removed++;
            }
        }
        require(removed > 0, "购物车记录不存在");
        return ok("删除成功");
    }

    private JsonObject cartInfo(Req r) {
        int uid = r.num("uid", 0);
        String session = r.str("sessionId");
        require(uid > 0 || !session.isEmpty(), "请先登录");
        int level = uid > 0 ? gi(user(uid), "wine_user_level") : 0;
        JsonArray groups = new JsonArray();
        double total = 0;
        for (List<JsonObject> rows : groups(cartOf(uid, session)).values()) {
            JsonObject first = goodsById(gi(rows.get(0), "goods_id"));
            JsonArray list = new JsonArray();
            double amount = 0;
            int quantity = 0;
            for (JsonObject row : rows) {
                JsonObject item = cartOut(row);
                list.add(item);
                amount += gd(item, "subtotal");
                quantity += gi(row, "quantity");
            }
            groups.add(obj("amount", money(amount), "isforward", gi(first, "isforward"), "quantity", quantity,
                    "store_name", gs(first, "store_name"), "wine_user_level", level, "goods", list));
            total += amount;
        }
        return ok("获取成功", obj("total_amount", money(total), "productlist", groups));
    }

    private JsonObject cartOut(JsonObject row) {
        JsonObject g = goodsById(gi(row, "goods_id"));
        double price = price(g, gi(row, "activity_id"));
        return obj("rec_id", gi(row, "rec_id"), "user_id", gi(row, "user_id"), "session_id", gs(row, "session_id"),
                "goods_id", gi(g, "goods_id"), "goods_name", gs(g, "goods_name"), "goods_image", image(g),
                "price", price, "quantity", gi(row, "quantity"), "subtotal", money(price * gi(row, "quantity")),
                "currencyrate", 1.0, "currencysymbol", gs(g, "currencysymbol"),
                "wine_sell_unit", gs(g, "wine_sell_unit"), "wine_need_sellnum", gi(g, "wine_need_sellnum"),
                "if_show", gi(g, "if_show"), "wine_is_sale", gi(g, "wine_is_sale"),
                "activity_id", gi(row, "activity_id"), "isforward", gi(g, "isforward"),
                "store_name", gs(g, "store_name"));
    }

    // ---- orders ----

    /** Order preview of the chosen cart rows (rec ids under the empty key), one item per warehouse. */
    private JsonObject checkout(Req r) {
        int uid = loggedIn(r);
        JsonArray items = new JsonArray();
        double amount = 0;
        for (List<JsonObject> grp : groups(chosenRows(uid, r.str(""))).values()) {
            JsonObject first = goodsById(gi(grp.get(0), "goods_id"));
            JsonArray info = new JsonArray();
            double subtotal = 0;
            for (JsonObject row : grp) {
                JsonObject c = cartOut(row);
                subtotal += gd(c, "subtotal");
                info.add(obj("goods_id", String.valueOf(gi(c, "goods_id")), "goods_name", gs(c, "goods_name"),
                        "goods_image", gs(c, "goods_image"), "price", fmt(gd(c, "price")),
                        "quantity", String.valueOf(gi(c, "quantity")), "currencysymbol", gs(c, "currencysymbol")));
            }
            JsonObject item = charges(gi(first, "isforward"), money(subtotal));
            copyInto(item, obj("order_name", gs(first, "store_name"), "isforward", gi(first, "isforward"),
                    "goodsinfo", info));
            items.add(item);
            amount += gd(item, "total_amount");
        }
        return ok("获取成功", obj("amount", money(amount), "items", items));
    }

    /** One order per warehouse group; paycode "" (level 1 only) or cod → status 20, others → 11. */
    private JsonObject submitOrder(Req r) {
        JsonObject u = user(r.needNum("uid"));
        int uid = gi(u, "user_id");
        int level = gi(u, "wine_user_level");
        require(level == 1 || level == 2, "请先选择会员类型");
        require(gi(u, "wine_user_verify_status") == 2, "您的资质认证尚未通过，暂不能下单");
        List<JsonObject> rows = chosenRows(uid, r.str(""));
        JsonObject addr = addrById(r.num("addressId", 0));
        require(addr != null && gi(addr, "user_id") == uid, "请选择收货地址");
        String paycode = r.str("paycode");
        require(!paycode.isEmpty() || level == 1, "请选择支付方式");
        require(paycode.isEmpty() || payName(paycode) != null, "不支持的支付方式");
        int status = paycode.isEmpty() || "cod".equals(paycode) ? 20 : 11;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (List<JsonObject> grp : groups(rows).values()) {
            JsonArray items = new JsonArray();
            for (JsonObject row : grp) {
                JsonObject g = goodsById(gi(row, "goods_id"));
                items.add(orderItem(g, price(g, gi(row, "activity_id")), gi(row, "quantity")));
            }
            JsonObject order = newOrder(nextOrder++, u, addr, goodsById(gi(grp.get(0), "goods_id")), items,
                    paycode, status, now());
            copyInto(order, obj("postscript", r.str("postscript"), "inv_type", r.str("invType"),
                    "inv_payee", r.str("invPayee")));
            orders.add(order);
            carts.removeAll(grp);
            out.add(obj("order_id", gi(order, "order_id"), "order_sn", gs(order, "order_sn"),
                    "order_amount", fmt(gd(order, "order_amount")), "payment_code", paycode));
        }
        return ok("下单成功", out);
    }

    private JsonObject orderList(Req r) {
        List<JsonObject> mine = where(orders, "user_id", loggedIn(r));
        int status = r.num("orderStatus", -1);
        mine = sortDesc(status < 0 ? mine : where(mine, "status", status), "order_id");
        JsonArray list = new JsonArray();
        for (JsonObject o : page(mine, r.num("page", 1), r.num("pageSize", 4))) {
            list.add(orderOut(o));
        }
        return ok("获取成功", obj("orderList", list, "total_count", mine.size()));
    }

    /** The user's orders named by orderId, each in one of the given statuses. */
    private List<JsonObject> ordersIn(Req r, String msg, int... statuses) {
        List<JsonObject> list = ordersOf(loggedIn(r), r.need("orderId"));
        for (JsonObject o : list) {
            boolean allowed = false;
            for (int s : statuses) {
                allowed |= gi(o, "status") == s;
            }
            require(allowed, msg);
        }
        return list;
    }

    /** Puts the goods of an order back into the user's cart (offline goods are left out). */
    private JsonObject buyAgain(Req r) {
        int uid = loggedIn(r);
        int added = 0;
        for (JsonObject o : ordersOf(uid, r.need("orderSn"))) {
            for (JsonObject e : objects(o.getAsJsonArray("order_goods"))) {
                JsonObject g = goodsById(gi(e, "goods_id"));
                if (g != null && onSale(g)) {
                    addToCart(uid, "", g, 0, gi(e, "quantity"));
                    added++;
                }
            }
        }
        require(added > 0, "订单中的商品已下架，无法再次购买");
        return ok("商品已加入购物车");
    }

    private JsonObject modifyPayment(Req r) {
        String code = r.need("paycode");
        require(payName(code) != null, "不支持的支付方式");
        for (JsonObject o : ordersIn(r, "该订单当前状态不能修改支付方式", 11)) {
            o.addProperty("payment_code", code);
        }
        return ok("支付方式已修改");
    }

    /** WeChat prepay for orderRef (order ids or order_sn values joined by "-") and totalFee (fen). */
    private JsonObject wxPrepay(Req r) {
        String ref = r.need("orderRef");
        double total = 0;
        for (JsonObject o : ordersOf(r.num("uid", 0), ref)) {
            require(gi(o, "status") == 11, "订单" + gs(o, "order_sn") + "无需支付");
            total += gd(o, "order_amount");
        }
        // the orders' total in fen, give or take the client's rounding
        require(Math.abs(r.needNum("totalFee") - total * 100) <= 1, "支付金额不正确");
        // Unlike WeChat's app payment, no prepay order is requested from WeChat here. The appid
        // and partnerid are fixed, the prepayid is made up from the local time and random hex, and
        // the sign is random hex rather than a signature over the other fields. A real WeChat
        // client therefore cannot complete a payment with this reply; only the status check and
        // the fen total check above take effect.
        JsonObject o = obj("appid", "wx0000000000000000", "partnerid", "1900000109",
                "prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8),
                "noncestr", hex(16), "timestamp", String.valueOf(now()), "package", "Sign=WXPay",
                "sign", hex(16).toUpperCase(Locale.ROOT));
        return ok("获取成功", o);
    }

    /** A stored order of one warehouse group; amounts come from the items. */
    private JsonObject newOrder(int id, JsonObject u, JsonObject addr, JsonObject firstGoods, JsonArray items,
                                String paycode, int status, long time) {
        double subtotal = 0;
        for (JsonObject e : objects(items)) {
            subtotal += gd(e, "price") * gi(e, "quantity");
        }
        int isforward = gi(firstGoods, "isforward");
        JsonObject c = charges(isforward, money(subtotal));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonObject o = obj("order_id", id, "order_sn", day.format(new Date(time * 1000L)) + id,
                "user_id", gi(u, "user_id"), "status", status, "payment_code", paycode,
                "goods_amount", gd(c, "subtotal"), "shipping_fee", fmt(gd(c, "shipping_fee")),
                "order_amount", gd(c, "total_amount"), "fee", c.get("fee"),
                "consignee", gs(addr, "consignee"), "mobile", gs(addr, "phone_mob"),
                "region_name", gs(addr, "region_name"), "address", gs(addr, "address"),
                "buyer_name", gs(u, "real_name").isEmpty() ? gs(u, "user_name") : gs(u, "real_name"),
                "buyer_email", gs(u, "email"), "isforward", isforward, "store_name", gs(firstGoods, "store_name"),
                "order_add_time", time, "order_goods", items);
        for (String k : ORDER_KEYS) {
            o.addProperty(k, "");
        }
        return o;
    }

    private static JsonObject orderItem(JsonObject g, double price, int quantity) {
        return obj("goods_id", gi(g, "goods_id"), "goods_name", gs(g, "goods_name"), "price", price,
                "quantity", quantity, "currencysymbol", gs(g, "currencysymbol"));
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject out = copy(o);
        out.remove("user_id");
        JsonArray goodsOut = new JsonArray();
        for (JsonObject e : objects(o.getAsJsonArray("order_goods"))) {
            JsonObject item = copy(e);
            JsonObject g = goodsById(gi(item, "goods_id"));
            item.addProperty("goods_image", g == null ? "" : image(g));
            item.addProperty("price", fmt(gd(item, "price")));
            goodsOut.add(item);
        }
        out.add("order_goods", goodsOut);
        boolean bank = "bank".equals(gs(o, "payment_code"));
        out.addProperty("account_name", bank ? "上海醇香酒业贸易有限公司" : "");
        out.addProperty("account_no", bank ? "6222 0210 0108 8888 888" : "");
        return out;
    }

    /** Orders of uid named by ids or order_sn values joined by "-" or ","; uid 0 skips the owner check. */
    private List<JsonObject> ordersOf(int uid, String refs) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String ref : refs.split("[-,]")) {
            ref = ref.trim();
            if (ref.isEmpty()) {
                continue;
            }
            JsonObject found = null;
            for (JsonObject o : orders) {
                if ((ref.equals(gs(o, "order_sn")) || ref.equals(String.valueOf(gi(o, "order_id"))))
                        && (uid == 0 || gi(o, "user_id") == uid)) {
                    found = o;
                }
            }
            require(found != null, "订单不存在");
            if (!out.contains(found)) {
                out.add(found);
            }
        }
        require(!out.isEmpty(), "订单不存在");
        return out;
    }

    private List<JsonObject> chosenRows(int uid, String recIds) {
        List<Integer> ids = ids(recIds);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : cartOf(uid, "")) {
            if (ids.contains(gi(row, "rec_id"))) {
                rows.add(row);
            }
        }
        require(!rows.isEmpty(), "请选择要结算的商品");
        for (JsonObject row : rows) {
            JsonObject g = goodsById(gi(row, "goods_id"));
            require(onSale(g), "商品“" + gs(g, "goods_name") + "”已下架，请从购物车删除");
        }
        return rows;
    }

    /**
     * Fees of one warehouse group. Bonded (isforward 1): freight 30, tax 17.9%, service 2%, clearance 10.
     * Domestic stock (isforward 2): freight 20, free from 500.
     */
    private static JsonObject charges(int isforward, double subtotal) {
        boolean bonded = isforward == 1;
        double ship = bonded ? 30 : subtotal >= 500 ? 0 : 20;
        double tax = bonded ? money(subtotal * 0.179) : 0;
        double service = bonded ? money(subtotal * 0.02) : 0;
        double light = bonded ? 10 : 0;
        JsonArray fee = new JsonArray();
        fee.add(feeLine(bonded ? "货款:" : "商品价格:", subtotal));
        fee.add(feeLine("运费:", ship));
        if (bonded) {
            fee.add(feeLine("综合税:", tax));
            fee.add(feeLine("服务费:", service));
            fee.add(feeLine("清关费:", light));
        }
        return obj("subtotal", subtotal, "shipping_fee", ship, "wine_taxes_fee", tax, "wine_service_fee", service,
                "wine_light_fee", light, "other_fee_amount", 0.0,
                "total_amount", money(subtotal + ship + tax + service + light), "fee", fee);
    }

    private static JsonObject feeLine(String name, double price) {
        return obj("name", name, "price", price);
    }

    /** Cart rows grouped by warehouse: bonded (isforward 1) groups first, then domestic stock. */
    private Map<String, List<JsonObject>> groups(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        Collections.sort(sorted, (a, b) -> groupKey(a).equals(groupKey(b))
                ? gi(a, "rec_id") - gi(b, "rec_id") : groupKey(a).compareTo(groupKey(b)));
        Map<String, List<JsonObject>> out = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject row : sorted) {
            out.computeIfAbsent(groupKey(row), k -> new ArrayList<JsonObject>()).add(row);
        }
        return out;
    }

    private String groupKey(JsonObject row) {
        JsonObject g = goodsById(gi(row, "goods_id"));
        return gi(g, "isforward") + "|" + gs(g, "store_name");
    }

    /** Rows of a user (uid > 0) or else of a session id. */
    private List<JsonObject> cartOf(int uid, String session) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : carts) {
            if (uid > 0 ? gi(row, "user_id") == uid
                    : gi(row, "user_id") == 0 && !session.isEmpty() && session.equals(gs(row, "session_id"))) {
                out.add(row);
            }
        }
        return out;
    }

    // ---- goods helpers ----

    private JsonObject goodsOut(JsonObject g, int uid, int activityId, boolean detail) {
        int id = gi(g, "goods_id");
        activityId = inActivity(g, activityId) ? activityId : 0;
        JsonArray attrs = new JsonArray();
        JsonObject root = catById.get(rootCat(gi(g, "cat_id")));
        JsonObject own = g.has("attrs") ? g.getAsJsonObject("attrs") : new JsonObject();
        if (root != null && root.has("attributes")) {
            for (JsonObject a : objects(root.getAsJsonArray("attributes"))) {
                String aid = String.valueOf(gi(a, "attr_id"));
                if (own.has(aid)) {
                    attrs.add(obj("attr_name", gs(a, "attr_name"), "attr_value", gs(own, aid)));
                }
            }
        }
        JsonObject o = obj("goods_id", id, "goods_name", gs(g, "goods_name"),
                "wine_simple_desc", gs(g, "wine_simple_desc"), "default_image", image(g), "goods_image", image(g),
                "currencysymbol", gs(g, "currencysymbol"), "final_price", price(g, activityId),
                "price", gd(g, "price"), "wine_sell_unit", gs(g, "wine_sell_unit"),
                "wine_need_sellnum", String.valueOf(gi(g, "wine_need_sellnum")),
                "wine_spec_number", gi(g, "wine_spec_number"), "wine_spec", gs(g, "wine_spec"),
                "if_show", gi(g, "if_show"), "wine_is_sale", gi(g, "wine_is_sale"), "isforward", gi(g, "isforward"),
                "is_collect", uid > 0 && favourites(uid).contains(id) ? 1 : 0, "cat_id", gi(g, "cat_id"),
                "store_name", gs(g, "store_name"), "activity_id", activityId, "main_attr", attrs);
        if (detail) {
            o.addProperty("description", gs(g, "description"));
        }
        return o;
    }

    /** {"<attr_id>":["v", …]}: a goods matches when, for every attribute named, its value is listed. */
    private static Map<String, Set<String>> attrFilter(String json) {
        Map<String, Set<String>> out = new HashMap<String, Set<String>>();
        if (json.isEmpty()) {
            return out;
        }
        try {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
                Set<String> values = new HashSet<String>();
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    values.add(v.getAsString());
                }
                if (!values.isEmpty()) {
                    out.put(e.getKey(), values);
                }
            }
        } catch (RuntimeException e) {
            throw new ShopError(400, "筛选条件格式错误");
        }
        return out;
    }

    private static boolean matches(JsonObject g, Map<String, Set<String>> filter) {
        JsonObject attrs = g.has("attrs") ? g.getAsJsonObject("attrs") : new JsonObject();
        for (Map.Entry<String, Set<String>> e : filter.entrySet()) {
            if (!attrs.has(e.getKey()) || !e.getValue().contains(gs(attrs, e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private String searchText(JsonObject g) {
        int cat = gi(g, "cat_id");
        return (gs(g, "goods_name") + " " + gs(g, "wine_simple_desc") + " " + gs(catById.get(cat), "value") + " "
                + gs(catById.get(rootCat(cat)), "value")).toLowerCase(Locale.ROOT);
    }

    private int rootCat(int id) {
        return catParent.containsKey(id) ? catParent.get(id) : id;
    }

    private String image(JsonObject g) {
        return base + "/img/goods_" + gi(g, "goods_id") + ".png";
    }

    private static boolean onSale(JsonObject g) {
        return gi(g, "if_show") == 1 && gi(g, "wine_is_sale") == 1;
    }

    /** The promotion's price when the goods is part of it, else the goods' own price. */
    private double price(JsonObject g, int activityId) {
        JsonObject e = activityGoods(g, activityId);
        return e != null ? gd(e, "price") : gd(g, "price");
    }

    private boolean inActivity(JsonObject g, int activityId) {
        return activityGoods(g, activityId) != null;
    }

    private JsonObject activityGoods(JsonObject g, int activityId) {
        JsonObject a = activity(activityId);
        return a == null ? null : find(objects(a.getAsJsonArray("goods")), "goods_id", gi(g, "goods_id"));
    }

    // ---- lookups ----

    private static JsonObject userOut(JsonObject u) {
        JsonObject o = copy(u);
        o.remove("password");
        return o;
    }

    private JsonObject user(int uid) {
        JsonObject u = userById(uid);
        require(u != null, uid <= 0 ? "请先登录" : "用户不存在");
        return u;
    }

    private int loggedIn(Req r) {
        return gi(user(r.num("uid", 0)), "user_id");
    }

    private JsonObject userById(int uid) {
        return find(users, "user_id", uid);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) {
            if (gs(u, "phone_mob").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject goodsById(int id) {
        return find(goods, "goods_id", id);
    }

    private JsonObject goodsOrFail(int id) {
        JsonObject g = goodsById(id);
        require(g != null, "商品不存在");
        return g;
    }

    private JsonObject addrById(int id) {
        return find(addresses, "addr_id", id);
    }

    private JsonObject regionById(int id) {
        return find(regions, "region_id", id);
    }

    private JsonObject activity(int id) {
        return id == 0 ? null : find(activities, "activity_id", id);
    }

    private String regionPath(int id) {
        String path = "";
        for (JsonObject reg = regionById(id); reg != null; reg = regionById(gi(reg, "parent_id"))) {
            path = path.isEmpty() ? gs(reg, "region_name") : gs(reg, "region_name") + " " + path;
        }
        return path;
    }

    private String payName(String code) {
        for (JsonObject p : payments) {
            if (gs(p, "code").equals(code)) {
                return gs(p, "name");
            }
        }
        return null;
    }

    private JsonObject invite(String code) {
        for (JsonObject i : invites) {
            if (gs(i, "code").equalsIgnoreCase(code) && !i.get("used").getAsBoolean()) {
                return i;
            }
        }
        throw new ShopError(FAIL, "邀请码无效或已被使用");
    }

    private List<Integer> favourites(int uid) {
        return collects.computeIfAbsent(uid, k -> new ArrayList<Integer>());
    }

    /** The code must have been sent to that phone (sendverifycode / losepassword) and match. */
    private void checkCode(String phone, String code) {
        require(sentCodes.containsKey(phone), "请先获取验证码");
        require(sentCodes.get(phone).equals(code), "验证码错误");
    }

    private static String phone(Req r, String key) {
        String p = r.need(key);
        require(p.matches("1[0-9]{10}"), "手机号码格式不正确");
        return p;
    }

    private static String password(Req r, String key) {
        String p = r.p.containsKey(key) ? r.p.get(key) : "";
        require(!p.isEmpty(), 400, "缺少参数：" + key);
        require(p.length() >= 6 && p.length() <= 20, "密码长度应为6-20位");
        return p;
    }

    // ---- small helpers ----

    static void require(boolean ok, String msg) {
        require(ok, FAIL, msg);
    }

    static void require(boolean ok, int status, String msg) {
        if (!ok) {
            throw new ShopError(status, msg);
        }
    }

    /** obj("k1", v1, "k2", v2, …) with String, Number, Boolean or JsonElement values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static void copyInto(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        copyInto(c, o);
        return c;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        return objects(seed.has(key) ? seed.getAsJsonArray(key) : null);
    }

    private static List<JsonObject> where(List<JsonObject> list, String key, int id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            if (gi(o, key) == id) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String key, int id) {
        for (JsonObject o : list) {
            if (gi(o, key) == id) {
                return o;
            }
        }
        return null;
    }

    private static int maxId(List<JsonObject> list, String key) {
        int max = 0;
        for (JsonObject o : list) {
            max = Math.max(max, gi(o, key));
        }
        return max;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int s = size < 1 ? 10 : size;
        long from = (long) (Math.max(page, 1) - 1) * s;
        return from >= all.size() ? new ArrayList<T>()
                : new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + s)));
    }

    private static List<JsonObject> sortDesc(List<JsonObject> list, String key) {
        Collections.sort(list, (a, b) -> gi(b, key) - gi(a, key));
        return list;
    }

    /** "12,13," or "12" → [12, 13]; blanks are skipped. */
    private static List<Integer> ids(String text) {
        List<Integer> out = new ArrayList<Integer>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(parse(s, "编号"));
            }
        }
        return out;
    }

    private static int parse(String s, String what) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ShopError(400, "参数格式错误：" + what);
        }
    }

    /** Field readers: a missing object, key or null gives 0 or "". */
    private static JsonElement el(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e;
    }

    static int gi(JsonObject o, String k) {
        return el(o, k) == null ? 0 : el(o, k).getAsInt();
    }

    static long gl(JsonObject o, String k) {
        return el(o, k) == null ? 0 : el(o, k).getAsLong();
    }

    static double gd(JsonObject o, String k) {
        return el(o, k) == null ? 0 : el(o, k).getAsDouble();
    }

    static String gs(JsonObject o, String k) {
        return el(o, k) == null ? "" : el(o, k).getAsString();
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
