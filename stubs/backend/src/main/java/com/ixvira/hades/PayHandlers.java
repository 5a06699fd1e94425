/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: pay (yyjd_pay: unified-order
 * parameters, order state, reward) and the WeChat unified-order address POST /pay/unifiedorder
 * (flat XML in and out). Nothing pays here: orders stay unpaid unless a test marks one paid.
 */
package com.ixvira.hades;

import com.ixvira.hades.HadesServer.ApiError;
import com.ixvira.hades.HadesServer.Raw;
import com.ixvira.hades.HadesServer.Req;
import com.ixvira.hades.State.Answer;
import com.ixvira.hades.State.Order;
import com.ixvira.hades.State.Question;
import com.ixvira.hades.State.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PayHandlers {

    private static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL);

    static void register(HadesServer s) {
        State st = s.state();
        s.route("GET", "yyjd_pay/pay_param", r -> {
            Order o = order(st, r, r.param("tradeSn"));
            if (o.paid) throw new ApiError("订单已支付");
            String title = r.param("title");
            return params(st, r, o, title == null || title.isEmpty() ? o.title : title);
        });
        s.route("POST", "yyjd_pay/client", r -> {
            Order o = order(st, r, r.param("tradeSn"));
            if (!o.paid) throw new ApiError("订单未支付");
            if ("listen".equals(o.kind)) {
                Answer a = st.answer(o.refId);
                QuestionHandlers.unlock(a, st.question(a.questionId), o.userId);
                return r.abs(a.audio);
            }
            if ("reward".equals(o.kind)) {
                Answer a = st.answer(o.refId);
                if (st.question(a.questionId).authorId == o.userId) a.op = 2;
            }
            return "success";
        });
        s.route("POST", "yyjd_pay/reward", r -> {
            User me = r.me();
            Answer a = QuestionHandlers.answer(st, Long.parseLong(r.param("answerId") == null ? "0" : r.param("answerId")));
            int fee = r.intParam("fee", 0);
            if (a.expertUserId == me.id) throw new ApiError("不能打赏自己");
            if (fee <= 0) throw new ApiError("金额无效");
            Question q = st.question(a.questionId);
            Order o = st.newOrder(me.id, "reward", a.id, fee, "打赏行家：" + q.title);
            return params(st, r, o, o.title);
        });
    }

    private static Order order(State st, Req r, String tradeSn) {
        User me = r.me();
        Order o = tradeSn == null ? null : st.order(tradeSn);
        if (o == null || o.userId != me.id) throw new ApiError("订单不存在");
        return o;
    }

    /** The unified-order parameters, signed, plus partner_key (which the app removes and signs with). */
    private static Map<String, Object> params(State st, Req r, Order o, String title) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", st.wxAppId);
        p.put("mch_id", st.mchId);
        p.put("nonce_str", nonce());
        p.put("body", title);
        p.put("out_trade_no", o.tradeSn);
        p.put("total_fee", String.valueOf(o.amount));
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("notify_url", r.base + "yyjd_pay/notify");
        p.put("trade_type", "APP");
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("sign", sign(p, st.partnerKey));
        out.put("partner_key", st.partnerKey);
        return out;
    }

    /** POST /pay/unifiedorder: answers as WeChat does for a new, unpaid order. */
    static Raw unifiedOrder(State st, String xml) {
        Map<String, String> in = new TreeMap<>();
        Matcher m = XML_FIELD.matcher(xml);
        while (m.find()) {
            String v = m.group(2) != null ? m.group(2) : m.group(3).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            in.put(m.group(1), v);
        }
        Map<String, String> out = new TreeMap<>();
        if (in.isEmpty()) {
            out.put("return_code", "FAIL");
            out.put("return_msg", "XML格式错误");
            return xml(out);
        }
        out.put("return_code", "SUCCESS");
        out.put("return_msg", "OK");
        out.put("appid", st.wxAppId);
        out.put("mch_id", st.mchId);
        out.put("nonce_str", nonce());
        String sign = in.remove("sign");
        Order o = st.order(String.valueOf(in.get("out_trade_no")));
        String error = null;
        // An out_trade_no that State does not hold gets ORDERNOTEXIST here, whereas WeChat's
        // unified order opens a new transaction for any out_trade_no it has not seen. The
        // request's appid and mch_id are never compared with st.wxAppId and st.mchId either, which
        // WeChat does check.
        if (!sign(in, st.partnerKey).equals(sign)) error = "SIGNERROR:签名错误";
        else if (o == null) error = "ORDERNOTEXIST:订单不存在";
        else if (o.paid) error = "ORDERPAID:该订单已支付";
        else if (!String.valueOf(o.amount).equals(in.get("total_fee"))) error = "PARAM_ERROR:订单金额不符";
        if (error != null) {
            out.put("result_code", "FAIL");
            out.put("err_code", error.substring(0, error.indexOf(':')));
            out.put("err_code_des", error.substring(error.indexOf(':') + 1));
        } else {
            // Once set, the prepay_id is handed back on every later call for the same order and
            // never expires, whereas a WeChat prepay_id stays valid for two hours.
            if (o.prepayId == null) o.prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nonce().substring(0, 10);
            out.put("result_code", "SUCCESS");
            out.put("prepay_id", o.prepayId);
            out.put("trade_type", "APP");
        }
        out.put("sign", sign(out, st.partnerKey));
        return xml(out);
    }

    private static Raw xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
        }
        return new Raw("text/xml; charset=utf-8", sb.append("</xml>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** WeChat pay sign: non-empty fields but sign, sorted, "k=v&...&key=partnerKey", MD5, upper-case hex. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
