// Stand-in for the app's backend, wallet and project area (first version): the wallet log, bank
// cards and banks, withdrawals, the WeChat payment (it answers unpaid), and the projects users
// release, with their categories and the owner's answer to a tutor's claim.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.*;

class WalletProjectRoutes {

    static void register() {
        route("v1/my/wallet", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            return pageTop(newestFirst(where("wallet_log", "user_id", u.optString("id"))), q)
                    .put("amountTotal", u.optDouble("money", 0));
        });

        route("v1/bank/list", q -> pageTop(table("banks"), q));

        route("v1/user/bank", q -> {
            JSONObject card = first("bankcards", "user_id", q.get("user_id"));
            if (card == null || !q.has("user_id")) {
                return fail("您还没有绑定银行卡");
            }
            return top(cardView(card));
        });

        route("v1/user/addbank", q -> {
            if (user(q.get("user_id")) == null) {
                return fail("请先登录");
            }
            if (missing(q, "name", "branch_bank", "card_no") != null) {
                return fail("请填写持卡人、开户支行和卡号");
            }
            if (byId("banks", q.get("bank_id")) == null) {
                return fail("请选择银行");
            }
            String cardNo = q.get("card_no").replaceAll("[\\s+]", "");
            if (!cardNo.matches("\\d{12,19}")) {
                return fail("请输入正确的银行卡号");
            }
            JSONObject card = first("bankcards", "user_id", q.get("user_id"));
            if (card == null) {
                card = insert("bankcards", new JSONObject().put("user_id", q.get("user_id")));
            }
            update(card, q, "name", "bank_id", "branch_bank");
            card.put("card_no", cardNo);
            return top(cardView(card));
        });

        route("v1/user/withdrawcash", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            JSONObject card = first("bankcards", "user_id", u.optString("id"));
            if (card == null) {
                return fail("您还没有绑定银行卡");
            }
            double amount = toDouble(q.get("amount"), 0);
            if (amount <= 0) {
                return fail("请输入提现金额");
            }
            if (amount > u.optDouble("money", 0)) {
                return fail("余额不足");
            }
            u.put("money", Math.round((u.optDouble("money", 0) - amount) * 100) / 100.0);
            JSONObject view = cardView(card);
            insert("withdrawals", new JSONObject().put("user_id", u.optString("id")).put("amount", amount)
                    .put("bank_name", view.optString("bank_name")).put("card_no", view.optString("card_no")).put("status", "0"));
            insert("wallet_log", new JSONObject().put("user_id", u.optString("id")).put("type", "2")
                    .put("msg", "提现到" + view.optString("bank_name")).put("amount", "-" + amount).put("status", "0"));
            return ok();
        });

        // A prepay order for a recharge: stored unpaid; the WeChat stand-in never pays it.
        route("v1/pay/weixin", q -> {
            if (user(q.get("user_id")) == null || missing(q, "total_fee") != null) {
                return fail("请输入充值金额");
            }
            JSONObject order = insert("payorders", fromReq(q, "user_id", "total_fee").put("paid", "0"));
            return ok().put("prepayid", "wx" + order.optString("id")).put("noncestr", randomCode())
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        });

        route("v1/project/category", q -> {
            JSONObject categories = new JSONObject();
            for (JSONObject c : table("project_categories")) {
                categories.put(c.optString("id"), copy(c));
            }
            return top(categories);
        });

        route("v1/project/list", q -> {
            List<JSONObject> rows = search(where("v1projects", "field", q.get("category_id")), q.get("keyword"),
                    "title", "description");
            if (q.get("sort").equals("1")) {
                rows = newestFirst(rows);
            } else if (q.get("sort").equals("2")) {
                rows = new ArrayList<>(rows);
                Collections.sort(rows, (a, b) -> count("v1marks", "type", "1", "obj_id", b.optString("id"))
                        - count("v1marks", "type", "1", "obj_id", a.optString("id")));
            }
            return pageTop(rows, q, WalletProjectRoutes::projectView);
        });

        route("v1/project/detail", q -> {
            JSONObject row = byId("v1projects", q.get("id"));
            return row == null ? fail("项目不存在") : top(detailView(row));
        });

        route("v1/project/create", q -> {
            if (user(q.get("owner_id")) == null) {
                return fail("请先登录");
            }
            if (missing(q, "title", "description") != null) {
                return fail("请填写项目名称和简介");
            }
            if (byId("project_categories", q.get("field")) == null) {
                return fail("请选择项目领域");
            }
            JSONObject row = fromReq(q, "owner_id", "title", "thumbUrl", "budget", "field", "description", "member",
                    "background", "plan", "master_name", "idcard", "telphone", "college", "major", "education", "graduationtime");
            insert("v1projects", row.put("isapplyed", "0").put("tutor_id", ""));
            return top(projectView(row));
        });

        route("v1/project/verified", q -> answerClaim(q, true));
        route("v1/project/reject", q -> answerClaim(q, false));

        route("v1/my/project", q -> {
            List<JSONObject> rows = q.has("user_id") ? newestFirst(where("v1projects", "owner_id", q.get("user_id")))
                    : new ArrayList<JSONObject>();
            return pageTop(rows, q, WalletProjectRoutes::projectView);
        });
    }

    /** The owner agrees to (or refuses) the tutor's claim on the project that a "project"
     * message brought. */
    private static JSONObject answerClaim(Req q, boolean agree) throws JSONException {
        JSONObject project = byId("v1projects", q.get("project_id"));
        if (project == null) {
            return fail("项目不存在");
        }
        if (!project.optString("owner_id").equals(q.get("user_id"))) {
            return fail("只有项目发布者可以处理申领");
        }
        JSONObject claim = null;
        for (JSONObject m : where("messages", "type", "project", "project_id", project.optString("id"), "user_id", q.get("user_id"))) {
            if (m.optString("answer").isEmpty()) {
                claim = m;
            }
        }
        if (claim == null) {
            return fail("没有待处理的申领");
        }
        claim.put("answer", agree ? "1" : "2");
        project.put("isapplyed", agree ? "1" : "0").put("tutor_id", agree ? claim.optString("from_user_id") : "");
        message(claim.optString("from_user_id"), "1", "您对项目《" + project.optString("title")
                + (agree ? "》的申领已通过" : "》的申领被拒绝"), null);
        return ok();
    }

    private static JSONObject cardView(JSONObject card) throws JSONException {
        JSONObject v = copy(card);
        JSONObject bank = byId("banks", card.optString("bank_id"));
        return v.put("bank_name", bank == null ? "" : bank.optString("name"));
    }

    /** A project as lists show it: owner as author, description as brief, field name. */
    static JSONObject projectView(JSONObject row) throws JSONException {
        JSONObject v = copy(row);
        JSONObject owner = user(row.optString("owner_id"));
        JSONObject field = byId("project_categories", row.optString("field"));
        v.put("author", displayName(owner)).put("brief", row.optString("description"))
                .put("content", row.optString("description")).put("field_id", row.optString("field"))
                .put("field", field == null ? "" : field.optString("name"));
        return v;
    }

    /** A project with its owner (user), chief, tutor and date, as the detail screen reads it. */
    static JSONObject detailView(JSONObject row) throws JSONException {
        JSONObject v = projectView(row);
        JSONObject owner = user(row.optString("owner_id"));
        v.put("date", row.optString("create_at").length() >= 10 ? row.optString("create_at").substring(0, 10) : "");
        v.put("user", new JSONObject().put("user_id", row.optString("owner_id")).put("realname", displayName(owner))
                .put("sex", owner == null ? "" : owner.optString("sex")).put("icon", owner == null ? "" : owner.optString("icon"))
                .put("college", owner == null ? "" : collegeName(owner.optString("college_id"))));
        v.put("chief", new JSONObject().put("master_name", row.optString("master_name")).put("telphone", row.optString("telphone"))
                .put("college", row.optString("college")).put("major", row.optString("major"))
                .put("education", row.optString("education")).put("graduationtime", row.optString("graduationtime"))
                .put("idcard", row.optString("idcard")));
        JSONObject tutor = user(row.optString("tutor_id"));
        if (tutor != null) {
            v.put("tutor", new JSONObject().put("user_id", tutor.optString("id")).put("realname", tutor.optString("realname"))
                    .put("job", tutor.optString("job")).put("icon", tutor.optString("icon")));
        }
        return v;
    }
}
