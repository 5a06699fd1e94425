/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: experts (yyjd_exp): lists,
 * detail, follow, application, profile, the expert's questions, income, withdrawal and invites,
 * and the ExpertModel view the other handlers reuse.
 */
package com.ixvira.hades;

import com.google.gson.JsonObject;
import com.ixvira.hades.HadesServer.ApiError;
import com.ixvira.hades.HadesServer.Req;
import com.ixvira.hades.State.Answer;
import com.ixvira.hades.State.Expert;
import com.ixvira.hades.State.Field;
import com.ixvira.hades.State.Income;
import com.ixvira.hades.State.Question;
import com.ixvira.hades.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixvira.hades.HadesServer.map;
import static com.ixvira.hades.HadesServer.page;

class ExpertHandlers {

    static void register(HadesServer s) {
        State st = s.state();
        s.route("GET", "yyjd_exp", r -> {
            String words = r.param("words") == null ? "" : r.param("words").trim().toLowerCase();
            List<Expert> list = new ArrayList<>();
            for (Expert e : st.experts) {
                if (e.status == 1 && QuestionHandlers.matches(words, e.name, e.title, e.intro, String.join(" ", fieldNames(st, e)))) list.add(e);
            }
            if (r.intParam("orderType", 0) == 0) {
                list.sort(Comparator.comparingInt((Expert e) -> e.fans).thenComparingInt(e -> answerCount(st, e)).reversed());
            } else {
                list.sort(Comparator.comparingLong((Expert e) -> e.createdAt).reversed());
            }
            return views(st, r, list);
        });
        s.route("GET", "yyjd_exp/info", r -> {
            Expert e = st.expertOfUser(r.me().id);
            return e == null ? null : view(st, r, e);
        });
        s.route("GET", "yyjd_exp/(\\d+)", r -> view(st, r, publicExpert(st, r, (int) r.id(1))));
        s.route("GET", "yyjd_exp/(\\d+)/answers", r -> {
            Expert e = publicExpert(st, r, (int) r.id(1));
            List<Question> list = new ArrayList<>();
            for (Answer a : st.answers) {
                if (a.expertUserId == e.userId && a.status == 1 && (a.showCenter || r.meId() == e.userId)) list.add(st.question(a.questionId));
            }
            QuestionHandlers.newestFirst(list);
            return QuestionHandlers.rows(st, r, list);
        });
        s.route("POST", "yyjd_exp/(\\d+)/follow", r -> {
            User me = r.me();
            Expert e = st.expert(r.id(1));
            if (e == null && r.id(1) < Integer.MAX_VALUE) e = st.approved((int) r.id(1));
            if (e == null || e.status != 1) throw new ApiError("行家不存在");
            if (e.userId == me.id) throw new ApiError("不能关注自己");
            if (e.followers.remove(me.id)) e.fans = Math.max(0, e.fans - 1);
            else if (e.followers.add(me.id)) e.fans++;
            return e.followers.contains(me.id) ? "1" : "0";
        });
        s.route("POST", "yyjd_exp/apply", r -> apply(st, r));
        s.route("POST", "yyjd_exp/update", r -> {
            Expert e = mine(st, r, false);
            String title = r.param("title"), intro = r.param("intro"), img = r.param("imgUrl");
            if (title != null) e.title = title.trim();
            if (intro != null) e.intro = intro.trim();
            if (img != null && !img.trim().isEmpty()) e.imgUrl = HadesServer.ref(img);
            return null;
        });
        s.route("POST", "yyjd_exp/update/field", r -> {
            Expert e = mine(st, r, false);
            e.fields = fieldIds(st, r.param("fields"));
            return null;
        });
        s.route("POST", "yyjd_exp/update/([^/]+)", r -> {
            Expert e = mine(st, r, false);
            String name = r.p(1), v = r.param(name);
            if (v == null) throw new ApiError("参数错误");
            switch (name) {
                case "title":
                    if (v.trim().isEmpty()) throw new ApiError("头衔不能为空");
                    e.title = v.trim();
                    break;
                case "intro":
                    e.intro = v.trim();
                    break;
                case "fee":
                    int fee = r.intParam("fee", -1);
                    if (fee < 0 || fee > 100000) throw new ApiError("价格无效");
                    e.price = fee;
                    break;
                case "imgUrl":
                    e.imgUrl = HadesServer.ref(v);
                    break;
                default:
                    throw new ApiError("不支持修改该项");
            }
            return null;
        });
        s.route("GET", "yyjd_exp/answers", r -> {
            Expert e = mine(st, r, true);
            int type = r.intParam("type", 0);
            List<Object> out = new ArrayList<>();
            if (type == 0) {
                List<Question> list = newQuestions(st, e.userId);
                Map<String, Object> p = page(list, r.page());
                for (Object q : (List<?>) p.get("result")) out.add(QuestionHandlers.row(st, r, (Question) q, 0));
                p.put("result", out);
                return p;
            }
            List<Object[]> list = new ArrayList<>();
            for (Answer a : st.answers) {
                Question q = st.question(a.questionId);
                boolean expired = q.status == 2 || q.status == 3;
                if (a.expertUserId == e.userId && expired == (type == 2)) list.add(new Object[]{q, a.status, a.createdAt});
            }
            if (type == 2) {
                for (Question q : st.questions) {
                    if (q.type == 1 && q.targetUser == e.userId && q.status == 2) list.add(new Object[]{q, 0, q.createdAt});
                }
            }
            list.sort(Comparator.comparingLong((Object[] o) -> (Long) o[2]).reversed());
            Map<String, Object> p = page(list, r.page());
            for (Object o : (List<?>) p.get("result")) {
                Object[] x = (Object[]) o;
                out.add(QuestionHandlers.row(st, r, (Question) x[0], (Integer) x[1]));
            }
            p.put("result", out);
            return p;
        });
        s.route("GET", "yyjd_exp/income", r -> {
            User me = r.me();
            int today = 0, total = 0, available = 0;
            String day = State.day(System.currentTimeMillis());
            for (Income i : st.income) {
                if (i.userId != me.id) continue;
                available += i.amount;
                if (i.amount > 0) total += i.amount;
                if (i.amount > 0 && State.day(i.createdAt).equals(day)) today += i.amount;
            }
            return map("todayAmount", today, "totalAmount", total, "availableAmount", available,
                    "askCount", newQuestions(st, me.id).size());
        });
        s.route("GET", "yyjd_exp/incomeList", r -> {
            User me = r.me();
            List<Income> list = new ArrayList<>();
            for (Income x : st.income) if (x.userId == me.id) list.add(x);
            list.sort(Comparator.comparingLong((Income x) -> x.createdAt).reversed());
            Map<String, Object> p = page(list, r.page());
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) p.get("result")) {
                Income x = (Income) o;
                out.add(map("type", x.type, "createTime", State.time(x.createdAt), "amount", x.amount));
            }
            p.put("result", out);
            return p;
        });
        s.route("POST", "yyjd_exp/takeCash", r -> {
            int uid = mine(st, r, true).userId;
            int available = 0;
            for (Income i : st.income) if (i.userId == uid) available += i.amount;
            if (available < 1000) throw new ApiError("可提现金额不足10元");
            st.addIncome(uid, 3, -available);
            st.message(uid, 11, null, "你的提现申请###" + QuestionHandlers.yuan(available) + "元###已提交，将在1-3个工作日内到账");
            return null;
        });
        s.route("GET", "yyjd_exp/invite", r -> {
            Expert e = mine(st, r, true);
            int amount = 0;
            for (Income i : st.income) if (i.userId == e.userId && i.type == 1) amount += i.amount;
            if (e.inviteCode == null) e.inviteCode = "JD" + e.userId;
            return map("amount", amount, "num", invitees(st, e.userId).size(), "inviteCode", e.inviteCode);
        });
        s.route("GET", "yyjd_exp/invite_peoples", r -> {
            List<User> list = invitees(st, mine(st, r, true).userId);
            Map<String, Object> p = page(list, r.page());
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) p.get("result")) {
                User u = (User) o;
                Expert e = st.expertOfUser(u.id);
                out.add(e != null ? view(st, r, e) : map("id", 0, "userId", u.id, "status", 0, "name", u.nick, "nick", u.nick,
                        "avatar", r.abs(u.avatar), "fans", 0, "answerCount", 0, "verified", false, "followed", false,
                        "fields", new ArrayList<>(), "fieldList", new ArrayList<>()));
            }
            p.put("result", out);
            return p;
        });
        s.route("GET", "share/exp/(\\d+)", r -> {
            Expert e = publicExpert(st, r, (int) r.id(1));
            return QuestionHandlers.sharePage(e.name + " · " + e.title, e.intro);
        });
    }

    /** An ExpertModel; phone only for the expert himself. */
    static Map<String, Object> view(State st, Req r, Expert e) {
        User u = st.user(e.userId);
        List<Object> fieldList = new ArrayList<>();
        for (int id : e.fields) {
            Field f = st.field(id);
            if (f != null) fieldList.add(map("id", f.id, "name", f.name, "pid", f.pid));
        }
        return map("id", e.id, "userId", e.userId, "status", e.status, "name", e.name, "nick", u == null ? e.name : u.nick,
                "avatar", u == null ? null : r.abs(u.avatar), "imgUrl", r.abs(e.imgUrl), "title", e.title, "intro", e.intro,
                "phone", r.meId() == e.userId ? e.phone : null, "createTime", State.time(e.createdAt),
                "shareUrl", r.base + "share/exp/" + e.userId, "fans", e.fans, "answerCount", answerCount(st, e),
                "price", e.price, "verified", e.verified, "followed", e.followers.contains(r.meId()),
                "fields", fieldNames(st, e), "fieldList", fieldList);
    }

    private static Map<String, Object> views(State st, Req r, List<Expert> list) {
        Map<String, Object> p = page(list, r.page());
        List<Object> out = new ArrayList<>();
        for (Object e : (List<?>) p.get("result")) out.add(view(st, r, (Expert) e));
        p.put("result", out);
        return p;
    }

    static int answerCount(State st, Expert e) {
        int n = 0;
        for (Answer a : st.answers) if (a.expertUserId == e.userId && a.status >= 0) n++;
        return n;
    }

    static List<String> fieldNames(State st, Expert e) {
        List<String> out = new ArrayList<>();
        for (int id : e.fields) {
            Field f = st.field(id);
            if (f != null) out.add(f.name);
        }
        return out;
    }

    /** Questions aimed at this expert that wait for his answer. */
    static List<Question> newQuestions(State st, int userId) {
        List<Question> list = new ArrayList<>();
        for (Question q : st.questions) {
            if (q.type == 1 && q.targetUser == userId && q.status == 0 && st.current(q) == null) list.add(q);
        }
        QuestionHandlers.newestFirst(list);
        return list;
    }

    private static List<User> invitees(State st, int userId) {
        List<User> list = new ArrayList<>();
        for (User u : st.users) if (u.invitedBy == userId) list.add(u);
        return list;
    }

    /** An approved expert by user id; his own record in any state for himself. */
    private static Expert publicExpert(State st, Req r, int userId) {
        Expert e = st.expertOfUser(userId);
        if (e == null || (e.status != 1 && userId != r.meId())) throw new ApiError("行家不存在");
        return e;
    }

    /** The viewer's expert record; approved only when asked. */
    private static Expert mine(State st, Req r, boolean approved) {
        Expert e = st.expertOfUser(r.me().id);
        if (e == null || (approved && e.status != 1)) throw new ApiError("你还不是行家");
        return e;
    }

    private static List<Integer> fieldIds(State st, String s) {
        List<Integer> ids = new ArrayList<>();
        for (String part : s == null ? new String[0] : s.split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (st.field(id) != null && !ids.contains(id)) ids.add(id);
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        if (ids.isEmpty()) throw new ApiError("请选择领域");
        return ids;
    }

    /** POST yyjd_exp/apply with an ExpertRequestModel body; answers the ExpertModel. */
    private static Object apply(State st, Req r) {
        User me = r.me();
        JsonObject b = r.json();
        String name = str(b, "name"), title = str(b, "title"), intro = str(b, "intro"), phone = str(b, "phone");
        List<Integer> fields = fieldIds(st, str(b, "fieldStr"));
        if (name.length() < 2) throw new ApiError("请填写真实姓名");
        if (title.isEmpty()) throw new ApiError("请填写头衔");
        if (intro.isEmpty()) throw new ApiError("请填写简介");
        if (!phone.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
        if (!phone.equals(me.phone)) {
            if (!str(b, "vCode").equals(st.vCodes.get(phone))) throw new ApiError("验证码错误");
            st.vCodes.remove(phone);
        }
        Expert e = st.expertOfUser(me.id);
        if (e != null && e.status == 1) throw new ApiError("你已经是行家了");
        if (e == null) {
            e = new Expert();
            e.id = st.newId();
            e.userId = me.id;
            e.price = 100;
            e.inviteCode = "JD" + me.id;
            st.experts.add(e);
        }
        e.status = 0;
        e.name = name;
        e.title = title;
        e.intro = intro;
        e.phone = phone;
        e.fields = fields;
        e.createdAt = System.currentTimeMillis();
        if (me.phone == null || me.phone.isEmpty()) me.phone = phone;
        return view(st, r, e);
    }

    private static String str(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString().trim() : "";
    }
}
