/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: the in-memory state, loaded
 * from the seed file hades-seed.json and changed by the requests. Times in the seed are "ago"
 * minutes before the start; fields are public so tests can read and change them.
 */
package com.ixvira.hades;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    public static class User {
        public int id;
        /** The WeChat account an auth code names. */
        public String account;
        public String nick, avatar, phone, deviceToken;
        public int sex;
        /** User id of the expert who invited this user, 0 for none. */
        public int invitedBy;
        public long ago, createdAt;
    }

    public static class Expert {
        public long id;
        public int userId;
        /** 1 approved, 0 pending, -100 refused. */
        public int status;
        public String name, title, intro, phone, imgUrl, inviteCode;
        /** Answer price in fen. */
        public int price;
        public int fans;
        public boolean verified;
        public List<Integer> fields = new ArrayList<>();
        public Set<Integer> followers = new LinkedHashSet<>();
        public long ago, createdAt;
    }

    public static class Question {
        public long id;
        /** 0 for a question asked on another channel and not yet claimed by a user. */
        public int authorId;
        public String title;
        public int fieldId;
        /** 1 aimed at the expert targetUser, 2 open. */
        public int type;
        public int targetUser;
        /** Asked price and the payable amount after discount and coupon, in fen. */
        public int price, fee;
        /** 0 waiting, 1 answered (adopted), 2 expired, 3 to adopt, 4 closed, -4 refused. */
        public int status;
        public int exceptTime;
        public boolean anonymous;
        public List<String> images = new ArrayList<>();
        /** Where a channel question was asked, and the phone that claims it on binding. */
        public String channel, phone;
        public Set<Integer> followers = new LinkedHashSet<>();
        public long ago, createdAt;
    }

    public static class Answer {
        public long id, questionId;
        public int expertUserId;
        public String audio;
        public int audioLen;
        /** 0 waiting for adoption, 1 adopted, -1 not adopted. */
        public int status;
        /** What others must do to listen: 0 pay, 2 free, 3 share. */
        public int listenMode;
        public boolean showCenter = true;
        /** The asker's operation after adopting: 0 none, 1 shared, 2 rewarded. */
        public int op;
        public int listenCount, niceCount;
        /** Users who paid, shared or listened for free. */
        public Set<Integer> unlocked = new LinkedHashSet<>();
        /** User id to level (1 good, -1 bad). */
        public Map<Integer, Integer> judges = new LinkedHashMap<>();
        public long ago, createdAt;
    }

    public static class Coupon {
        public long id;
        public int userId;
        public String name;
        /** 0 usable, 1 used. */
        public int status;
        /** Days from the start until it expires (negative: already expired). */
        public int days;
        public long expiresAt;
    }

    public static class Income {
        public int userId;
        /** 0 answered, 1 invite, 2 listened, 3 withdrawal, 4 reward. */
        public int type;
        public int amount;
        public long ago, createdAt;
    }

    public static class Message {
        public long id;
        public int userId, msgType, readStatus;
        public String extMsg, msgContent;
        public long ago, createdAt;
    }

    public static class Order {
        public long id;
        public String tradeSn, kind, title, prepayId;
        public int userId, amount;
        public long refId;
        public boolean paid;
        public long createdAt;
    }

    public static class Field {
        public int id, pid;
        public String name;
    }

    public static class Advice {
        public int userId;
        public String content;
        public long createdAt;
    }

    /** Discount in tenths (1..9) for priced questions; other values mean none. */
    public int discount;
    public String wxAppId, mchId, partnerKey;
    /** The avatar a new user gets. */
    public String defaultAvatar;
    public List<Field> fields = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Expert> experts = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<Answer> answers = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Income> income = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Advice> advices = new ArrayList<>();
    /** sid to user id. */
    public Map<String, Integer> sessions = new HashMap<>();
    /** Phone to the last SMS code sent to it. */
    public Map<String, String> vCodes = new HashMap<>();
    /** Stored uploads by name (served under upload/). */
    public Map<String, byte[]> files = new HashMap<>();
    private long nextId = 100000;

    public static State load() {
        Reader in = new InputStreamReader(State.class.getResourceAsStream("/hades-seed.json"), StandardCharsets.UTF_8);
        State s = new Gson().fromJson(in, State.class);
        long now = System.currentTimeMillis();
        for (User u : s.users) u.createdAt = now - u.ago * 60000;
        for (Expert e : s.experts) e.createdAt = now - e.ago * 60000;
        for (Question q : s.questions) q.createdAt = now - q.ago * 60000;
        for (Answer a : s.answers) a.createdAt = now - a.ago * 60000;
        for (Income i : s.income) i.createdAt = now - i.ago * 60000;
        for (Message m : s.messages) m.createdAt = now - m.ago * 60000;
        for (Coupon c : s.coupons) c.expiresAt = now + c.days * 86400000L;
        return s;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public Expert expertOfUser(int userId) {
        for (Expert e : experts) if (e.userId == userId) return e;
        return null;
    }

    /** The approved expert record of a user, or null. */
    public Expert approved(int userId) {
        Expert e = expertOfUser(userId);
        return e != null && e.status == 1 ? e : null;
    }

    public Expert expert(long id) {
        for (Expert e : experts) if (e.id == id) return e;
        return null;
    }

    public Question question(long id) {
        for (Question q : questions) if (q.id == id) return q;
        return null;
    }

    public Answer answer(long id) {
        for (Answer a : answers) if (a.id == id) return a;
        return null;
    }

    /** The question's answer that still counts (waiting or adopted), or null. */
    public Answer current(Question q) {
        Answer found = null;
        for (Answer a : answers) if (a.questionId == q.id && a.status >= 0) found = a;
        return found;
    }

    public Field field(int id) {
        for (Field f : fields) if (f.id == id) return f;
        return null;
    }

    public Order order(String tradeSn) {
        for (Order o : orders) if (o.tradeSn.equals(tradeSn)) return o;
        return null;
    }

    public Order newOrder(int userId, String kind, long refId, int amount, String title) {
        Order o = new Order();
        o.id = newId();
        o.tradeSn = "JD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
        o.userId = userId;
        o.kind = kind;
        o.refId = refId;
        o.amount = amount;
        o.title = title;
        o.createdAt = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    /** Writes a message to a user; msgContent holds "###"-separated segments. */
    public void message(int userId, int msgType, Object extMsg, String content) {
        if (userId <= 0) return;
        Message m = new Message();
        m.id = newId();
        m.userId = userId;
        m.msgType = msgType;
        m.extMsg = extMsg == null ? null : String.valueOf(extMsg);
        m.msgContent = content;
        m.createdAt = System.currentTimeMillis();
        messages.add(m);
    }

    public void addIncome(int userId, int type, int amount) {
        Income i = new Income();
        i.userId = userId;
        i.type = type;
        i.amount = amount;
        i.createdAt = System.currentTimeMillis();
        income.add(i);
    }

    /** The operator's review of an expert application: status 1 approves, -100 refuses. */
    public synchronized void setExpertStatus(int userId, int status) {
        Expert e = expertOfUser(userId);
        if (e == null || e.status == status) return;
        e.status = status;
        if (status == 1) {
            e.createdAt = System.currentTimeMillis();
            message(userId, 12, userId, "恭喜，你的行家申请###已通过审核###，快去回答问题吧");
            User u = user(userId);
            if (u != null && u.invitedBy > 0) {
                message(u.invitedBy, 10, userId, "你邀请的###" + e.name + "###已成为行家");
            }
        } else if (status == -100) {
            message(userId, 15, userId, "很遗憾，你的行家申请###未通过审核###，请完善资料后重新申请");
        }
    }

    public String nameOf(int userId) {
        Expert e = approved(userId);
        if (e != null && e.name != null) return e.name;
        User u = user(userId);
        return u == null ? "即答用户" : u.nick;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    public static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** How long an expert took, e.g. "35分钟", "2小时", "3天". */
    public static String duration(long millis) {
        long min = Math.max(1, millis / 60000);
        if (min < 60) return min + "分钟";
        if (min < 1440) return (min / 60) + "小时";
        return (min / 1440) + "天";
    }
}
