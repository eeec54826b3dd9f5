// Stand-in for the app's backend, market area (first version): the flea market (categories,
// items users sell, their photos), the points mall, exchanges, the points log and the profile
// looked up by mobile.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.*;

class MarketRoutes {

    static void register() {
        route("v1/fleamarket/category", q -> {
            JSONObject categories = new JSONObject();
            for (JSONObject c : table("fleamarket_categories")) {
                categories.put(c.optString("id"), copy(c));
            }
            return top(categories);
        });

        route("v1/fleamarket/list", q -> {
            List<JSONObject> rows = search(newestFirst(where("fleamarket", "cat_id", q.get("cat_id"))), q.get("keyword"),
                    "title", "description");
            if (q.get("sort").equals("1") || q.get("sort").equals("2")) {
                rows = new ArrayList<>(rows);
                if (q.get("sort").equals("1")) {
                    Collections.sort(rows, (a, b) -> b.optInt("clicks") - a.optInt("clicks"));
                } else {
                    Collections.sort(rows, (a, b) -> Double.compare(toDouble(a.optString("sale_price"), 0),
                            toDouble(b.optString("sale_price"), 0)));
                }
            }
            return pageTop(rows, q, MarketRoutes::itemView);
        });

        route("v1/fleamarket/detail", q -> {
            JSONObject row = byId("fleamarket", q.get("id"));
            if (row == null) {
                return fail("商品不存在");
            }
            row.put("clicks", row.optInt("clicks") + 1);
            return top(itemView(row));
        });

        route("v1/fleamarket/imageupload", q -> {
            if (q.files.isEmpty()) {
                return fail("请选择图片");
            }
            return ok(new JSONArray(q.files));
        });

        route("v1/fleamarket/create", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (missing(q, "title", "sale_price") != null) {
                return fail("请填写标题和价格");
            }
            if (byId("fleamarket_categories", q.get("cat_id")) == null) {
                return fail("请选择分类");
            }
            JSONObject row = fromReq(q, "user_id", "title", "images", "cat_id", "sale_price", "origin_price", "college_id",
                    "telphone", "description");
            insert("fleamarket", row.put("clicks", 0));
            return ok(itemView(row));
        });

        route("v1/my/fleamarket", q -> {
            List<JSONObject> rows = q.has("user_id") ? newestFirst(where("fleamarket", "user_id", q.get("user_id")))
                    : new ArrayList<JSONObject>();
            return pageTop(rows, q, MarketRoutes::itemView);
        });

        route("v1/mall/index", q -> pageTop(table("mall"), q));

        route("v1/exchange/add", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject good = byId("mall", q.get("good_id"));
            if (good == null) {
                return fail("礼品不存在");
            }
            int number = q.has("number") ? q.num("number", 0) : 1;
            if (number < 1) {
                return fail("请输入兑换数量");
            }
            if (good.optInt("leftnum") < number) {
                return fail("礼品库存不足");
            }
            int cost = good.optInt("points") * number;
            if (u.optInt("points") < cost) {
                return fail("积分不足");
            }
            u.put("points", u.optInt("points") - cost);
            good.put("leftnum", good.optInt("leftnum") - number);
            insert("exchanges", new JSONObject().put("user_id", u.optString("id")).put("good_id", good.optString("id"))
                    .put("title", good.optString("title")).put("number", number).put("points", cost));
            insert("points_log", new JSONObject().put("user_id", u.optString("id")).put("type", "2")
                    .put("msg", "兑换" + good.optString("title") + " x" + number).put("number", "-" + cost));
            return ok();
        });

        route("v1/my/integral", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject reply = pageTop(newestFirst(where("points_log", "user_id", u.optString("id"))), q);
            int exchanged = 0;
            for (JSONObject e : where("exchanges", "user_id", u.optString("id"))) {
                exchanged += e.optInt("number");
            }
            return reply.put("exchange", String.valueOf(exchanged)).put("integralLeft", String.valueOf(u.optInt("points")));
        });

        route("v1/user/getuserinfobymobile", q -> {
            JSONObject u = userByMobile(q.get("mobile"));
            return u == null ? fail("用户不存在") : top(userView(u));
        });
    }

    /** An item with its photos as a list (images, first one as thumbUrl) and its seller. */
    static JSONObject itemView(JSONObject row) throws JSONException {
        JSONObject v = copy(row);
        JSONArray images = new JSONArray();
        for (String url : row.optString("images").split(";")) {
            if (!url.trim().isEmpty()) {
                images.put(url.trim());
            }
        }
        JSONObject seller = user(row.optString("user_id"));
        String college = collegeName(row.optString("college_id").isEmpty() && seller != null
                ? seller.optString("college_id") : row.optString("college_id"));
        v.put("images", images).put("thumbUrl", images.length() > 0 ? images.optString(0) : "");
        v.put("username", displayName(seller)).put("icon", seller == null ? "" : seller.optString("icon"))
                .put("sex", seller == null ? "" : seller.optString("sex")).put("college", college).put("college_name", college);
        v.put("mobile", row.optString("telphone").isEmpty() && seller != null ? seller.optString("telphone") : row.optString("telphone"));
        JSONObject category = byId("fleamarket_categories", row.optString("cat_id"));
        return v.put("cat_name", category == null ? "" : category.optString("name"));
    }
}
