/* Stand-in for the app's backend, which can't be had: message and friend acts. */
package com.jalrivia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chats between the logged-in user and a party: another account, a showroom's service account
 * (the shop's serviceid) or the platform's customer service (data.json "service"). A message in
 * "messages" is {from, to, content, ut (unix seconds), read}. A user's mailbox and contacts are
 * the parties he has messages with.
 */
final class MessageActs implements Acts {

    @Override
    public void register(Map<String, Act> t) {
        t.put("message/mailbox", this::mailbox);
        t.put("message/history", this::history);
        t.put("message/send", this::send);
        t.put("user/readfriend", this::readfriend);
    }

    /** Someone a user can chat with. */
    private static final class Party {
        final String id;
        final String name;
        final String head;

        Party(String id, String name, String head) {
            this.id = id;
            this.name = name;
            this.head = head;
        }
    }

    private static JsonObject service(Store store) {
        JsonElement s = store.data("service");
        return s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
    }

    /** The party with that id, or null. */
    private static Party party(Store store, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        // A shop's service account may be its owner's account: the shop's name is shown then.
        List<JsonObject> shops = store.find("shops", s -> id.equals(Ctx.s(s, "serviceid")));
        if (!shops.isEmpty()) {
            return new Party(id, Ctx.s(shops.get(0), "shopname"), Ctx.first(ContentActs.shopPictures(shops.get(0))));
        }
        Account a = store.account(id);
        if (a != null) {
            return new Party(a.id, a.displayName(), a.headFid());
        }
        JsonObject service = service(store);
        if (id.equals(Ctx.s(service, "id"))) {
            return new Party(id, Ctx.s(service, "name"), Ctx.s(service, "headfid"));
        }
        return null;
    }

    /** The party the request's id names, or null after failing the reply. */
    private static Party peer(Ctx c) {
        Party peer = party(c.store, c.str("id"));
        if (peer == null) {
            c.fail("联系人不存在");
        }
        return peer;
    }

    private static boolean between(JsonObject m, String a, String b) {
        String from = Ctx.s(m, "from");
        String to = Ctx.s(m, "to");
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    /** The user's messages grouped by the other party, the latest chat first; each list oldest first. */
    private static List<List<JsonObject>> chats(Store store, String me) {
        LinkedHashMap<String, List<JsonObject>> byPeer = new LinkedHashMap<>();
        for (JsonObject m : store.find("messages", m -> me.equals(Ctx.s(m, "from")) || me.equals(Ctx.s(m, "to")))) {
            byPeer.computeIfAbsent(peerOf(m, me), k -> new ArrayList<>()).add(m);
        }
        List<List<JsonObject>> out = new ArrayList<>(byPeer.values());
        // Messages are stored in order, so the chat with the newest message has the largest last id.
        out.sort((x, y) -> Long.compare(seq(y.get(y.size() - 1)), seq(x.get(x.size() - 1))));
        return out;
    }

    private static long seq(JsonObject m) {
        return Long.parseLong(Ctx.s(m, "id"));
    }

    private static String peerOf(JsonObject m, String me) {
        return me.equals(Ctx.s(m, "from")) ? Ctx.s(m, "to") : Ctx.s(m, "from");
    }

    private void mailbox(Ctx c) {
        Account me = c.user();
        if (me == null) {
            return;
        }
        List<JsonObject> mailbox = new ArrayList<>();
        for (List<JsonObject> chat : chats(c.store, me.id)) {
            JsonObject last = chat.get(chat.size() - 1);
            Party peer = party(c.store, peerOf(last, me.id));
            if (peer == null) {
                continue;
            }
            int unread = 0;
            for (JsonObject m : chat) {
                if (me.id.equals(Ctx.s(m, "to")) && !"true".equals(Ctx.s(m, "read"))) {
                    unread++;
                }
            }
            Party sender = party(c.store, Ctx.s(last, "from"));
            JsonObject o = new JsonObject();
            o.addProperty("id", peer.id);
            o.addProperty("title", peer.name);
            o.addProperty("avatar_fid", peer.head);
            o.addProperty("count", String.valueOf(unread));
            o.addProperty("hid", Ctx.s(last, "id"));
            o.addProperty("last_content", Ctx.s(last, "content"));
            o.addProperty("last_name", sender == null ? "" : sender.name);
            o.addProperty("last_avatar", sender == null ? "" : sender.head);
            o.addProperty("ut", Ctx.s(last, "ut"));
            mailbox.add(o);
        }
        c.put("mailbox", mailbox);
    }

    private void history(Ctx c) {
        Account me = c.user();
        Party peer = me == null ? null : peer(c);
        if (peer == null) {
            return;
        }
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject m : c.store.find("messages", m -> between(m, me.id, peer.id))) {
            boolean self = me.id.equals(Ctx.s(m, "from"));
            JsonObject o = new JsonObject();
            o.addProperty("id", Ctx.s(m, "id"));
            o.addProperty("content", Ctx.s(m, "content"));
            o.addProperty("name", self ? me.displayName() : peer.name);
            o.addProperty("ut", Ctx.s(m, "ut"));
            o.addProperty("self", String.valueOf(self));
            messages.add(o);
            if (!self && !"true".equals(Ctx.s(m, "read"))) {
                c.store.update("messages", Ctx.s(m, "id"), r -> r.addProperty("read", "true"));
            }
        }
        c.put("messages", messages);
    }

    private void send(Ctx c) {
        Account me = c.user();
        Party peer = me == null ? null : peer(c);
        if (peer == null) {
            return;
        }
        String content = c.str("content").trim();
        if (content.isEmpty()) {
            c.fail("请输入消息内容");
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", c.store.newId());
        m.addProperty("from", me.id);
        m.addProperty("to", peer.id);
        m.addProperty("content", content);
        m.addProperty("ut", String.valueOf(System.currentTimeMillis() / 1000));
        m.addProperty("read", "false");
        c.store.insert("messages", m);
    }

    private void readfriend(Ctx c) {
        JsonObject service = service(c.store);
        JsonObject s = new JsonObject();
        s.addProperty("id", Ctx.s(service, "id"));
        s.addProperty("headfid", Ctx.s(service, "headfid"));
        c.put("service", s);
        Account me = c.user();
        if (me == null) {
            return;
        }
        List<JsonObject> info = new ArrayList<>();
        for (List<JsonObject> chat : chats(c.store, me.id)) {
            Party peer = party(c.store, peerOf(chat.get(0), me.id));
            if (peer == null || peer.id.equals(Ctx.s(service, "id"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", peer.id);
            o.addProperty("display_name", peer.name);
            o.addProperty("headfid", peer.head);
            info.add(o);
        }
        c.put("info", info);
    }
}
