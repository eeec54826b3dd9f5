// Stand-in for the app's backend, information area (first version): home columns and focus
// pictures, campus recruitment, associations, entrepreneurship news, contests and forums (with
// their sign-ups) and tutors.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import static backend.BackendServer.*;

class InfoRoutes {

    static void register() {
        route("v1/columns/index", q -> pageTop(table("columns"), q));
        route("v1/focus/index", q -> pageTop(where("focus", "type", q.get("type")), q));

        route("v1/recruitment/columns", q -> pageTop(table("recruitment_columns"), q));

        route("v1/recruitment/list", q -> {
            List<JSONObject> rows = where("recruitment", "type", q.get("type"), "company_id", q.get("company_id"),
                    "nature", q.get("nature"));
            for (String key : new String[]{"sex", "education", "salary"}) {
                String wanted = q.get(key);
                if (!wanted.isEmpty() && !wanted.equals("0")) {
                    rows = filter(rows, row -> wanted.equals(row.optString(key + "_id")));
                }
            }
            rows = search(rows, q.get("keyword"), "title", "company_name", "description");
            return pageTop(rows, q);
        });

        route("v1/recruitment/detail", q -> {
            JSONObject row = byId("recruitment", q.get("id"));
            return row == null ? fail("职位不存在") : top(row);
        });

        for (String kind : new String[]{"hot", "star", "nexeon"}) {
            route("v1/association/" + kind, q -> pageTop(where("associations", "kind", kind), q));
        }

        route("v1/news/list", q -> pageTop(table("news"), q));
        route("v1/competition/list", q -> pageTop(table("contests"), q));
        route("v1/forum/list", q -> pageTop(table("forums"), q, row -> forumView(row, q.get("user_id"))));

        route("v1/forum/detail", q -> {
            JSONObject row = byId("forums", q.get("id"));
            return row == null ? fail("论坛不存在") : top(forumView(row, q.get("user_id")));
        });

        route("v1/forum/apply", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (byId("forums", q.get("forum_id")) == null) {
                return fail("论坛不存在");
            }
            if (missing(q, "name") != null) {
                return fail("请填写姓名");
            }
            if (first("forum_applies", "forum_id", q.get("forum_id"), "user_id", q.get("user_id")) != null) {
                return fail("您已报名");
            }
            insert("forum_applies", fromReq(q, "forum_id", "user_id", "name", "college", "major"));
            return ok();
        });

        route("v1/tutor/list", q -> pageTop(search(table("tutors"), q.get("keyword"), "realname", "username", "job",
                "company", "begoodat"), q));

        route("v1/tutor/detail", q -> {
            JSONObject row = byId("tutors", q.get("id"));
            return row == null ? fail("导师不存在") : top(row);
        });
    }

    /** A forum with its sign-up count and whether the user signed up ("1") or not ("0"). */
    private static JSONObject forumView(JSONObject row, String userId) throws JSONException {
        JSONObject v = copy(row);
        String id = row.optString("id");
        boolean registered = !userId.isEmpty() && first("forum_applies", "forum_id", id, "user_id", userId) != null;
        return v.put("applicants", count("forum_applies", "forum_id", id)).put("isregistered", registered ? "1" : "0");
    }
}
