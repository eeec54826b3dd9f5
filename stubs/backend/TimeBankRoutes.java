// Stand-in for the app's backend, time bank area (first version): the conditions and pay ways,
// the items users release, their views, comments and applications, and the user's own items.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.*;

class TimeBankRoutes {

    static void register() {
        route("v1/timebank/conditions", q -> {
            JSONObject reply = ok().put("categorys", new org.json.JSONArray(table("timebank_categories")));
            return reply.put("sex", copy(seedObject("timebank_sex"))).put("sort", copy(seedObject("timebank_sort")));
        });

        route("v1/timebank/payway", q -> top(seedObject("timebank_payway")));

        route("v1/timebank/list", q -> {
            List<JSONObject> rows = newestFirst(where("timebank", "category_id", q.get("category_id")));
            if (q.has("sex") && !q.get("sex").equals("0")) {
                rows = filter(rows, row -> {
                    JSONObject owner = user(row.optString("user_id"));
                    return owner != null && q.get("sex").equals(owner.optString("sex"));
                });
            }
            if (q.get("sort").equals("2")) {
                rows = new ArrayList<>(rows);
                Collections.sort(rows, (a, b) -> Double.compare(toDouble(b.optString("price"), 0), toDouble(a.optString("price"), 0)));
            }
            return pageTop(rows, q, TimeBankRoutes::itemView);
        });

        route("v1/timebank/detail", q -> {
            JSONObject row = byId("timebank", q.get("id"));
            return row == null ? fail("内容不存在") : top(itemView(row));
        });

        route("v1/timebank/viewsadd", q -> {
            JSONObject row = byId("timebank", q.get("id"));
            if (row == null) {
                return fail("内容不存在");
            }
            row.put("views", row.optInt("views") + 1);
            return ok();
        });

        route("v1/timebank/comments", q -> pageTop(newestFirst(where("timebank_comments", "bank_id", q.get("bank_id"))), q,
                HomeRoutes::commentView));

        route("v1/timebank/addcomment", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (!q.has("content")) {
                return fail("评论内容不能为空");
            }
            if (byId("timebank", q.get("bank_id")) == null) {
                return fail("内容不存在");
            }
            insert("timebank_comments", fromReq(q, "bank_id", "user_id", "content"));
            return ok();
        });

        route("v1/timebank/apply", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject row = byId("timebank", q.get("tb_id"));
            if (row == null) {
                return fail("内容不存在");
            }
            if (row.optString("user_id").equals(q.get("user_id"))) {
                return fail("不能申请自己发布的需求");
            }
            if (first("timebank_applies", "tb_id", q.get("tb_id"), "user_id", q.get("user_id")) != null) {
                return fail("您已申请赴约，请等待");
            }
            String state = state(row);
            if (state.equals("3")) {
                return fail("该需求已过期");
            }
            if (state.equals("4")) {
                return fail("该需求已满额");
            }
            JSONObject apply = fromReq(q, "tb_id", "user_id", "msg");
            insert("timebank_applies", apply.put("state", "0"));
            message(row.optString("user_id"), "timebank", displayName(u) + "申请赴约《" + row.optString("title") + "》："
                    + q.get("msg"), new JSONObject().put("from_user_id", q.get("user_id")).put("tb_id", q.get("tb_id")));
            return ok();
        });

        route("v1/timebank/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (missing(q, "title", "category_id", "appointment_time") != null) {
                return fail("请填写标题、类别和预约时间");
            }
            if (byId("timebank_categories", q.get("category_id")) == null) {
                return fail("请选择类别");
            }
            JSONObject row = fromReq(q, "user_id", "title", "category_id", "appointment_time", "noon", "area", "number",
                    "payway", "price", "brief", "icon");
            insert("timebank", row.put("status", "1").put("views", 0));
            return top(new JSONObject().put("id", row.optString("id")).put("title", row.optString("title"))
                    .put("brief", row.optString("brief")).put("icon", row.optString("icon")));
        });

        route("v1/timebank/upload", BackendServer::picReply);

        route("v1/my/timebank", q -> {
            String userId = q.get("user_id");
            List<JSONObject> rows = new ArrayList<>();
            if (!userId.isEmpty()) {
                // Status "2" is the tab of the items the user applied for; the others hold the
                // user's own items by their status.
                boolean applied = q.get("status").equals("2");
                for (JSONObject row : newestFirst(table("timebank"))) {
                    boolean mine = applied ? first("timebank_applies", "tb_id", row.optString("id"), "user_id", userId) != null
                            : row.optString("user_id").equals(userId);
                    if (mine && (applied || !q.has("status") || q.get("status").equals(status(row)))) {
                        rows.add(row);
                    }
                }
            }
            return pageTop(rows, q, TimeBankRoutes::itemView);
        });
    }

    private static boolean expired(JSONObject row) {
        String when = row.optString("appointment_time");
        return when.matches("\\d{4}-\\d{2}-\\d{2}.*") && when.substring(0, 10).compareTo(today()) < 0;
    }

    /** The item's state as the detail screen reads it: "0" open, "3" expired, "4" full. */
    private static String state(JSONObject row) {
        if (expired(row)) {
            return "3";
        }
        int number = toInt(row.optString("number"), 0);
        return number > 0 && count("timebank_applies", "tb_id", row.optString("id")) >= number ? "4" : "0";
    }

    /** The item's status as the "my time bank" tabs filter the owner's items: "1" going on,
     * "3" overdue, "4" done (full). */
    private static String status(JSONObject row) {
        String state = state(row);
        return state.equals("3") ? "3" : state.equals("4") ? "4" : row.optString("status");
    }

    /** An item with its releaser (username, sex), pay way and category names, state and counts. */
    static JSONObject itemView(JSONObject row) throws JSONException {
        JSONObject v = copy(row);
        JSONObject owner = user(row.optString("user_id"));
        JSONObject category = byId("timebank_categories", row.optString("category_id"));
        v.put("username", displayName(owner)).put("sex", owner == null ? "" : owner.optString("sex"))
                .put("user_icon", owner == null ? "" : owner.optString("icon"));
        if (v.optString("icon").isEmpty() && owner != null) {
            v.put("icon", owner.optString("icon"));
        }
        v.put("payway_id", row.optString("payway")).put("payway", seedObject("timebank_payway").optString(row.optString("payway")));
        v.put("category_name", category == null ? "" : category.optString("name"))
                .put("tasks", category == null ? "" : category.optString("name"));
        v.put("content", row.optString("brief")).put("state", state(row)).put("status", status(row))
                .put("applicants", count("timebank_applies", "tb_id", row.optString("id")))
                .put("comments", count("timebank_comments", "bank_id", row.optString("id")));
        return v;
    }
}
