// Stand-in for the app's backend, account area: sign-in and sign-up, SMS codes (the stand-in for
// the SMS service prints each code), passwords, the mobile, the student profile and its avatar
// upload, colleges and areas, feedback, about-us and the update check.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static backend.BackendServer.*;

class AccountRoutes {

    /** Mobiles whose code passed student/validatecaptcha, allowed one student/setpasswd. */
    private static final java.util.Set<String> VALIDATED = new java.util.HashSet<>();

    static void register() {
        VALIDATED.clear();

        route("student/signin", q -> {
            if (missing(q, "telphone", "passwd") != null) {
                return fail("请输入手机号和密码");
            }
            JSONObject u = userByMobile(q.get("telphone"));
            if (u == null) {
                return fail("该手机号尚未注册");
            }
            if (!u.optString("passwd").equals(q.get("passwd"))) {
                return fail("密码错误");
            }
            return ok(userView(u));
        });

        route("student/sendsms", q -> {
            String tel = q.get("telphone");
            if (!tel.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            String code = randomCode();
            CODES.put(tel, code);
            System.out.println("[backend] SMS code for " + tel + ": " + code);
            return ok();
        });

        route("student/validatecaptcha", q -> {
            String tel = q.get("telphone");
            if (missing(q, "telphone", "captcha") != null) {
                return fail("请输入手机号和验证码");
            }
            if (!q.get("captcha").equals(CODES.get(tel))) {
                return fail("验证码错误");
            }
            VALIDATED.add(tel);
            return ok();
        });

        route("student/signup", q -> {
            if (missing(q, "telphone", "captcha", "passwd") != null) {
                return fail("请填写手机号、验证码和密码");
            }
            String tel = q.get("telphone");
            if (!q.get("captcha").equals(CODES.get(tel))) {
                return fail("验证码错误");
            }
            if (userByMobile(tel) != null) {
                return fail("该手机号已注册");
            }
            JSONObject u = new JSONObject().put("telphone", tel).put("passwd", q.get("passwd"))
                    .put("college_id", q.get("college_id")).put("role", "1").put("nickname", "")
                    .put("realname", "").put("sex", "").put("icon", "").put("grade", "").put("birth", "")
                    .put("points", 0).put("money", 0);
            insert("users", u);
            CODES.remove(tel);
            return ok(new JSONObject().put("user_id", u.optString("id")));
        });

        route("student/setpasswd", q -> {
            if (missing(q, "telphone", "passwd") != null) {
                return fail("请输入新密码");
            }
            JSONObject u = userByMobile(q.get("telphone"));
            if (u == null) {
                return fail("该手机号尚未注册");
            }
            if (!VALIDATED.remove(q.get("telphone"))) {
                return fail("请先验证手机号");
            }
            u.put("passwd", q.get("passwd"));
            return ok(new JSONObject().put("user_id", u.optString("id"))).put("user_id", u.optString("id"));
        });

        route("student/changepasswd", q -> {
            if (missing(q, "old_passwd", "new_passwd") != null) {
                return fail("请输入原密码和新密码");
            }
            JSONObject u = user(q.get("student_id"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (!u.optString("passwd").equals(q.get("old_passwd"))) {
                return fail("原密码错误");
            }
            u.put("passwd", q.get("new_passwd"));
            return ok();
        });

        route("user/bindtel", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("请先登录");
            }
            String tel = q.get("telphone");
            if (!tel.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            JSONObject other = userByMobile(tel);
            if (other != null && other != u) {
                return fail("该手机号已被绑定");
            }
            u.put("telphone", tel);
            return ok();
        });

        route("student/detail", q -> {
            JSONObject u = user(q.get("user_id"));
            return u == null ? fail("用户不存在") : ok(userView(u));
        });

        route("student/updateuserinfo", q -> {
            JSONObject u = user(q.get("user_id"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (q.has("college_id") && byId("colleges", q.get("college_id")) == null) {
                return fail("学校不存在");
            }
            update(u, q, "icon", "nickname", "sex", "birth", "grade", "college_id");
            return ok(userView(u));
        });

        route("student/upload", BackendServer::picReply);

        route("college/index", q -> {
            List<JSONObject> rows = where("colleges", "province_id", q.get("province_id"));
            return pageData(search(rows, q.get("name"), "name"), q);
        });

        route("area/index", q -> {
            String parent = q.has("parentid") ? q.get("parentid") : "0";
            List<JSONObject> rows = where("areas", "parentid", parent);
            return pageData(rows, q, area -> {
                JSONObject v = copy(area);
                JSONArray children = new JSONArray();
                for (JSONObject child : where("areas", "parentid", area.optString("id"))) {
                    children.put(copy(child));
                }
                return v.put("children", children);
            });
        });

        route("feedback/create", q -> {
            if (!q.has("content")) {
                return fail("请输入反馈内容");
            }
            insert("feedback", fromReq(q, "user_id", "contact", "content"));
            return ok();
        });

        route("aboutus/index", q -> ok(copy(seedObject("aboutus"))));

        route("system/checkforupdate", q -> {
            JSONObject v = copy(seedObject("version"));
            if (offeredVersion != null) {
                v.put("android_version", offeredVersion.doubleValue());
            }
            v.put("android_down_url", HOST + "/uploads/" + APK_NAME);
            return ok(v);
        });
    }
}
