// Stand-in for the app's server (not the real service): messages of the loopback replacement server —
// text, voice and image messages between users, missed calls and call logs, fetch, read, delete and revoke,
// forward, likes, transcription requests, voice posts, and groups with their members, all in memory.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Messages {

    static final int ERR_NOT_MEMBER = 84;
    static final int ERR_NOT_SENDER = 96;

    /** One message as stored: who sent it, to whom, and what it holds. */
    private static final class Msg {
        long id;
        long date;
        User from;
        String type;
        String contentType;
        String content;
        String subtype;
        String guid;
        String format;
        String annotation;
        String header;
        String groupId;
        int duration;
        Object location;
        List<Map<String, Object>> contactIds = new ArrayList<>();
        final Set<Long> receivers = new LinkedHashSet<>();
        final Set<Long> readBy = new LinkedHashSet<>();
        final Set<Long> deletedFor = new LinkedHashSet<>();
        String transStatus;
        int transRating;
    }

    /** A message activity (read, like, delete, forward, post ...) and who may see it. */
    private static final class Activity {
        long id;
        long msgId;
        String type;
        long by;
        String reason;
        final Set<Long> visibleTo = new LinkedHashSet<>();
    }

    /** A group: subject, picture, members (user ids and plain numbers) and a change counter. */
    private static final class Group {
        String id;
        long created;
        String subject;
        String pic;
        long owner;
        long trno;
        final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    }

    private final ApiServer api;
    private final List<Msg> messages = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<Long, List<Msg>> posts = new LinkedHashMap<>();
    private long nextMsgId = 1;
    private long nextActivityId = 1;
    private long groupTrno;

    Messages(ApiServer api) {
        this.api = api;
        api.signed("send_text", r -> send(r, "t"));
        api.signed("send_mc", r -> send(r, "t"));
        api.signed("voip_call_log", r -> send(r, "t"));
        api.signed("send_voice", r -> send(r, "a"));
        api.signed("send_image", r -> send(r, "i"));
        api.signed("fetch_msgs", this::fetch);
        api.signed("read_msgs", this::read);
        api.signed("delete_msg", this::delete);
        api.signed("forward_msg", this::forward);
        api.signed("msg_activity", this::like);
        api.signed("fetch_msg_activities", this::fetchActivities);
        api.signed("trans_msg", this::transcribe);
        api.signed("trans_msg_rate", this::rateTranscription);
        api.signed("msg_debit_info", this::debitInfo);
        api.signed("send_email", this::sendEmail);
        api.signed("create_group", this::createGroup);
        api.signed("update_group", this::updateGroup);
        api.signed("fetch_group_info", this::groupInfo);
        api.signed("fetch_group_updates", r -> {
            Map<String, Object> m = Json.ok();
            groupUpdates(r.user, Json.lng(r.body, "fetch_after_group_trno", 0), m);
            return m;
        });
    }

    private boolean visible(Msg m, User u) {
        return (m.from == u || m.receivers.contains(u.id)) && !m.deletedFor.contains(u.id);
    }

    long lastMessageId(User u) {
        long last = 0;
        for (Msg m : messages) {
            if (m.from == u || m.receivers.contains(u.id)) {
                last = m.id;
            }
        }
        return last;
    }

    long lastActivityId(User u) {
        long last = 0;
        for (Activity a : activities) {
            if (a.visibleTo.contains(u.id)) {
                last = a.id;
            }
        }
        return last;
    }

    private Msg find(long id) {
        for (Msg m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The message as the viewer's app reads it (MsgsRes). */
    private Map<String, Object> view(Msg m, User viewer) {
        Map<String, Object> v = Json.map("msg_id", m.id, "msg_dt", m.date, "guid", m.guid, "type", m.type,
                "msg_content_type", m.contentType, "msg_content", m.content, "msg_subtype", m.subtype, "media_format", m.format,
                "annotation", m.annotation, "msg_header", m.header, "duration", m.duration, "from_location", m.location);
        v.put("msg_flow", m.from == viewer ? "s" : "r");
        v.put("from_iv_user_id", m.from.id);
        v.put("from_phone_num", m.from.phone);
        v.put("sender_id", String.valueOf(m.from.id));
        v.put("source_app_type", "iv");
        v.put("contact_ids", contactIds(m.contactIds));
        v.put("msg_read_cnt", m.from == viewer ? m.readBy.size() : (m.readBy.contains(viewer.id) ? 1 : 0));
        v.put("msg_download_cnt", 0);
        v.put("is_msg_base64", false);
        if (m.transStatus != null) {
            v.put("trans_status", m.transStatus);
        }
        return v;
    }

    /** The message's contact entries, each app user's with the contact_id its enquiry answer gives: their number. */
    private List<Map<String, Object>> contactIds(List<Map<String, Object>> entries) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : entries) {
            Map<String, Object> e = new LinkedHashMap<>(c);
            User u = "iv".equals(Json.str(c, "type")) ? api.accounts.byId.get(Json.asLong(c.get("contact"), -1)) : null;
            if (u != null) {
                e.put("contact_id", u.phone);
            }
            out.add(e);
        }
        return out;
    }

    private Activity activity(Msg m, String type, User by, String reason, Set<Long> visibleTo) {
        Activity a = new Activity();
        a.id = nextActivityId++;
        a.msgId = m.id;
        a.type = type;
        a.by = by.id;
        a.reason = reason;
        a.visibleTo.addAll(visibleTo);
        activities.add(a);
        for (Long id : visibleTo) {
            User u = api.accounts.byId.get(id);
            if (u != null && u != by) {
                api.push.event(u, "5");
            }
        }
        return a;
    }

    private static Set<Long> everyone(Msg m) {
        Set<Long> s = new LinkedHashSet<>(m.receivers);
        s.add(m.from.id);
        return s;
    }

    // ---- sending ----

    /** The users a message goes to: "iv" user ids, "tel" numbers of app users, "g" group members. */
    private Set<User> receivers(User from, List<Map<String, Object>> contactIds, Msg m) {
        Set<User> out = new LinkedHashSet<>();
        for (Map<String, Object> c : contactIds) {
            String type = Json.str(c, "type");
            String contact = Json.str(c, "contact");
            User u = null;
            if ("iv".equals(type)) {
                u = api.accounts.byId.get(Json.asLong(contact, -1));
            } else if ("tel".equals(type)) {
                u = api.accounts.byNumber(contact);
            } else if ("g".equals(type)) {
                Group g = groups.get(contact);
                if (g == null || !isMember(g, from)) {
                    return null;
                }
                m.groupId = g.id;
                for (Map<String, Object> member : g.members.values()) {
                    if ("a".equals(member.get("status")) && member.get("iv_user_id") != null) {
                        out.add(api.accounts.byId.get(Json.asLong(member.get("iv_user_id"), -1)));
                    }
                }
            }
            if (u != null && u.verified) {
                out.add(u);
            }
        }
        out.remove(from);
        out.remove(null);
        return out;
    }

    private Map<String, Object> send(ApiServer.Req r, String defaultContentType) {
        Msg m = new Msg();
        m.from = r.user;
        m.type = Json.str(r.body, "type") == null ? "iv" : Json.str(r.body, "type");
        m.contentType = Json.str(r.body, "msg_type") == null ? defaultContentType : Json.str(r.body, "msg_type");
        m.subtype = Json.str(r.body, "msg_subtype");
        m.guid = Json.str(r.body, "guid");
        m.format = Json.str(r.body, "msg_format");
        m.annotation = Json.str(r.body, "annotation");
        m.header = Json.str(r.body, "msg_header");
        m.duration = (int) Json.lng(r.body, "duration", 0);
        m.location = Json.obj(r.body, "from_location");
        m.contactIds = Json.maps(r.body, "contact_ids");
        if ("a".equals(m.contentType) || "i".equals(m.contentType)) {
            if (r.files.isEmpty()) {
                return Json.error(2, "no media was sent");
            }
            m.content = media(m, r.files);
        } else {
            m.content = Json.str(r.body, "msg_text");
        }
        Set<User> to = receivers(r.user, m.contactIds, m);
        if (to == null) {
            return Json.error(ERR_NOT_MEMBER, "not a member of the group");
        }
        for (Msg old : messages) {
            if (m.guid != null && m.guid.equals(old.guid) && old.from == r.user) {
                return sendAnswer(r, old);
            }
        }
        m.id = nextMsgId++;
        m.date = System.currentTimeMillis();
        messages.add(m);
        for (User u : to) {
            if (!api.contacts.blocks(u, r.user)) {
                m.receivers.add(u.id);
                api.push.event(u, "2");
            }
        }
        return sendAnswer(r, m);
    }

    /** Voice: the URL of the audio. Image: the image list (and spoken annotation) as the app parses it. */
    private String media(Msg m, List<Media.Upload> files) {
        if ("a".equals(m.contentType)) {
            return api.media.url(files.get(0));
        }
        List<Object> images = new ArrayList<>();
        List<Object> audio = new ArrayList<>();
        for (Media.Upload f : files) {
            String url = api.media.url(f);
            if (f.name.startsWith("aud_") || f.name.endsWith(".wav") || f.name.endsWith(".iv")
                    || (f.type != null && f.type.startsWith("audio"))) {
                audio.add(Json.map("audioUrl", url));
            } else {
                images.add(Json.map("url", url, "thumb_url", url, "orig_file", f.name, "thumb_file", "thumb_" + f.name,
                        "url_size", String.valueOf(f.data.length)));
            }
        }
        Map<String, Object> json = Json.map("img", images);
        if (!audio.isEmpty()) {
            json.put("aud", audio);
        }
        return Json.write(json);
    }

    private Map<String, Object> sendAnswer(ApiServer.Req r, Msg sent) {
        List<Map<String, Object>> msgs = new ArrayList<>();
        msgs.add(view(sent, r.user));
        if (Json.bool(r.body, "fetch_msgs")) {
            long after = Json.lng(r.body, "fetch_after_msgs_id", Long.MAX_VALUE);
            for (Msg m : messages) {
                if (m != sent && m.id > after && visible(m, r.user)) {
                    msgs.add(view(m, r.user));
                }
            }
        }
        Map<String, Object> answer = Json.map("status", "ok", "msgs", msgs, "mid", sent.id, "msg_by_this_device", true,
                "vsms_limits", r.user.vsmsLimits());
        if (Json.bool(r.body, "fetch_msg_activities")) {
            answer.put("msg_activities", activitiesAfter(r.user, Json.lng(r.body, "fetch_after_msg_activity_id", 0), null));
        }
        return answer;
    }

    // ---- fetching ----

    private Map<String, Object> fetch(ApiServer.Req r) {
        User me = r.user;
        me.pendingEvents.remove("2");
        long after = Json.lng(r.body, "fetch_after_msgs_id", 0);
        int max = (int) Json.lng(r.body, "fetch_max_rows", 100);
        Long withUser = r.body.get("for_iv_user_id") == null ? null : Json.lng(r.body, "for_iv_user_id", 0);
        String withContact = Json.str(r.body, "for_contact_id");
        long skip = Json.lng(r.body, "skip_msg_id", -1);
        List<Msg> chosen = new ArrayList<>();
        for (Msg m : messages) {
            if (!visible(m, me) || m.id == skip) {
                continue;
            }
            if (withUser != null && m.from.id != withUser && !(m.from == me && m.receivers.contains(withUser))) {
                continue;
            }
            if (withContact != null && !withContact.equals(m.groupId) && !m.from.owns(Accounts.digits(withContact))
                    && !contains(m.contactIds, withContact)) {
                continue;
            }
            // A negative id asks for the messages older than that id, newest first.
            if (after >= 0 ? m.id > after : m.id < -after || after == Long.MIN_VALUE) {
                chosen.add(m);
            }
        }
        if (after < 0 && chosen.size() > max) {
            chosen = chosen.subList(chosen.size() - max, chosen.size());
        } else if (chosen.size() > max) {
            chosen = chosen.subList(0, max);
        }
        List<Map<String, Object>> msgs = new ArrayList<>();
        long last = Math.max(after, 0);
        for (Msg m : chosen) {
            msgs.add(view(m, me));
            last = Math.max(last, m.id);
        }
        Map<String, Object> answer = Json.map("status", "ok", "msgs", msgs, "last_fetched_msg_id", last,
                "iv_user_device_id", r.device.id, "vsms_limits", me.vsmsLimits());
        if (Json.bool(r.body, "fetch_msg_activities")) {
            answer.put("msg_activities", activitiesAfter(me, Json.lng(r.body, "fetch_after_msg_activity_id", 0), null));
            answer.put("last_fetched_msg_activity_id", lastActivityId(me));
        }
        return answer;
    }

    private static boolean contains(List<Map<String, Object>> contactIds, String contact) {
        for (Map<String, Object> c : contactIds) {
            if (contact.equals(Json.str(c, "contact"))) {
                return true;
            }
        }
        return false;
    }

    private List<Map<String, Object>> activitiesAfter(User u, long after, Long skip) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Activity a : activities) {
            if (a.id > after && a.visibleTo.contains(u.id) && (skip == null || a.id != skip)) {
                out.add(Json.map("msg_id", a.msgId, "activity_type", a.type, "by_iv_user_id", a.by, "reason", a.reason));
            }
        }
        return out;
    }

    private Map<String, Object> fetchActivities(ApiServer.Req r) {
        r.user.pendingEvents.remove("5");
        long skip = Json.lng(r.body, "skip_activity_id", -1);
        return Json.map("status", "ok", "msg_activities",
                activitiesAfter(r.user, Json.lng(r.body, "fetch_after_msg_activity_id", 0), skip),
                "last_fetched_msg_activity_id", lastActivityId(r.user));
    }

    // ---- read, delete, forward, like ----

    private Map<String, Object> read(ApiServer.Req r) {
        for (Object o : Json.list(r.body, "msg_ids")) {
            Msg m = find(Json.asLong(o, -1));
            if (m != null && m.receivers.contains(r.user.id) && m.readBy.add(r.user.id)) {
                Set<Long> to = new LinkedHashSet<>();
                to.add(m.from.id);
                to.add(r.user.id);
                activity(m, "listen", r.user, null, to);
            }
        }
        return Json.ok();
    }

    /** Revoke withdraws the sender's message for everyone; a plain delete removes it for the caller only. */
    private Map<String, Object> delete(ApiServer.Req r) {
        List<Object> ids = new ArrayList<>(Json.list(r.body, "msg_ids"));
        if (r.body.get("msg_id") != null) {
            ids.add(r.body.get("msg_id"));
        }
        boolean revoke = Json.bool(r.body, "is_revoke");
        for (Object o : ids) {
            Msg m = find(Json.asLong(o, -1));
            if (m == null || !visible(m, r.user)) {
                return Json.error(2, "no such message");
            }
            if (revoke && m.from != r.user) {
                return Json.error(ERR_NOT_SENDER, "only the sender can revoke a message");
            }
        }
        for (Object o : ids) {
            Msg m = find(Json.asLong(o, -1));
            if (revoke) {
                m.content = "";
                m.subtype = "withdraw";
                activity(m, "delete", r.user, "revoke", everyone(m));
            } else {
                m.deletedFor.add(r.user.id);
                Set<Long> me = new LinkedHashSet<>();
                me.add(r.user.id);
                activity(m, "delete", r.user, "deleted", me);
            }
        }
        return Json.map("status", "ok", "isRevoke", revoke);
    }

    private Map<String, Object> forward(ApiServer.Req r) {
        Msg original = find(Json.lng(r.body, "msg_id", -1));
        if (original == null || !visible(original, r.user)) {
            return Json.error(2, "no such message");
        }
        List<Map<String, Object>> contactIds = new ArrayList<>(Json.maps(r.body, "contact_ids"));
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (Map<String, Object> target : contactIds) {
            Msg m = new Msg();
            m.from = r.user;
            m.type = original.type;
            m.contentType = original.contentType;
            m.content = original.content;
            m.format = original.format;
            m.annotation = original.annotation;
            m.duration = original.duration;
            m.guid = Json.str(r.body, "guid") + "-" + msgs.size();
            m.contactIds = new ArrayList<>();
            m.contactIds.add(Json.map("type", "iv", "contact", String.valueOf(r.user.id)));
            m.contactIds.add(target);
            Set<User> to = receivers(r.user, m.contactIds, m);
            if (to == null) {
                return Json.error(ERR_NOT_MEMBER, "not a member of the group");
            }
            m.id = nextMsgId++;
            m.date = System.currentTimeMillis();
            messages.add(m);
            for (User u : to) {
                if (!api.contacts.blocks(u, r.user)) {
                    m.receivers.add(u.id);
                    api.push.event(u, "2");
                }
            }
            msgs.add(view(m, r.user));
        }
        Set<Long> me = new LinkedHashSet<>();
        me.add(r.user.id);
        activity(original, "forward", r.user, null, me);
        return Json.map("status", "ok", "msgs", msgs);
    }

    private Map<String, Object> like(ApiServer.Req r) {
        Msg m = find(Json.lng(r.body, "msg_id", -1));
        String type = Json.str(r.body, "activity");
        if (m == null || !visible(m, r.user) || !("like".equals(type) || "unlike".equals(type))) {
            return Json.error(2, "no such message or activity");
        }
        activity(m, type, r.user, null, everyone(m));
        return Json.ok();
    }

    // ---- posts (voice blogs) ----

    boolean post(User u, long msgId, String where) {
        Msg m = find(msgId);
        if (m == null || !visible(m, u)) {
            return false;
        }
        posts.computeIfAbsent(u.id, k -> new ArrayList<>()).add(m);
        Set<Long> me = new LinkedHashSet<>();
        me.add(u.id);
        activity(m, "fb".equals(where) ? "fbp" : "tw".equals(where) ? "twp" : "vbp", u, null, me);
        return true;
    }

    List<Map<String, Object>> posts(User u, long after, int max) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Msg m : posts.getOrDefault(u.id, new ArrayList<>())) {
            if (m.id > after && out.size() < max) {
                out.add(Json.map("blogger_id", u.id, "blog_id", m.id, "blog_type", m.contentType, "blog_duration", m.duration,
                        "blog_date_long", m.date, "iv_blog_heard_cnt", m.readBy.size(), "annotation", m.annotation,
                        "blog_data", m.content, "blog_web_data_URI", m.content));
            }
        }
        return out;
    }

    // ---- missed calls and voicemails per number ----

    private boolean about(Msg m, User u, String number) {
        String d = Accounts.digits(number);
        return d.equals(u.phone) && m.contactIds.size() <= 2 || contains(m.contactIds, d);
    }

    /** Missed calls, voicemails and unheard voicemails the user received for one of its numbers. */
    int[] voicemailCounts(User u, String number) {
        int[] c = new int[3];
        for (Msg m : messages) {
            if (m.receivers.contains(u.id) && about(m, u, number)) {
                if ("mc".equals(m.type)) {
                    c[0]++;
                } else if ("vsms".equals(m.type)) {
                    c[1]++;
                    c[2] += m.readBy.contains(u.id) ? 0 : 1;
                }
            }
        }
        return c;
    }

    /** Missed calls, voicemails and app calls for a number, received and sent. */
    List<Map<String, Object>> callSummary(User u, String number) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String flow : new String[] {"r", "s"}) {
            int mc = 0;
            int vsms = 0;
            int voip = 0;
            for (Msg m : messages) {
                boolean mine = "s".equals(flow) ? m.from == u : m.receivers.contains(u.id);
                if (mine && about(m, u, number == null ? u.phone : number)) {
                    mc += "mc".equals(m.type) ? 1 : 0;
                    vsms += "vsms".equals(m.type) ? 1 : 0;
                    voip += m.type != null && m.type.startsWith("voip") ? 1 : 0;
                }
            }
            out.add(Json.map("msg_flow", flow, "mca_count", mc, "vsms_count", vsms, "reachme_count", voip, "obd_count", 0));
        }
        return out;
    }

    // ---- transcription, debits, mail ----

    /** No speech-to-text engine runs here: a request is recorded and answered as failed, without retry and without charge. */
    private Map<String, Object> transcribe(ApiServer.Req r) {
        Msg m = find(Json.lng(r.body, "msg_id", -1));
        if (m == null || !visible(m, r.user) || !"a".equals(m.contentType)) {
            return Json.error(2, "no voice message to transcribe");
        }
        m.transStatus = "e";
        Map<String, Object> e = Json.error(3, "no transcription service");
        e.putAll(Json.map("msg_id", m.id, "guid", Json.str(r.body, "guid"), "trans_status", "e", "retry_on_error", false,
                "has_result", false, "credit_charge", 0, "vsms_limits", r.user.vsmsLimits()));
        return e;
    }

    private Map<String, Object> rateTranscription(ApiServer.Req r) {
        Msg m = find(Json.lng(r.body, "msg_id", -1));
        if (m == null || !visible(m, r.user)) {
            return Json.error(2, "no such message");
        }
        m.transRating = (int) Json.lng(r.body, "rating", 0);
        return Json.ok();
    }

    /** What each message cost: app-to-app messages are free, so every debit is 0. */
    private Map<String, Object> debitInfo(ApiServer.Req r) {
        r.user.pendingEvents.remove("23");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(r.body, "msg_ids")) {
            Msg m = find(Json.asLong(o, -1));
            if (m != null && visible(m, r.user)) {
                Map<String, Object> v = view(m, r.user);
                v.put("debits", 0);
                out.add(v);
            }
        }
        return Json.map("status", "ok", "msgs", out);
    }

    /** No mail can go out from here: the mail is written to the log. */
    private Map<String, Object> sendEmail(ApiServer.Req r) {
        ApiServer.log("mail from " + Json.str(r.body, "from_email") + " (user " + r.user.id + ", to "
                + Json.str(r.body, "recipient_type") + "): " + Json.str(r.body, "body"));
        return Json.ok();
    }

    // ---- groups ----

    private boolean isMember(Group g, User u) {
        Map<String, Object> m = g.members.get(String.valueOf(u.id));
        return m != null && "a".equals(m.get("status"));
    }

    /** Adds a member given as "iv" user id or "tel" number; a number of an app user becomes that user. */
    private void addMember(Group g, String type, String contact, boolean admin) {
        User u = "iv".equals(type) ? api.accounts.byId.get(Json.asLong(contact, -1)) : api.accounts.byNumber(contact);
        String key = u != null ? String.valueOf(u.id) : Accounts.digits(contact);
        if (key.isEmpty()) {
            return;
        }
        Map<String, Object> m = Json.map("group_id", g.id, "group_id_str", g.id, "contact_id", key,
                "contact_type", u != null ? "iv" : "tel", "phone_number", u != null ? u.phone : key,
                "display_name", u != null ? u.name() : "+" + key, "status", "a", "is_member", true, "is_admin", admin,
                "is_owner", u != null && u.id == g.owner, "is_agent", false, "action", "a");
        if (u != null) {
            m.put("iv_user_id", u.id);
            m.put("profile_pic_path", u.picUrl);
        }
        g.members.put(key, m);
    }

    private void changed(Group g) {
        g.trno = ++groupTrno;
        for (Map<String, Object> m : g.members.values()) {
            User u = m.get("iv_user_id") == null ? null : api.accounts.byId.get(Json.asLong(m.get("iv_user_id"), -1));
            if (u != null) {
                api.push.event(u, "7");
            }
        }
    }

    private Map<String, Object> groupView(Group g) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map<String, Object> m : g.members.values()) {
            Map<String, Object> copy = new LinkedHashMap<>(m);
            copy.remove("iv_user_id");
            members.add(copy);
        }
        return Json.map("group_id_str", g.id, "creation_date_long", g.created, "subject", g.subject, "profile_pic_path",
                g.pic, "group_user_list", members);
    }

    private Map<String, Object> createGroup(ApiServer.Req r) {
        Group g = new Group();
        g.id = "g" + (groups.size() + 1) + "-" + r.user.id;
        g.created = System.currentTimeMillis();
        g.subject = Json.str(r.body, "group_desc");
        g.owner = r.user.id;
        if (!r.files.isEmpty()) {
            g.pic = api.media.url(r.files.get(0));
        }
        addMember(g, "iv", String.valueOf(r.user.id), true);
        for (Map<String, Object> c : Json.maps(r.body, "member_contacts")) {
            if (!String.valueOf(r.user.id).equals(Json.str(c, "contact"))) {
                addMember(g, Json.str(c, "type"), Json.str(c, "contact"), Json.bool(c, "isadmin"));
            }
        }
        groups.put(g.id, g);
        changed(g);
        return Json.map("status", "ok", "group_id", g.id);
    }

    private Map<String, Object> updateGroup(ApiServer.Req r) {
        Group g = groups.get(Json.str(r.body, "group_id"));
        if (g == null || !isMember(g, r.user)) {
            return Json.error(ERR_NOT_MEMBER, "not a member of the group");
        }
        if (Json.bool(r.body, "leave")) {
            g.members.get(String.valueOf(r.user.id)).put("status", "l");
            g.members.get(String.valueOf(r.user.id)).put("is_member", false);
        } else {
            if (Json.str(r.body, "group_desc") != null) {
                g.subject = Json.str(r.body, "group_desc");
            }
            if (!r.files.isEmpty()) {
                g.pic = api.media.url(r.files.get(0));
            }
            for (Map<String, Object> u : Json.maps(r.body, "member_updates")) {
                String type = Json.str(u, "type");
                String contact = Json.str(u, "contactId");
                if ("d".equals(Json.str(u, "operation")) || "l".equals(Json.str(u, "operation"))) {
                    User user = "iv".equals(type) ? api.accounts.byId.get(Json.asLong(contact, -1)) : api.accounts.byNumber(contact);
                    Map<String, Object> m = g.members.get(user != null ? String.valueOf(user.id) : Accounts.digits(contact));
                    if (m != null) {
                        m.put("status", "l");
                        m.put("is_member", false);
                        m.put("action", Json.str(u, "operation"));
                    }
                } else {
                    addMember(g, type, contact, false);
                }
            }
        }
        changed(g);
        return Json.map("status", "ok", "group_id", g.id);
    }

    private Map<String, Object> groupInfo(ApiServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : groups.values()) {
            boolean wanted = Json.bool(r.body, "all_groups") || g.id.equals(Json.str(r.body, "group_id"));
            if (wanted && g.members.containsKey(String.valueOf(r.user.id))) {
                list.add(groupView(g));
            }
        }
        return Json.map("status", "ok", "groups", list, "last_group_trno", groupTrno);
    }

    /** Groups changed after a change number: those the user is in, and those the user left or was taken out of. */
    void groupUpdates(User u, long after, Map<String, Object> answer) {
        u.pendingEvents.remove("7");
        List<Map<String, Object>> current = new ArrayList<>();
        List<Map<String, Object>> gone = new ArrayList<>();
        for (Group g : groups.values()) {
            Map<String, Object> me = g.members.get(String.valueOf(u.id));
            if (me != null && g.trno > after) {
                ("a".equals(me.get("status")) ? current : gone).add(groupView(g));
            }
        }
        answer.put("groups", current);
        answer.put("deleted_from_groups", gone);
        answer.put("last_group_trno", groupTrno);
        answer.put("last_grno", groupTrno);
    }
}
