// Stand-in for the app's server (not the real service): contacts of the loopback replacement server —
// the address books the app uploads, phone enquiry (which numbers are app users), blocked users, friends,
// following and the voice posts ("vobolos") of followed users, all in memory.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Contacts {

    private final ApiServer api;
    private long trno;

    Contacts(ApiServer api) {
        this.api = api;
        api.signed("enquire_phones_ex", this::enquirePhones);
        api.signed("enquire_iv_users", this::enquireUsers);
        api.signed("fetch_contacts", this::fetchContacts);
        api.signed("update_contacts", this::updateContacts);
        api.signed("fetch_friends", this::friends);
        api.signed("block_unblock_users", this::blockUnblock);
        api.signed("fetch_blocked_users", this::blocked);
        api.signed("celebrity_list", this::bloggers);
        api.signed("follow_unfollow", this::follow);
        api.signed("subscribe", r -> Json.map("status", "ok", "following_list", following(r.user)));
        api.signed("fetch_following", r -> Json.map("status", "ok", "following_list", following(r.user)));
        api.signed("fetch_iv_user_vobolos", this::userPosts);
        api.signed("fetch_vobolos", this::followedPosts);
        api.signed("post_on_wall", this::post);
    }

    /** The address-book key of a number or e-mail: digits for numbers. */
    private static String key(String contact) {
        if (contact == null) {
            return "";
        }
        return contact.contains("@") ? contact.toLowerCase() : Accounts.digits(contact);
    }

    /** Puts a contact in the user's address book; returns the app user it belongs to, or null. */
    private User remember(User owner, String contact, String name) {
        String k = key(contact);
        if (k.isEmpty()) {
            return null;
        }
        Map<String, Object> entry = owner.addressBook.get(k);
        User found = k.contains("@") ? null : api.accounts.byNumber(k);
        if (entry == null) {
            entry = Json.map("contact", k, "trno", ++trno);
            owner.addressBook.put(k, entry);
        }
        if (name != null) {
            entry.put("name", name);
        }
        Long known = entry.get("iv_user_id") == null ? null : Json.asLong(entry.get("iv_user_id"), 0);
        if (found != null && (known == null || known != found.id)) {
            entry.put("iv_user_id", found.id);
            entry.put("trno", ++trno);
        }
        owner.contactTrno = Math.max(owner.contactTrno, Json.lng(entry, "trno", 0));
        return found;
    }

    /** A user's number or profile changed: every address book holding it gets a new entry number and a push. */
    void announce(User u) {
        for (User other : api.accounts.byId.values()) {
            boolean touched = false;
            for (Map<String, Object> entry : other.addressBook.values()) {
                String k = String.valueOf(entry.get("contact"));
                if (u.owns(k) && other != u) {
                    entry.put("iv_user_id", u.id);
                    entry.put("trno", ++trno);
                    other.contactTrno = trno;
                    touched = true;
                }
            }
            if (touched) {
                api.push.event(other, "4");
            }
        }
    }

    /** How the app shows an app user in its lists. */
    private Map<String, Object> ivContact(User u, String contactId) {
        return Json.map("iv_user_id", u.id, "contact_id", contactId, "display_name", u.name(), "user_type", "iv",
                "pic_uri", u.picUrl, "is_rm_conn", false);
    }

    // ---- enquiry ----

    private Map<String, Object> enquirePhones(ApiServer.Req r) {
        if (Json.bool(r.body, "clear_address_book")) {
            r.user.addressBook.clear();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Json.maps(r.body, "contacts")) {
            String contact = firstOf(c, "contact_id", "contactId", "contact", "phone_num", "phone");
            User found = remember(r.user, contact, firstOf(c, "display_name", "name", "first_name"));
            if (found != null && !Json.bool(r.body, "upload_only")) {
                Map<String, Object> answer = new java.util.LinkedHashMap<>(c);
                answer.put("iv_user_id", found.id);
                answer.put("display_name", found.name());
                answer.put("pic_uri", found.picUrl);
                out.add(answer);
            }
        }
        return Json.map("status", "ok", "contacts", out);
    }

    private static String firstOf(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (Json.str(m, k) != null) {
                return Json.str(m, k);
            }
        }
        return null;
    }

    /** Which of the given numbers (or, with is_iv_user_ids, user ids) are app users. */
    private Map<String, Object> enquireUsers(ApiServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        boolean byId = Json.bool(r.body, "is_iv_user_ids");
        for (Object o : Json.list(r.body, "contact_ids")) {
            if (byId || !(o instanceof Map)) {
                String id = Json.str(Json.map("v", o), "v");
                User u = byId ? api.accounts.byId.get(Json.asLong(id, -1)) : remember(r.user, id, null);
                if (u != null && u.verified) {
                    out.add(ivContact(u, byId ? u.phone : key(id)));
                }
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) o;
            String contact = Json.str(c, "contact_id");
            String name = ((firstOf(c, "first_name") == null ? "" : firstOf(c, "first_name")) + " "
                    + (firstOf(c, "last_name") == null ? "" : firstOf(c, "last_name"))).trim();
            User u = remember(r.user, contact, name.isEmpty() ? null : name);
            if (u != null) {
                out.add(ivContact(u, contact));
            }
        }
        return Json.map("status", "ok", "is_iv_user_ids", byId, "iv_contact_ids", out);
    }

    private Map<String, Object> fetchContacts(ApiServer.Req r) {
        User me = r.user;
        me.pendingEvents.remove("4");
        long after = Json.lng(r.body, "fetch_after_trno", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        long last = after;
        for (Map<String, Object> entry : me.addressBook.values()) {
            long t = Json.lng(entry, "trno", 0);
            User u = entry.get("iv_user_id") == null ? null : api.accounts.byId.get(Json.asLong(entry.get("iv_user_id"), 0));
            if (t > after && u != null) {
                out.add(Json.map("contactId", entry.get("contact"), "contactType", "tel", "contactSubType", "iv", "ivUserId",
                        u.id, "display_name", u.name(), "pic_uri", u.picUrl, "user_type", "iv", "lastFetchedTrNo", t,
                        "is_rm_conn", false));
                last = Math.max(last, t);
            }
        }
        Map<String, Object> m = Json.map("status", "ok", "contacts", out, "last_trno", last);
        if (Json.bool(r.body, "group_updates")) {
            api.messages.groupUpdates(me, Json.lng(r.body, "fetch_after_group_trno", 0), m);
        }
        return m;
    }

    /** Entries marked "d" leave the address book; the answer carries the entries back. */
    private Map<String, Object> updateContacts(ApiServer.Req r) {
        List<Map<String, Object>> lists = Json.maps(r.body, "contacts");
        for (Map<String, Object> l : lists) {
            if (!"d".equals(Json.str(l, "status"))) {
                continue;
            }
            for (Map<String, Object> c : Json.maps(l, "contact_list")) {
                long id = Json.lng(c, "iv_user_id", -1);
                for (Iterator<Map<String, Object>> it = r.user.addressBook.values().iterator(); it.hasNext(); ) {
                    if (Json.lng(it.next(), "iv_user_id", -2) == id) {
                        it.remove();
                    }
                }
            }
        }
        return Json.map("status", "ok", "contacts", lists, "status_msg", "updated");
    }

    private Map<String, Object> friends(ApiServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> entry : r.user.addressBook.values()) {
            User u = entry.get("iv_user_id") == null ? null : api.accounts.byId.get(Json.asLong(entry.get("iv_user_id"), 0));
            if (u != null) {
                out.add(Json.map("user_id", u.id, "iv_user_id", u.id, "name", u.name(), "pic_info", u.picUrl));
            }
        }
        return Json.map("status", "ok", "friend_list", out);
    }

    // ---- blocking ----

    private Map<String, Object> blockUnblock(ApiServer.Req r) {
        for (Map<String, Object> c : Json.maps(r.body, "contacts")) {
            String id = Json.str(c, "contact_id");
            if (id == null) {
                continue;
            }
            if ("b".equals(Json.str(c, "operation"))) {
                r.user.blocked.add(id);
            } else {
                r.user.blocked.remove(id);
            }
        }
        return Json.ok();
    }

    private Map<String, Object> blocked(ApiServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : r.user.blocked) {
            out.add(Json.map("blocked_contact_id", id));
        }
        return Json.map("status", "ok", "blocked_user_list", out);
    }

    /** True when the receiver blocked the sender, by user id or by number. */
    boolean blocks(User receiver, User sender) {
        for (String b : receiver.blocked) {
            if (b.equals(String.valueOf(sender.id)) || sender.owns(Accounts.digits(b))) {
                return true;
            }
        }
        return false;
    }

    // ---- following and posts ----

    private Map<String, Object> follow(ApiServer.Req r) {
        long id = Json.lng(r.body, "following_user_id", -1);
        if (!api.accounts.byId.containsKey(id)) {
            return Json.error(2, "no such user");
        }
        if ("U".equalsIgnoreCase(Json.str(r.body, "follow_unfollow_flag"))) {
            r.user.following.remove(id);
        } else {
            r.user.following.add(id);
        }
        return Json.ok();
    }

    private List<Map<String, Object>> following(User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long id : me.following) {
            User u = api.accounts.byId.get(id);
            out.add(Json.map("blogger_id", id, "blogger_type", "iv", "display_name", u.name(), "follow_status", "F",
                    "profile_picture_URI", u.picUrl));
        }
        return out;
    }

    /** Users of the country who have posted voice posts, with whether the caller follows them. */
    private Map<String, Object> bloggers(ApiServer.Req r) {
        String country = Json.str(r.body, "country_code");
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : api.accounts.byId.values()) {
            if (u.verified && (country == null || country.equals(Directory.countryCode(u.phone)))
                    && !api.messages.posts(u, 0, 1).isEmpty()) {
                out.add(Json.map("blogger_id", u.id, "blogger_type", "iv", "display_name", u.name(), "profile_picture_URI", u.picUrl,
                        "follow_status", r.user.following.contains(u.id) ? "F" : "U"));
            }
        }
        return Json.map("status", "ok", "celebrity_list", out);
    }

    private Map<String, Object> post(ApiServer.Req r) {
        if (!api.messages.post(r.user, Json.lng(r.body, "msg_id", -1), Json.str(r.body, "type"))) {
            return Json.error(2, "no such message");
        }
        return Json.ok();
    }

    private Map<String, Object> userPosts(ApiServer.Req r) {
        User u = api.accounts.byId.get(Json.lng(r.body, "user_id", -1));
        if (u == null) {
            return Json.error(2, "no such user");
        }
        List<Map<String, Object>> posts = api.messages.posts(u, Json.lng(r.body, "after_blog_id", 0),
                (int) Json.lng(r.body, "count_limit", 50));
        return Json.map("status", "ok", "blog_list", posts);
    }

    private Map<String, Object> followedPosts(ApiServer.Req r) {
        long after = Math.max(Json.lng(r.body, "fetch_after_blog_id", 0), Json.lng(r.body, "last_blog_id", 0));
        int max = (int) Json.lng(r.body, "fetch_max_rows", 50);
        List<Map<String, Object>> out = new ArrayList<>();
        long last = after;
        for (Long id : r.user.following) {
            for (Map<String, Object> p : api.messages.posts(api.accounts.byId.get(id), after, max)) {
                out.add(p);
                last = Math.max(last, Json.lng(p, "blog_id", 0));
            }
        }
        return Json.map("status", "ok", "blog_msgs", out, "last_blog_id", last);
    }
}
