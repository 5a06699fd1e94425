/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: users and "mine"
 * (yyjd_wx_auth login with the "sid" header, logout, device log, SMS code with its "secret" check,
 * phone binding, profile, yyjd_mine lists, coupons, feedback).
 */
package com.ixvira.hades;

import com.ixvira.hades.HadesServer.ApiError;
import com.ixvira.hades.HadesServer.Req;
import com.ixvira.hades.State.Advice;
import com.ixvira.hades.State.Answer;
import com.ixvira.hades.State.Coupon;
import com.ixvira.hades.State.Expert;
import com.ixvira.hades.State.Question;
import com.ixvira.hades.State.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static com.ixvira.hades.HadesServer.map;
import static com.ixvira.hades.HadesServer.page;

/**
 * Registers the user and profile routes, all working on the one shared State. Login takes the text
 * before the last dot of the auth code as the account, creates a user for an unknown account, and
 * returns a new random sid, mapped to that user id, in the "sid" header. A /vCode/ request must
 * carry a "secret" equal to a DES encryption of its own headers before a six-digit code is stored
 * for the phone. Bind then checks and removes that code, gives the caller the unclaimed questions
 * asked with that phone, adds a coupon on the first binding and returns the newest waiting or
 * answered question.
 */
class UserHandlers {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(HadesServer s) {
        State st = s.state();
        s.route("GET", "yyjd_wx_auth/([^/]+)", r -> {
            String code = r.p(1);
            int dot = code.lastIndexOf('.');
            if (dot <= 0 || dot == code.length() - 1) throw new ApiError("授权码无效");
            String account = code.substring(0, dot);
            User u = null;
            for (User x : st.users) if (account.equals(x.account)) u = x;
            boolean isNew = u == null;
            if (isNew) {
                u = new User();
                u.id = (int) st.newId();
                u.account = account;
                u.nick = account;
                u.avatar = st.defaultAvatar;
                u.createdAt = System.currentTimeMillis();
                st.users.add(u);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            st.sessions.put(sid, u.id);
            r.outHeaders.put("sid", sid);
            return userData(st, r, u, isNew);
        });
        s.route("POST", "(?:yyjd_user/)?logout/([^/]+)", r -> {
            st.sessions.remove(r.p(1));
            return null;
        });
        s.route("POST", "loginlog/save_log", r -> {
            User me = r.me();
            me.deviceToken = r.header("deviceToken");
            return null;
        });
        s.route("GET", "yyjd_user/get", r -> HadesServer.GSON.toJson(userData(st, r, r.me(), false)));
        s.route("GET", "yyjd_user/([^/]+)/vCode/([^/]+)", r -> {
            checkSecret(r);
            String phone = r.p(1);
            if (!phone.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.vCodes.put(phone, code);
            System.out.println("vCode for " + phone + ": " + code);
            return null;
        });
        s.route("POST", "yyjd_user/bind/([^/]+)", r -> bind(st, r));
        s.route("POST", "yyjd_user/update/avatar", r -> {
            User me = r.me();
            String avatar = r.param("avatar");
            if (avatar == null || avatar.trim().isEmpty()) throw new ApiError("请上传头像");
            me.avatar = HadesServer.ref(avatar);
            return r.abs(me.avatar);
        });
        s.route("POST", "yyjd_user/update/([^/]+)", r -> {
            User me = r.me();
            String col = r.p(1), v = r.param(col);
            if (v == null) throw new ApiError("参数错误");
            if (col.equals("nick")) {
                if (v.trim().isEmpty() || v.trim().length() > 20) throw new ApiError("昵称长度为1-20个字");
                me.nick = v.trim();
            } else if (col.equals("sex")) {
                int sex = r.intParam("sex", -1);
                if (sex != 0 && sex != 1) throw new ApiError("性别无效");
                me.sex = sex;
            } else {
                throw new ApiError("不支持修改该项");
            }
            return null;
        });
        s.route("GET", "yyjd_mine/question", r -> {
            List<Question> list = new ArrayList<>();
            for (Question q : st.questions) if (q.authorId == r.me().id) list.add(q);
            QuestionHandlers.newestFirst(list);
            return QuestionHandlers.rows(st, r, list);
        });
        s.route("GET", "yyjd_mine/listen", r -> {
            List<Answer> answers = new ArrayList<>();
            for (Answer a : st.answers) if (a.status >= 0 && a.unlocked.contains(r.me().id)) answers.add(a);
            answers.sort(Comparator.comparingLong((Answer a) -> a.createdAt).reversed());
            List<Question> list = new ArrayList<>();
            for (Answer a : answers) list.add(st.question(a.questionId));
            return QuestionHandlers.rows(st, r, list);
        });
        s.route("GET", "yyjd_mine/exp_foll", r -> {
            List<Expert> list = new ArrayList<>();
            for (Expert e : st.experts) if (e.status == 1 && e.followers.contains(r.me().id)) list.add(e);
            Map<String, Object> p = page(list, r.page());
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) p.get("result")) out.add(ExpertHandlers.view(st, r, (Expert) e));
            p.put("result", out);
            return p;
        });
        s.route("GET", "yyjd_mine/q_foll", r -> {
            int status = r.intParam("type", 0) == 0 ? 1 : 0;
            List<Question> list = new ArrayList<>();
            for (Question q : st.questions) if (q.status == status && q.followers.contains(r.me().id)) list.add(q);
            QuestionHandlers.newestFirst(list);
            return QuestionHandlers.rows(st, r, list);
        });
        s.route("GET", "yyjd_mine/coupon", r -> coupons(st, r.me(), false));
        s.route("GET", "yyjd_mine/coupon/valid", r -> coupons(st, r.me(), true));
        s.route("GET", "yyjd_mine/checkOp", r -> {
            User me = r.me();
            Question found = null;
            for (Question q : st.questions) {
                Answer a = st.current(q);
                if (q.authorId == me.id && q.status == 1 && q.type == 2 && a != null && a.op <= 0) found = q;
            }
            return found == null ? null : QuestionHandlers.detail(st, r, found);
        });
        s.route("POST", "feed_back/yyjd_advice", r -> {
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) throw new ApiError("请输入反馈内容");
            Advice a = new Advice();
            a.userId = r.meId();
            a.content = content;
            a.createdAt = System.currentTimeMillis();
            st.advices.add(a);
            return null;
        });
    }

    /** A UserData. */
    static Map<String, Object> userData(State st, Req r, User u, boolean newUser) {
        return map("id", u.id, "nick", u.nick, "avatar", r.abs(u.avatar), "sex", u.sex, "phone", u.phone,
                "expert", st.approved(u.id) != null, "newUser", newUser);
    }

    /**
     * The "secret" header of a /vCode/ request: Base64 of DES/ECB/PKCS5Padding, keyed by the
     * first 8 characters of "uuid", over this request's own headers.
     */
    private static void checkSecret(Req r) {
        String uuid = r.header("uuid"), secret = r.header("secret");
        if (uuid == null || uuid.length() < 8 || secret == null) throw new ApiError("请求签名错误");
        String plain = "device=" + r.header("device") + "&osType=" + r.header("osType") + "&osVersion=" + r.header("osVersion")
                + "&ts=" + r.header("ts") + "&uuid=" + uuid + "&versionName=" + r.header("versionName");
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            byte[] key = uuid.substring(0, 8).getBytes(StandardCharsets.UTF_8);
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            String expected = Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(secret.trim())) throw new ApiError("请求签名错误");
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError("请求签名错误");
        }
    }

    /** POST yyjd_user/bind/{phone}: answers a QuestionPopModel of this user, or null. */
    private static Object bind(State st, Req r) {
        User me = r.me();
        String phone = r.p(1), code = r.param("vCode");
        if (!phone.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
        if (code == null || !code.equals(st.vCodes.get(phone))) throw new ApiError("验证码错误");
        for (User u : st.users) if (u != me && phone.equals(u.phone)) throw new ApiError("该手机号已被绑定");
        st.vCodes.remove(phone);
        boolean first = me.phone == null || me.phone.isEmpty();
        me.phone = phone;
        for (Question q : st.questions) if (q.authorId == 0 && phone.equals(q.phone)) q.authorId = me.id;
        if (first) {
            Coupon c = new Coupon();
            c.id = st.newId();
            c.userId = me.id;
            c.name = "新人免费提问券";
            c.expiresAt = System.currentTimeMillis() + 7 * 86400000L;
            st.coupons.add(c);
            st.message(me.id, 13, c.id, "恭喜获得一张###新人免费提问券###，提问时可抵扣全部费用");
        }
        Question pop = null;
        for (Question q : st.questions) {
            if (q.authorId == me.id && (q.status == 0 || q.status == 1) && (pop == null || q.createdAt > pop.createdAt)) pop = q;
        }
        if (pop == null) return null;
        return map("id", pop.id, "status", pop.status, "answerCount", st.current(pop) == null ? 0 : 1,
                "channel", pop.channel, "queName", "《" + pop.title + "》");
    }

    private static List<Object> coupons(State st, User me, boolean validOnly) {
        long now = System.currentTimeMillis();
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : st.coupons) {
            boolean valid = c.status == 0 && c.expiresAt >= now;
            if (c.userId == me.id && (valid || !validOnly)) list.add(c);
        }
        list.sort(Comparator.comparingInt((Coupon c) -> c.status == 0 && c.expiresAt >= now ? 0 : 1)
                .thenComparingLong(c -> c.expiresAt));
        List<Object> out = new ArrayList<>();
        for (Coupon c : list) {
            out.add(map("id", c.id, "name", c.name, "expireTime", State.day(c.expiresAt), "expire", c.expiresAt < now, "status", c.status));
        }
        return out;
    }
}
