/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: questions and answers
 * (yyjd_q, yyjd_answer, yyjd_field, yyjd_exp/answer/{id}/control, the share pages), and the
 * question/answer views the other handlers reuse (QuestionModel, QuestionDetailModel, AnswerModel).
 */
package com.ixvira.hades;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvira.hades.HadesServer.ApiError;
import com.ixvira.hades.HadesServer.Req;
import com.ixvira.hades.State.Answer;
import com.ixvira.hades.State.Coupon;
import com.ixvira.hades.State.Expert;
import com.ixvira.hades.State.Field;
import com.ixvira.hades.State.Order;
import com.ixvira.hades.State.Question;
import com.ixvira.hades.State.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixvira.hades.HadesServer.map;
import static com.ixvira.hades.HadesServer.page;

class QuestionHandlers {

    static void register(HadesServer s) {
        State st = s.state();
        s.route("GET", "yyjd_field", r -> {
            List<Object> out = new ArrayList<>();
            for (Field f : st.fields) out.add(map("id", f.id, "name", f.name, "pid", f.pid));
            return out;
        });
        s.route("GET", "yyjd_q/discount", r -> st.discount);
        s.route("GET", "yyjd_q", r -> {
            int type = r.intParam("type", 0);
            List<Question> list = new ArrayList<>();
            for (Question q : st.questions) {
                if (type == 0 ? q.status == 1 && st.current(q) != null : q.status == 0 && q.type == 2) list.add(q);
            }
            if (type == 0) list.sort(Comparator.comparingLong((Question q) -> st.current(q).createdAt).reversed());
            else newestFirst(list);
            return rows(st, r, list);
        });
        s.route("GET", "yyjd_q/query", r -> {
            String words = r.param("words") == null ? "" : r.param("words").trim().toLowerCase();
            List<Question> list = new ArrayList<>();
            for (Question q : st.questions) {
                if ((q.status == 0 || q.status == 1) && matches(words, q.title, fieldName(st, q.fieldId))) list.add(q);
            }
            newestFirst(list);
            return rows(st, r, list);
        });
        s.route("GET", "yyjd_q/(\\d+)", r -> detail(st, r, question(st, r.id(1))));
        s.route("POST", "yyjd_q/v2/create", r -> create(st, r));
        s.route("POST", "yyjd_q/(\\d+)/follow", r -> {
            User me = r.me();
            Question q = question(st, r.id(1));
            if (q.authorId == me.id) throw new ApiError("不能关注自己的问题");
            if (!q.followers.remove(me.id)) q.followers.add(me.id);
            return q.followers.contains(me.id) ? "1" : "0";
        });
        s.route("POST", "yyjd_q/(\\d+)/reopen", r -> {
            User me = r.me();
            Question q = question(st, r.id(1));
            if (q.authorId != me.id) throw new ApiError("只有提问者才能重新提问");
            if (q.status != 4 && q.status != 2) throw new ApiError("该问题无需重新提问");
            q.status = 0;
            q.createdAt = System.currentTimeMillis();
            if (q.type == 1) {
                st.message(q.targetUser, 5, q.id, st.nameOf(me.id) + "###重新向你提了一个问题###《" + q.title + "》");
            }
            return null;
        });
        s.route("POST", "yyjd_q/forget/(\\d+)", r -> {
            User me = r.me();
            Question q = question(st, r.id(1));
            if (q.type != 1 || q.targetUser != me.id) throw new ApiError("只能拒绝向你提的问题");
            if (q.status != 0 || st.current(q) != null) throw new ApiError("该问题已处理");
            q.status = -4;
            st.message(q.authorId, 20, q.id, "行家###" + st.nameOf(me.id) + "###拒绝回答了你的问题###《" + q.title + "》");
            return null;
        });
        s.route("POST", "yyjd_q/v2/answer/(\\d+)", r -> answer(st, r));
        s.route("GET", "yyjd_answer/(\\d+)/listen", r -> listen(st, r));
        s.route("POST", "yyjd_answer/(\\d+)/judge", r -> {
            User me = r.me();
            Answer a = answer(st, r.id(1));
            int level = r.intParam("level", 0);
            if (level != 1 && level != -1) throw new ApiError("评价无效");
            if (listenStatus(st, me, st.question(a.questionId), a) != 1) throw new ApiError("请先收听回答");
            if (a.judges.containsKey(me.id)) throw new ApiError("你已经评价过了");
            a.judges.put(me.id, level);
            if (level == 1) a.niceCount++;
            return null;
        });
        s.route("POST", "yyjd_answer/(\\d+)/opShare", r -> {
            User me = r.me();
            Answer a = answer(st, r.id(1));
            Question q = st.question(a.questionId);
            unlock(a, q, me.id);
            if (q.authorId == me.id && a.op <= 0) {
                a.op = 1;
                st.message(a.expertUserId, 18, q.id, "提问者###" + st.nameOf(me.id) + "###分享了你的回答###《" + q.title + "》");
            }
            return null;
        });
        s.route("POST", "yyjd_answer/v2/(\\d+)/choose", r -> {
            User me = r.me();
            Answer a = answer(st, r.id(1));
            Question q = st.question(a.questionId);
            if (q.authorId != me.id) throw new ApiError("只有提问者才能采纳");
            if (a.status != 0 || (q.status != 0 && q.status != 3)) throw new ApiError("该回答已处理");
            a.status = 1;
            q.status = 1;
            String expert = st.nameOf(a.expertUserId);
            st.message(a.expertUserId, 7, q.id, "你对问题###《" + q.title + "》###的回答已被###采纳");
            if (q.fee > 0) {
                st.addIncome(a.expertUserId, 0, q.fee);
                st.message(a.expertUserId, 8, q.id, "你回答的问题###《" + q.title + "》###获得收入###" + yuan(q.fee) + "元");
            }
            for (int f : q.followers) {
                st.message(f, 2, q.id, "行家" + expert + "###回答了你关注的问题###《" + q.title + "》");
            }
            Expert e = st.expertOfUser(a.expertUserId);
            for (int f : e == null ? new ArrayList<Integer>() : e.followers) {
                if (f != q.authorId) st.message(f, 4, q.id, "你关注的行家###" + expert + "###回答了###《" + q.title + "》");
            }
            return null;
        });
        s.route("POST", "yyjd_answer/(\\d+)/unChoose", r -> {
            User me = r.me();
            Answer a = answer(st, r.id(1));
            Question q = st.question(a.questionId);
            if (q.authorId != me.id) throw new ApiError("只有提问者才能操作");
            if (a.status != 0) throw new ApiError("该回答已处理");
            a.status = -1;
            q.status = 4;
            st.message(a.expertUserId, 16, q.id, "你对《" + q.title + "》的回答###未被采纳");
            return null;
        });
        s.route("POST", "yyjd_exp/answer/(\\d+)/control", r -> {
            User me = r.me();
            Answer a = answer(st, r.id(1));
            if (a.expertUserId != me.id) throw new ApiError("只能设置自己的回答");
            a.showCenter = Boolean.parseBoolean(r.param("show"));
            return null;
        });
        s.route("GET", "share/q/(\\d+)", r -> {
            Question q = question(st, r.id(1));
            return sharePage(q.title, "来自即答的问题，已有" + (st.current(q) == null ? 0 : st.current(q).listenCount) + "人听过");
        });
    }

    static HadesServer.Raw sharePage(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
        return new HadesServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static Question question(State st, long id) {
        Question q = st.question(id);
        if (q == null) throw new ApiError("问题不存在");
        return q;
    }

    static Answer answer(State st, long id) {
        Answer a = st.answer(id);
        if (a == null) throw new ApiError("回答不存在");
        return a;
    }

    static void newestFirst(List<Question> list) {
        list.sort(Comparator.comparingLong((Question q) -> q.createdAt).reversed());
    }

    static boolean matches(String words, String... texts) {
        if (words.isEmpty()) return true;
        for (String w : words.split("\\s+")) {
            for (String t : texts) if (t != null && t.toLowerCase().contains(w)) return true;
        }
        return false;
    }

    static String fieldName(State st, int fieldId) {
        Field f = st.field(fieldId);
        return f == null ? null : f.name;
    }

    private static int topField(State st, int fieldId) {
        Field f = st.field(fieldId);
        return f == null ? -1 : f.pid > 0 ? f.pid : f.id;
    }

    static Map<String, Object> rows(State st, Req r, List<Question> list) {
        Map<String, Object> p = page(list, r.page());
        List<Object> out = new ArrayList<>();
        for (Object q : (List<?>) p.get("result")) out.add(row(st, r, (Question) q, -2));
        p.put("result", out);
        return p;
    }

    /** What the viewer may do with an answer: 1 listen, else the answer's mode (0 pay, 2 free, 3 share). */
    static int listenStatus(State st, User viewer, Question q, Answer a) {
        if (viewer != null && (viewer.id == q.authorId || viewer.id == a.expertUserId || a.unlocked.contains(viewer.id))) return 1;
        return a.listenMode;
    }

    static void unlock(Answer a, Question q, int userId) {
        if (userId != q.authorId && userId != a.expertUserId && a.unlocked.add(userId)) a.listenCount++;
    }

    static int listenedBy(State st, int userId) {
        int n = 0;
        for (Answer a : st.answers) if (a.unlocked.contains(userId)) n++;
        return n;
    }

    static int askedBy(State st, int userId) {
        int n = 0;
        for (Question q : st.questions) if (q.authorId == userId) n++;
        return n;
    }

    /** A QuestionModel row; answerStatus -2 means "has a current answer" (1) or not (0). */
    static Map<String, Object> row(State st, Req r, Question q, int answerStatus) {
        Answer a = st.current(q);
        User author = st.user(q.authorId);
        boolean hide = q.anonymous || author == null;
        Expert e = a == null ? null : st.expertOfUser(a.expertUserId);
        return map("id", q.id, "title", q.title, "createTime", State.time(q.createdAt), "status", q.status,
                "answerStatus", answerStatus == -2 ? (a == null ? 0 : 1) : answerStatus,
                "listenStatus", a == null ? 0 : listenStatus(st, r.viewer, q, a),
                "authorId", q.authorId, "authorName", q.anonymous ? "匿名用户" : author == null ? "即答用户" : author.nick,
                "avatar", hide ? null : r.abs(author.avatar),
                "authorLstCount", listenedBy(st, q.authorId), "authorAskCount", askedBy(st, q.authorId),
                "fieldName", fieldName(st, q.fieldId), "price", q.price,
                "listenCount", a == null ? 0 : a.listenCount, "audioLen", a == null ? 0 : a.audioLen,
                "answerTime", a == null ? null : State.duration(a.createdAt - q.createdAt),
                "expert", e == null ? null : ExpertHandlers.view(st, r, e));
    }

    static Map<String, Object> answerView(State st, Req r, Question q, Answer a) {
        int ls = listenStatus(st, r.viewer, q, a);
        Integer level = r.viewer == null ? null : a.judges.get(r.viewer.id);
        Expert e = st.expertOfUser(a.expertUserId);
        return map("id", a.id, "status", a.status, "commentLevel", level == null ? 0 : level, "listenStatus", ls,
                "createTime", State.time(a.createdAt), "expert", e == null ? null : ExpertHandlers.view(st, r, e),
                "answerTime", State.duration(a.createdAt - q.createdAt), "listenCount", a.listenCount,
                "niceCount", a.niceCount, "contentUrl", ls == 1 ? r.abs(a.audio) : null, "audioLen", a.audioLen,
                "canRead", ls == 1, "op", a.op, "showCenter", a.showCenter, "aAnswer", a.status == 1);
    }

    static Map<String, Object> detail(State st, Req r, Question q) {
        Map<String, Object> d = row(st, r, q, -2);
        for (String k : new String[]{"listenStatus", "listenCount", "audioLen", "answerTime", "expert"}) d.remove(k);
        Answer a = st.current(q);
        boolean answered = false;
        for (Answer x : st.answers) if (x.questionId == q.id && x.expertUserId == r.meId()) answered = true;
        List<String> images = new ArrayList<>();
        for (String img : q.images) images.add(r.abs(img));
        // The related question: another answered one, same field first, then same parent field, most listened.
        Question rel = null;
        long best = -1;
        for (Question o : st.questions) {
            if (o.id == q.id || o.status != 1 || st.current(o) == null) continue;
            long score = (o.fieldId == q.fieldId ? 2 : topField(st, o.fieldId) == topField(st, q.fieldId) ? 1 : 0) * 1000000L
                    + st.current(o).listenCount;
            if (score > best) {
                best = score;
                rel = o;
            }
        }
        d.put("images", images);
        d.put("answered", answered);
        d.put("type", q.type);
        // An open question, once answered, names its answering expert (who may show or hide the answer).
        d.put("targetUser", q.targetUser > 0 ? q.targetUser : a != null && q.status == 1 ? a.expertUserId : 0);
        d.put("followed", r.viewer != null && q.followers.contains(r.viewer.id));
        d.put("shareUrl", r.base + "share/q/" + q.id);
        d.put("expertAnswer", a == null ? null : answerView(st, r, q, a));
        d.put("relateQa", rel == null ? null : map("id", rel.id, "title", rel.title,
                "createTime", State.time(rel.createdAt), "listenCount", st.current(rel).listenCount));
        return d;
    }

    /** POST yyjd_q/v2/create with a QuestionBaseModel body; answers an OrderModel. */
    private static Object create(State st, Req r) {
        User me = r.me();
        JsonObject b = r.json();
        String title = str(b, "title").trim();
        if (title.isEmpty()) throw new ApiError("请输入问题内容");
        int type = num(b, "type");
        int target = num(b, "targetUser");
        int price = Math.max(0, num(b, "price"));
        long couponId = (long) num(b, "couponId");
        if (type != 1 && type != 2) throw new ApiError("问题类型错误");
        if (type == 1) {
            if (st.approved(target) == null) throw new ApiError("行家不存在");
            if (target == me.id) throw new ApiError("不能向自己提问");
        }
        int fee = price;
        if (fee > 0 && st.discount > 0 && st.discount < 10) fee = st.discount * (fee / 100) / 10 * 100;
        Coupon coupon = null;
        if (couponId > 0) {
            for (Coupon c : st.coupons) if (c.id == couponId) coupon = c;
            if (coupon == null || coupon.userId != me.id || coupon.status != 0 || coupon.expiresAt < System.currentTimeMillis()) {
                throw new ApiError("优惠券不可用");
            }
            coupon.status = 1;
            fee = 0;
        }
        Question q = new Question();
        q.id = st.newId();
        q.authorId = me.id;
        q.title = title;
        q.fieldId = num(b, "fieldId");
        q.type = type;
        q.targetUser = type == 1 ? target : 0;
        q.price = price;
        q.fee = fee;
        q.exceptTime = num(b, "exceptTime");
        q.anonymous = b.has("anonymous") && b.get("anonymous").getAsBoolean();
        if (b.has("images") && b.get("images").isJsonArray()) {
            for (JsonElement img : b.getAsJsonArray("images")) if (!img.isJsonNull()) q.images.add(HadesServer.ref(img.getAsString()));
        }
        q.createdAt = System.currentTimeMillis();
        st.questions.add(q);
        if (type == 1) {
            st.message(target, 5, q.id, (q.anonymous ? "匿名用户" : me.nick) + "###向你提了一个问题###《" + title + "》");
        }
        if (fee == 0) return map("orderId", 0, "tradeSn", null, "title", title, "price", 0, "totalFee", 0);
        Order o = st.newOrder(me.id, "question", q.id, fee, "即答提问");
        return map("orderId", o.id, "tradeSn", o.tradeSn, "title", o.title, "price", fee, "totalFee", fee);
    }

    /** POST yyjd_q/v2/answer/{id}: content = audio URL, audioLen = seconds. */
    private static Object answer(State st, Req r) {
        User me = r.me();
        Question q = question(st, r.id(1));
        if (st.approved(me.id) == null) throw new ApiError("只有行家才能回答");
        if (q.authorId == me.id) throw new ApiError("不能回答自己的问题");
        if (q.status == 2 || q.status == 3) throw new ApiError("该问题已过期");
        if (q.status != 0) throw new ApiError("该问题已关闭");
        if (q.type == 1 && q.targetUser != me.id) throw new ApiError("该问题仅限指定行家回答");
        if (st.current(q) != null) throw new ApiError("已有行家回答了这个问题");
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) throw new ApiError("请先录音");
        Answer a = new Answer();
        a.id = st.newId();
        a.questionId = q.id;
        a.expertUserId = me.id;
        a.audio = HadesServer.ref(content);
        a.audioLen = Math.max(0, r.intParam("audioLen", 0));
        a.listenMode = q.price == 0 ? 2 : 0;
        a.createdAt = System.currentTimeMillis();
        st.answers.add(a);
        st.message(q.authorId, 0, q.id, st.nameOf(me.id) + "###回答了你的问题###《" + q.title + "》");
        return null;
    }

    /** GET yyjd_answer/{id}/listen: a CheckListenModel, the audio URL or an order to pay. */
    private static Object listen(State st, Req r) {
        User me = r.me();
        Answer a = answer(st, r.id(1));
        Question q = st.question(a.questionId);
        int ls = listenStatus(st, me, q, a);
        if (ls != 0) {
            // Free answers, and share-unlocked ones (the app asks only after sharing), open here.
            unlock(a, q, me.id);
            return map("orderId", 0, "tradeSn", null, "title", null, "price", 0, "totalFee", 0, "contentUrl", r.abs(a.audio));
        }
        Order o = null;
        for (Order x : st.orders) if (x.userId == me.id && "listen".equals(x.kind) && x.refId == a.id && !x.paid) o = x;
        if (o == null) o = st.newOrder(me.id, "listen", a.id, 100, "1元听答案");
        return map("orderId", o.id, "tradeSn", o.tradeSn, "title", o.title, "price", o.amount, "totalFee", o.amount, "contentUrl", null);
    }

    private static String str(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : "";
    }

    private static int num(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsInt() : 0;
    }
}
