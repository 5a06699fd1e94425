/*
 * Stand-in for the app's backend ("hades"), used for runs and tests: the viewer's messages
 * (yyjd_message), grouped by day, read marks and the unread count. The other handlers and
 * State write the messages when the state changes.
 */
package com.ixvira.hades;

import com.ixvira.hades.HadesServer.ApiError;
import com.ixvira.hades.State.Message;
import com.ixvira.hades.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ixvira.hades.HadesServer.map;
import static com.ixvira.hades.HadesServer.page;

class MessageHandlers {

    static void register(HadesServer s) {
        State st = s.state();
        s.route("GET", "yyjd_message/list", r -> {
            List<Message> mine = mine(st, r.me());
            Map<String, Object> p = page(mine, r.page());
            // One page of messages, as MessageResponse groups {createTime: day, messages}.
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Object o : (List<?>) p.get("result")) {
                Message m = (Message) o;
                String day = State.day(m.createdAt);
                Map<String, Object> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
                if (last == null || !last.get("createTime").equals(day)) {
                    last = map("createTime", day, "messages", new ArrayList<Object>());
                    groups.add(last);
                }
                ((List<Object>) last.get("messages")).add(map("id", m.id, "readStatus", m.readStatus, "msgType", m.msgType,
                        "extMsg", m.extMsg, "userId", m.userId, "msgContent", m.msgContent));
            }
            p.put("result", groups);
            return p;
        });
        s.route("POST", "yyjd_message/(\\d+)/read", r -> {
            for (Message m : mine(st, r.me())) {
                if (m.id == r.id(1)) {
                    m.readStatus = 1;
                    return null;
                }
            }
            throw new ApiError("消息不存在");
        });
        s.route("POST", "yyjd_message/readAll", r -> {
            for (Message m : mine(st, r.me())) m.readStatus = 1;
            return null;
        });
        s.route("GET", "yyjd_message/show_list", r -> {
            int count = 0;
            for (Message m : mine(st, r.me())) if (m.readStatus == 0) count++;
            return map("count", count);
        });
    }

    /** The user's messages, newest first. */
    private static List<Message> mine(State st, User me) {
        List<Message> list = new ArrayList<>();
        for (Message m : st.messages) if (m.userId == me.id) list.add(m);
        list.sort(Comparator.comparingLong((Message m) -> m.createdAt).thenComparingLong(m -> m.id).reversed());
        return list;
    }
}
