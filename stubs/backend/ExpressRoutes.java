// Stand-in for the app's backend, express area (second version): the user's addresses, express
// sites and companies, and the orders a user creates to send a parcel.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.BackendServer.*;

class ExpressRoutes {

    static void register() {
        route("address/list", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageData(where("addresses", "user_id", q.get("user_id")), q, ExpressRoutes::addressView);
        });

        route("address/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (missing(q, "user_name", "telphone", "addr") != null) {
                return fail("请填写收件人、电话和详细地址");
            }
            String bad = checkArea(q.get("province"), q.get("city"));
            if (bad != null) {
                return fail(bad);
            }
            JSONObject a = insert("addresses", fromReq(q, "user_id", "user_name", "telphone", "province", "city", "addr"));
            return ok(addressView(a));
        });

        route("address/update", q -> {
            JSONObject a = byId("addresses", q.get("address_id"));
            if (a == null) {
                return fail("地址不存在");
            }
            String bad = checkArea(q.has("province") ? q.get("province") : a.optString("province"),
                    q.has("city") ? q.get("city") : a.optString("city"));
            if (bad != null) {
                return fail(bad);
            }
            update(a, q, "user_name", "telphone", "province", "city", "addr");
            return ok(addressView(a));
        });

        route("address/delete", q -> {
            JSONObject a = byId("addresses", q.get("address_id"));
            if (a == null || (q.has("user_id") && !q.get("user_id").equals(a.optString("user_id")))) {
                return fail("地址不存在");
            }
            table("addresses").remove(a);
            return ok();
        });

        route("expresssite/index", q -> {
            JSONObject u = user(q.get("user_id"));
            String college = u == null ? "" : u.optString("college_id");
            return pageData(where("expresssites", "college_id", college), q);
        });

        route("expresscompany/list", q -> {
            JSONObject map = new JSONObject();
            for (JSONObject c : table("expresscompanies")) {
                map.put(c.optString("id"), c.optString("name"));
            }
            return ok(map);
        });

        route("express/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            JSONObject sender = byId("addresses", q.get("sender_addr"));
            JSONObject receiver = byId("addresses", q.get("receive_addr"));
            if (sender == null || !sender.optString("user_id").equals(q.get("user_id"))) {
                return fail("请选择寄件地址");
            }
            if (receiver == null || !receiver.optString("user_id").equals(q.get("user_id"))) {
                return fail("请选择收件地址");
            }
            if (sender == receiver) {
                return fail("寄件地址和收件地址不可是同一个");
            }
            JSONObject site = byId("expresssites", q.get("expresssite_id"));
            JSONObject company = byId("expresscompanies", q.get("expresscompany_id"));
            if (site == null) {
                return fail("请选择快递站点");
            }
            if (company == null) {
                return fail("请选择快递公司");
            }
            String orderId = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + String.format("%04d",
                    Integer.parseInt(nextId("order_no")));
            JSONObject order = new JSONObject().put("order_id", orderId).put("order_sn", orderId).put("user_id", q.get("user_id"))
                    .put("expresssite_id", site.optString("id")).put("site_name", site.optString("site_name"))
                    .put("expresscompany_id", company.optString("id")).put("express_name", company.optString("name"))
                    .put("express_compay", company.optString("name")).put("status", "0")
                    .put("sender_addr", addressView(sender)).put("receiver_addr", addressView(receiver));
            insert("orders", order);
            order.put("logs", new JSONArray().put(new JSONObject().put("msg", "订单已提交，请在24小时内到" + site.optString("site_name")
                    + "寄件").put("time", order.optString("create_time"))));
            message(q.get("user_id"), "2", "您的快递订单" + orderId + "已提交，请在24小时内去" + site.optString("site_name") + "寄件", null);
            return ok(new JSONObject().put("order_id", orderId));
        });

        route("express/list", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageData(newestFirst(where("orders", "user_id", q.get("user_id"))), q);
        });

        route("user/orders", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageData(newestFirst(where("orders", "user_id", q.get("user_id"))), q, o -> {
                JSONObject v = copy(o);
                return v.put("status", statusText(o.optString("status")));
            });
        });
    }

    static String statusText(String status) {
        return status.equals("1") ? "已寄出" : status.equals("2") ? "寄件失败" : "等待寄出";
    }

    /** Null when the province is a top-level area and the city one of its children, else why not. */
    private static String checkArea(String province, String city) {
        JSONObject p = byId("areas", province);
        if (p == null || !"0".equals(p.optString("parentid"))) {
            return "请选择省份";
        }
        JSONObject c = byId("areas", city);
        if (c == null || !province.equals(c.optString("parentid"))) {
            return "请选择城市";
        }
        return null;
    }

    /** An address with its province and city as names (their ids as province_id, city_id). */
    static JSONObject addressView(JSONObject a) throws JSONException {
        JSONObject v = copy(a);
        JSONObject p = byId("areas", a.optString("province"));
        JSONObject c = byId("areas", a.optString("city"));
        v.put("province_id", a.optString("province")).put("city_id", a.optString("city"));
        v.put("province", p == null ? "" : p.optString("name")).put("city", c == null ? "" : c.optString("name"));
        return v;
    }
}
