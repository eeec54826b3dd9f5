// Stand-in for the app's backend, profile area (first version): user pages and teacher details,
// the avatar upload, marks (collections) of every kind, express by courier, and project messages.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class ProfileRoutes {

    /** Mark type to its table: 1 project, 2 time bank, 3 flea market, 4 mall, 5 tutor,
     * 6 association activity, 7 news, 8 contest. */
    private static final String[] MARK_TABLES = {"", "v1projects", "timebank", "fleamarket", "mall", "tutors",
            "associations", "news", "contests"};

    static void register() {
        route("v1/user/userinfo", q -> {
            String id = q.has("current_user_id") ? q.get("current_user_id") : q.get("user_id");
            JSONObject u = user(id);
            if (u == null) {
                return fail("用户不存在");
            }
            boolean friend = q.has("user_id") && first("friends", "user_id", q.get("user_id"), "friend_id", id) != null;
            return top(userView(u).put("is_friend", friend ? 1 : 0));
        });

        route("v1/user/updatecollege", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (byId("colleges", q.get("college_id")) == null) {
                return fail("请选择学校");
            }
            u.put("college_id", q.get("college_id"));
            return ok();
        });

        route("v1/user/updateteacherinfo", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            if (missing(q, "realname", "idcard", "company", "job") != null) {
                return fail("请填写姓名、身份证号、单位和职位");
            }
            if (q.has("college_id") && byId("colleges", q.get("college_id")) == null) {
                return fail("请选择学校");
            }
            update(u, q, "icon", "realname", "idcard", "company", "job", "email", "skillful", "tutorbackground", "college_id");
            u.put("role", "2").put("verify", "0");
            return ok();
        });

        route("v1/user/upload", BackendServer::picReply);

        route("v1/mark/check", q -> first("v1marks", markKeys(q)) != null && q.has("user_id") ? ok() : fail("未收藏"));

        route("v1/mark/add", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (markedObject(q.get("type"), q.get("obj_id")) == null) {
                return fail("内容不存在");
            }
            if (first("v1marks", markKeys(q)) != null) {
                return fail("您已收藏过了");
            }
            insert("v1marks", fromReq(q, "user_id", "obj_id", "type"));
            return ok();
        });

        route("v1/mark/cancel", q -> {
            JSONObject mark = q.has("user_id") ? first("v1marks", markKeys(q)) : null;
            if (mark == null) {
                return fail("尚未收藏");
            }
            table("v1marks").remove(mark);
            return ok();
        });

        route("v1/mark/list", q -> {
            List<JSONObject> shown = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JSONObject mark : newestFirst(where("v1marks", "type", q.get("type"), "user_id", q.get("user_id")))) {
                String key = mark.optString("type") + ":" + mark.optString("obj_id");
                JSONObject row = markedObject(mark.optString("type"), mark.optString("obj_id"));
                if (row != null && !seen.contains(key)) {
                    seen.add(key);
                    shown.add(markedView(mark.optString("type"), row));
                }
            }
            return pageTop(shown, q);
        });

        route("v1/express/working", q -> {
            JSONObject u = user(q.get("user_id"));
            String college = u == null ? "" : u.optString("college_id");
            return ok().put("count", count("couriers", "working", "1", "college_id", college));
        });

        route("v1/express/getcourier", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject courier = first("couriers", "working", "1", "college_id", u.optString("college_id"));
            return courier == null ? fail("暂无快递员接单") : top(courier);
        });

        route("v1/express/send", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject courier = first("couriers", "user_id", q.get("courier_id"));
            if (courier == null || !q.has("courier_id")) {
                return fail("请选择快递员");
            }
            if (missing(q, "address", "fetchtime") != null) {
                return fail("请填写取件地址和时间");
            }
            JSONObject row = fromReq(q, "user_id", "courier_id", "address", "fetchtime", "telphone");
            row.put("realname", courier.optString("realname")).put("courier_mobile", courier.optString("mobile"))
                    .put("icon", courier.optString("icon")).put("status", "0").put("status_text", "等待取件");
            insert("express_requests", row);
            return ok();
        });

        route("v1/express/history", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageTop(newestFirst(where("express_requests", "user_id", q.get("user_id"))), q);
        });

        route("v1/express/cancel", q -> {
            JSONObject row = byId("express_requests", q.get("id"));
            if (row == null) {
                return fail("订单不存在");
            }
            if (!row.optString("status").equals("0")) {
                return fail("该订单不能取消");
            }
            row.put("status", "2").put("status_text", "已取消");
            return ok();
        });

        route("v1/message/project", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageTop(newestFirst(where("messages", "type", "project", "user_id", q.get("user_id"))), q, m -> {
                JSONObject v = HomeRoutes.messageView(m);
                return v.put("create_at", m.optString("time"));
            });
        });

        route("v1/message/setread", q -> {
            JSONObject m = byId("messages", q.get("msg_id"));
            if (m == null || !m.optString("user_id").equals(q.get("user_id"))) {
                return fail("消息不存在");
            }
            m.put("is_read", "1");
            return ok();
        });
    }

    private static String[] markKeys(Req q) {
        return new String[]{"user_id", q.get("user_id"), "obj_id", q.get("obj_id"), "type", q.get("type")};
    }

    private static JSONObject markedObject(String type, String id) {
        int t = toInt(type, 0);
        return t < 1 || t >= MARK_TABLES.length ? null : byId(MARK_TABLES[t], id);
    }

    private static JSONObject markedView(String type, JSONObject row) throws JSONException {
        switch (type) {
            case "1":
                return WalletProjectRoutes.projectView(row);
            case "2":
                return TimeBankRoutes.itemView(row);
            case "3":
                return MarketRoutes.itemView(row);
            default:
                return copy(row);
        }
    }
}
