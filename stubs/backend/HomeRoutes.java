// Stand-in for the app's backend, home area (second version): banners, projects, salons and
// courses with their likes, comments, marks (collections) and sign-ups, the user's own lists and
// the user's messages.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class HomeRoutes {

    /** Entity type ("project", "salon", "course") to its table. */
    static String tableOf(String type) {
        return type.equals("project") ? "projects" : type.equals("salon") ? "salons" : type.equals("course") ? "courses" : "";
    }

    /** The user's sign-up state for the entity: "-1" none, "0" waiting, "1" passed, "2" refused. */
    static String signState(String type, String id, String userId) {
        JSONObject join = userId.isEmpty() ? null : first("partins", "entity_type", type, "entity_id", id, "user_id", userId);
        return join == null ? "-1" : join.optString("state");
    }

    /** A project, salon or course as the screens read it, with live counts and the user's state. */
    static JSONObject entityView(String type, JSONObject row, String userId) throws JSONException {
        JSONObject v = copy(row);
        String id = row.optString("id");
        String college = collegeName(row.optString("college_id"));
        v.put("college_name", college).put("colllege_name", college);
        v.put("count_like", count("likes", "entity_type", type, "entity_id", id));
        v.put("count_comment", count("comments", "entity_type", type, "entity_id", id));
        v.put("count_mark", count("marks", "entity_type", type, "entity_id", id));
        v.put("is_signed", signState(type, id, userId));
        v.put("entity_type", type);
        return v;
    }

    static void register() {
        route("banner/index", q -> ok(new JSONArray(where("banners", "position", "banner"))));
        route("focus/index", q -> ok(new JSONArray(where("banners", "position", "focus"))));

        route("project/index", q -> pageData(where("projects", "status", q.get("status"), "college_id", q.get("college_id")), q,
                row -> entityView("project", row, q.get("user_id"))));
        route("salon/index", q -> pageData(table("salons"), q, row -> entityView("salon", row, q.get("user_id"))));
        route("course/index", q -> pageData(table("courses"), q, row -> entityView("course", row, q.get("user_id"))));

        for (String type : new String[]{"project", "salon", "course"}) {
            String idKey = type + "_id";
            route(type + "/detail", q -> {
                JSONObject row = byId(tableOf(type), q.get(idKey));
                return row == null ? fail("内容不存在") : ok(entityView(type, row, q.get("user_id")));
            });
            route(type + "/isliked", q -> ok(likeState(type, q.get(idKey), q.get("user_id"))));
            route(type + "/like", q -> {
                if (user(q.get("user_id")) == null) {
                    return fail("请先登录");
                }
                if (byId(tableOf(type), q.get(idKey)) == null) {
                    return fail("内容不存在");
                }
                toggle("likes", "entity_type", type, "entity_id", q.get(idKey), "user_id", q.get("user_id"));
                return ok(likeState(type, q.get(idKey), q.get("user_id")));
            });
        }

        route("project/jobs", q -> {
            JSONObject row = byId("projects", q.get("project_id"));
            JSONArray jobs = row == null ? null : row.optJSONArray("jobs");
            return ok(new JSONObject().put("jobs", jobs == null ? new JSONArray() : jobs));
        });

        route("comment/index", q -> pageData(newestFirst(where("comments", "entity_type", q.get("entity_type"),
                "entity_id", q.get("entity_id"))), q, HomeRoutes::commentView));

        route("comment/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (!q.has("content")) {
                return fail("评论内容不能为空");
            }
            if (byId(tableOf(q.get("entity_type")), q.get("entity_id")) == null) {
                return fail("内容不存在");
            }
            JSONObject c = insert("comments", fromReq(q, "user_id", "content", "entity_id", "entity_type"));
            return ok(commentView(c));
        });

        route("mark/ismarked", q -> ok(new JSONObject().put("ismarked",
                first("marks", markKeys(q)) != null && q.has("user_id") ? "1" : "0")));

        route("mark/count", q -> ok(new JSONObject().put("count",
                count("marks", "entity_type", q.get("entity_type"), "entity_id", q.get("entity_id")))));

        route("mark/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (byId(tableOf(q.get("entity_type")), q.get("entity_id")) == null) {
                return fail("内容不存在");
            }
            if (first("marks", markKeys(q)) != null) {
                return fail("您已收藏过了");
            }
            insert("marks", fromReq(q, "user_id", "entity_type", "entity_id"));
            return ok();
        });

        route("mark/delete", q -> {
            String lack = missing(q, "user_id", "entity_type", "entity_id");
            JSONObject mark = lack == null ? first("marks", markKeys(q)) : null;
            if (mark == null) {
                return fail("尚未收藏");
            }
            table("marks").remove(mark);
            return ok();
        });

        route("user/marklist", q -> {
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject mark : newestFirst(where("marks", "user_id", q.get("user_id"), "entity_type", q.get("entity_type")))) {
                JSONObject row = byId(tableOf(mark.optString("entity_type")), mark.optString("entity_id"));
                if (row != null && q.has("user_id")) {
                    shown.add(entityView(mark.optString("entity_type"), row, q.get("user_id")));
                }
            }
            return pageData(shown, q);
        });

        route("user/partin", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            String type = q.get("entity_type");
            JSONObject row = byId(tableOf(type), q.get("entity_id"));
            if (row == null) {
                return fail("报名的内容不存在");
            }
            if (missing(q, "name", "telphone") != null) {
                return fail("请填写姓名和电话");
            }
            if (type.equals("project") && !q.has("job")) {
                return fail("请选择岗位");
            }
            if (type.equals("project") && "0".equals(row.optString("status"))) {
                return fail("该项目已结束招募");
            }
            if (!"-1".equals(signState(type, q.get("entity_id"), q.get("user_id")))) {
                return fail("您已报名，请勿重复提交");
            }
            JSONObject join = fromReq(q, "user_id", "entity_id", "entity_type", "job", "name", "telphone", "icon", "reason");
            join.put("state", "0");
            insert("partins", join);
            partinLog(join, "提交报名：" + row.optString("title") + "，等待审核");
            message(q.get("user_id"), "1", "您已报名《" + row.optString("title") + "》，请等待审核", null);
            return ok();
        });

        route("user/checkpartin", q -> ok().put("status", signState(q.get("entity_type"), q.get("entity_id"), q.get("user_id"))));

        route("user/partinloglist", q -> {
            List<JSONObject> logs = where("partin_logs", "user_id", q.get("user_id"), "entity_type", q.get("entity_type"),
                    "entity_id", q.get("entity_id"));
            if (!q.has("user_id")) {
                logs.clear();
            }
            return pageData(logs, q);
        });

        for (String type : new String[]{"project", "salon", "course"}) {
            route("user/" + type, q -> {
                List<JSONObject> shown = new ArrayList<>();
                if (q.has("user_id")) {
                    for (JSONObject join : newestFirst(where("partins", "user_id", q.get("user_id"), "entity_type", type))) {
                        JSONObject row = byId(tableOf(type), join.optString("entity_id"));
                        if (row != null) {
                            shown.add(entityView(type, row, q.get("user_id")));
                        }
                    }
                }
                return pageData(shown, q);
            });
        }

        route("user/messages", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            return pageData(newestFirst(where("messages", "user_id", q.get("user_id"), "type", q.get("type"))), q,
                    HomeRoutes::messageView);
        });
    }

    private static String[] markKeys(Req q) {
        return new String[]{"user_id", q.get("user_id"), "entity_type", q.get("entity_type"), "entity_id", q.get("entity_id")};
    }

    private static JSONObject likeState(String type, String id, String userId) throws JSONException {
        boolean liked = !userId.isEmpty() && first("likes", "entity_type", type, "entity_id", id, "user_id", userId) != null;
        return new JSONObject().put("count", count("likes", "entity_type", type, "entity_id", id))
                .put("is_liked", liked ? "1" : "0");
    }

    /** Adds a line to the sign-up's log (read by user/partinloglist as {msg, time}). */
    static void partinLog(JSONObject join, String msg) throws JSONException {
        insert("partin_logs", new JSONObject().put("partin_id", join.optString("id")).put("user_id", join.optString("user_id"))
                .put("entity_type", join.optString("entity_type")).put("entity_id", join.optString("entity_id"))
                .put("msg", msg).put("time", now()));
    }

    static JSONObject commentView(JSONObject c) throws JSONException {
        JSONObject v = copy(c);
        JSONObject u = user(c.optString("user_id"));
        JSONObject author = new JSONObject().put("user_id", c.optString("user_id")).put("nickname", displayName(u))
                .put("icon", u == null ? "" : u.optString("icon"));
        return v.put("user", author).put("nickname", displayName(u)).put("username", displayName(u))
                .put("icon", author.optString("icon"));
    }

    /** A message with its sender (msgUser; empty for system messages). */
    static JSONObject messageView(JSONObject m) throws JSONException {
        JSONObject v = copy(m);
        JSONObject from = user(m.optString("from_user_id"));
        JSONObject sender = new JSONObject().put("user_id", m.optString("from_user_id")).put("nickname", displayName(from))
                .put("icon", from == null ? "" : from.optString("icon"));
        v.put("msgUser", sender).put("msg_user", sender).put("msg_id", m.optString("id"));
        v.put("icon", sender.optString("icon")).put("username", displayName(from));
        return v;
    }
}
