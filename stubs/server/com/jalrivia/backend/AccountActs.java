/* Stand-in for the app's backend, which can't be had: session and account acts. */
package com.jalrivia.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiConsumer;

/** person/login, register, server_info, loginx, logout and the user/* account acts. */
final class AccountActs implements Acts {

    @Override
    public void register(Map<String, Act> t) {
        t.put("person/login", Act.error(this::login));
        t.put("person/register", Act.error(this::registerAccount));
        t.put("person/server_info", Act.error(c -> c.put("server_info", c.serverInfo())));
        t.put("person/loginx", Act.error(this::loginx));
        t.put("person/logout", Act.error(c -> c.session.logout()));
        t.put("user/getcode", Act.error(this::getcode));
        t.put("user/resetLoginPwd", Act.error(this::resetLoginPwd));
        t.put("user/mycenter", Act.error(this::mycenter));
        t.put("user/sethead", Act.error(this::sethead));
        t.put("user/personauth", Act.error(this::personauth));
        t.put("user/personauthquery", Act.error(this::personauthquery));
        t.put("user/readpersonauth", Act.error(this::readpersonauth));
        t.put("user/myproposal", Act.error(this::myproposal));
    }

    private static JsonObject userInfo(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("account_id", a.id);
        u.addProperty("phone", a.phone);
        u.addProperty("display_name", a.displayName());
        return u;
    }

    private static void loggedIn(Ctx c, Account a) {
        c.session.login(a.id);
        c.put("user_info", userInfo(a));
        c.put("server_info", c.serverInfo());
    }

    private void login(Ctx c) {
        Account a = c.store.login(c.str("login_name"), c.str("login_passwd"));
        if (a == null) {
            c.fail("用户名或密码错误");
            return;
        }
        loggedIn(c, a);
    }

    private void registerAccount(Ctx c) {
        String phone = c.str("phone").trim();
        String pw = c.str("login_passwd");
        if (phone.isEmpty() || pw.isEmpty()) {
            c.fail("请填写手机号和密码");
            return;
        }
        if (!pw.equals(c.str("login_passwd_ack"))) {
            c.fail("两次输入的密码不一致");
            return;
        }
        if (c.store.byPhone(phone) != null) {
            c.fail("该手机号已注册");
            return;
        }
        if (!c.store.useCode(phone, "register", c.str("code"))) {
            c.fail("验证码错误或已过期");
            return;
        }
        Account a = c.store.register(phone, pw, c.str("display_name"));
        if (a == null) {
            c.fail("该手机号已注册");
            return;
        }
        loggedIn(c, a);
    }

    private void loginx(Ctx c) {
        Account a = c.store.account(c.session.accountId());
        c.put("state", a == null ? "guest" : "user");
        if (a != null) {
            c.put("user_info", userInfo(a));
        }
        c.put("server_info", c.serverInfo());
    }

    private void getcode(Ctx c) {
        String phone = c.str("login_name").trim();
        if (phone.isEmpty()) {
            c.fail("请输入手机号");
            return;
        }
        String xtype = c.str("xtype");
        String code = c.store.newCode(phone, xtype);
        c.log("code for " + phone + " (" + xtype + "): " + code);
        c.put("info", "验证码发送成功");
    }

    private void resetLoginPwd(Ctx c) {
        String phone = c.str("phone").trim();
        String pw = c.str("login_passwd_new");
        if (phone.isEmpty() || pw.isEmpty()) {
            c.fail("请填写手机号和新密码");
            return;
        }
        // Compared only when sent.
        if (c.has("login_passwd_new_confirm") && !pw.equals(c.str("login_passwd_new_confirm"))) {
            c.fail("两次输入的密码不一致");
            return;
        }
        if (c.store.byPhone(phone) == null) {
            c.fail("该手机号未注册");
            return;
        }
        // The screens ask for the code with xtype "register" for a reset too.
        if (!c.store.useCode(phone, "register", c.str("code"))) {
            c.fail("验证码错误或已过期");
            return;
        }
        c.store.setPassword(phone, pw);
        c.put("info", "密码修改成功");
    }

    private void mycenter(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        c.put("auth", a.authed() ? "true" : "false");
        c.put("realname", a.authed() ? a.realname() : a.displayName());
        c.put("phone", a.phone);
        c.put("money", a.money());
        c.put("fid", a.headFid());
        c.put("person_id", a.id);
        c.put("shopname", "");
        c.put("waitpay", 0);
        c.put("waitsend", 0);
        c.put("waittake", 0);
        for (BiConsumer<Account, JsonObject> filler : c.store.mycenterFillers()) {
            filler.accept(a, c.reply);
        }
    }

    private void sethead(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String fid = c.str("fid").trim();
        if (fid.isEmpty()) {
            c.fail("请上传头像");
            return;
        }
        c.store.setHead(a.id, fid);
        c.put("info", "头像修改成功");
    }

    private void personauth(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        if (Account.AUTH_APPROVED.equals(a.authState())) {
            c.fail("已通过实名认证");
            return;
        }
        if (Account.AUTH_PENDING.equals(a.authState())) {
            c.fail("实名认证正在审核中");
            return;
        }
        String name = c.str("realname").trim();
        String number = c.str("number").trim();
        String pos = c.str("cardidpositive").trim();
        String rev = c.str("cardidreverse").trim();
        if (name.isEmpty() || number.isEmpty() || pos.isEmpty() || rev.isEmpty()) {
            c.fail("请填写完整的实名信息");
            return;
        }
        c.store.submitAuth(a.id, name, number, pos, rev);
        c.put("info", "提交成功，请等待审核");
    }

    private static JsonObject authInfo(Account a) {
        JsonObject info = new JsonObject();
        info.addProperty("name", a.realname());
        info.addProperty("cardnumber", a.idNumber());
        info.addProperty("cardidpositive", a.cardPositive());
        info.addProperty("cardidreverse", a.cardReverse());
        return info;
    }

    private void personauthquery(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        c.put("code", a.authState());
        if (!Account.AUTH_NONE.equals(a.authState())) {
            c.put("info", authInfo(a));
        }
    }

    private void readpersonauth(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        c.put("info", authInfo(a));
    }

    private void myproposal(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String text = c.str("proposal").trim();
        if (text.isEmpty()) {
            c.fail("请填写您的建议");
            return;
        }
        JsonObject p = new JsonObject();
        p.addProperty("account_id", a.id);
        p.addProperty("phone", a.phone);
        p.addProperty("proposal", text);
        p.addProperty("time", Store.now());
        c.store.insert("proposals", p);
        c.put("info", "提交成功，感谢您的建议");
    }
}
