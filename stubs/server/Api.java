// Stand-in for the app's server: the in-memory state and the API endpoints the client calls (served by StandInServer).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * State and endpoints. Each call is a form POST to a path; the answer is {status, payload}, failures
 * are status FAILED with the short message and the message text the client matches. Dates are seconds.
 */
final class Api {
    static final String API = "https://api.service.example";
    static final long SOME_TIME = 100L * 365 * 24 * 3600;

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final JSONArray seedUsers;
    private long nextId = 1000;

    private final Map<Long, Company> companies = new LinkedHashMap<>();
    private final Map<Long, Role> roles = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> sockets = new HashMap<>();
    private final Map<Long, Chat> channels = new LinkedHashMap<>();
    private final Map<Long, Chat> conversations = new LinkedHashMap<>();
    private final Map<Long, Msg> messages = new LinkedHashMap<>();
    private final Map<Long, Item> items = new LinkedHashMap<>();
    private final Map<Long, Share> shares = new LinkedHashMap<>();
    private final Map<Long, Note> notes = new LinkedHashMap<>();
    private final Map<Long, Token> tokens = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    private final Map<String, Long> pushBindings = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    /** OAuth logins begun at /auth/login, by state: that request (its device) with the code the sign-in page hands on. */
    private final Map<String, Req> oauth = new HashMap<>();
    private final Set<String> open = Set.of("/auth/method", "/auth/login", "/auth/logout", "/auth/check", "/auth/reset_password",
            "/auth/trusted_domains", "/auth/oauth", "/register/check_register_token", "/register/activate",
            "/register/resend_validation_email", "/register/auth");

    // ---------------------------------------------------------------------------------------------
    // State

    static final class Company {
        long id, quota, managerId;
        int maxUsers;
        String name, domain;
        JSONObject settings;
        JSONArray features;
    }

    static final class Role {
        long id, companyId, time;
        String name;
        JSONArray permissions;
        boolean editable, global;
    }

    static final class User {
        long id, companyId, roleId, joined, active, lastLogin, validated, deleted, keyTime;
        int language;
        String email, password, first, last, status = "", socketId, publicKey = "", privateKey = "";
        int keyVersion = 1;
        boolean notifications = true, readStatus = true, onlineStatus = true, newsletter;
        byte[] image;
        List<String> methods = new ArrayList<>();
    }

    static final class Session {
        String key, deviceId, appName, ip, pushId = "", socketId;
        long id, userId, created, lastRequest;
        boolean encryption, keyTransfer;
    }

    static final class Member {
        long joined, confirmation;
        boolean manager, write = true;
    }

    /** A channel or a conversation. */
    static final class Chat {
        String type;
        long id, companyId, created, lastAction;
        String name = "", description = "", kind = "closed", password = "", writable = "all", inviteable = "all";
        boolean encrypted, visible = true, requestRequired;
        final Map<Long, Member> members = new LinkedHashMap<>();
        final Map<Long, String> keys = new HashMap<>();
        final Map<Long, Long> muted = new HashMap<>();
        final Set<Long> pending = new HashSet<>(), requests = new HashSet<>(), favorites = new HashSet<>(), archived = new HashSet<>();
        final Map<Long, Long> requested = new HashMap<>();
    }

    static final class Msg {
        long id, sender, time, deleted;
        Chat chat;
        double micro;
        String text, iv = "", device = "", hash, kind = "message", type = "text";
        boolean encrypted;
        Double latitude, longitude;
        final List<Long> files = new ArrayList<>();
        final Set<Long> likes = new HashSet<>();
        final Map<Long, Long> seen = new LinkedHashMap<>();
        /** The tags each user put on the message (marks): user id -> tag id -> time. */
        final Map<Long, Map<Long, Long>> tags = new HashMap<>();
    }

    /** A file or a folder of the cloud. */
    static final class Item {
        long id, scopeId, parent, owner, uploaded, modified;
        int downloads;
        boolean folder;
        String name, scope, mime = "application/octet-stream", md5 = "";
        byte[] data = new byte[0];
    }

    static final class Share {
        long id, itemId, created;
        boolean folder;
        String key, password = "", status = "active";
    }

    static final class Note {
        long id, userId, senderId, time, seen;
        String type, text = "", status = "open", key = "";
        Chat chat;
        /** new_device: the session that signed in. */
        Session device;
    }

    /** A user group of a company (the contacts tab lists them). */
    static final class Group {
        long id, companyId;
        String name, description;
        final List<Long> members = new ArrayList<>();
    }

    static final class Token {
        long id, companyId, roleId, creator, expiry, time, lastUsage, deleted;
        int count, usage;
        String key, first = "", last = "";
    }

    static final class Download {
        final String mime;
        final byte[] data;

        Download(String mime, byte[] data) {
            this.mime = mime;
            this.data = data;
        }
    }

    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    final class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files;
        final String ip;
        Session session;
        User me;

        Req(Map<String, String> p, Map<String, byte[]> files, String ip) {
            this.p = p;
            this.files = files;
            this.ip = ip;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        long n(String k, long def) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long need(String k, String code, String message) {
            long v = n(k, -1);
            if (v < 0) throw new Fail(code, message);
            return v;
        }

        boolean flag(String k) {
            return s(k).equals("1") || s(k).equalsIgnoreCase("true");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Seed

    Api(JSONObject seed, StandInServer server) throws JSONException {
        this.server = server;
        long now = now();
        JSONArray a = seed.getJSONArray("companies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Company c = new Company();
            c.id = j.getLong("id");
            c.name = j.getString("name");
            c.domain = j.optString("domain");
            c.quota = j.optLong("quota", 1L << 30);
            c.maxUsers = j.optInt("max_users", 100);
            c.managerId = j.optLong("manager_id", -1);
            c.settings = j.optJSONObject("settings") != null ? j.getJSONObject("settings") : new JSONObject();
            c.features = j.optJSONArray("features") != null ? j.getJSONArray("features") : new JSONArray();
            companies.put(c.id, c);
        }
        a = seed.getJSONArray("roles");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Role r = new Role();
            r.id = j.getLong("id");
            r.companyId = j.getLong("company_id");
            r.name = j.getString("name");
            r.permissions = j.getJSONArray("permissions");
            r.editable = j.optBoolean("editable", true);
            r.time = now;
            roles.put(r.id, r);
        }
        seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject j = seedUsers.getJSONObject(i);
            User u = new User();
            u.id = j.getLong("id");
            u.email = j.getString("email");
            u.password = j.getString("password");
            u.first = j.getString("first_name");
            u.last = j.getString("last_name");
            u.companyId = j.getLong("company_id");
            u.roleId = j.getLong("role_id");
            u.status = j.optString("status");
            u.language = j.optInt("language", 0);
            u.validated = j.optBoolean("email_validated", true) ? now - 86400 : 0;
            u.joined = now - 30 * 86400;
            u.socketId = hex(16);
            JSONArray methods = j.optJSONArray("methods");
            for (int m = 0; methods != null && m < methods.length(); m++) u.methods.add(methods.getString(m));
            if (u.methods.isEmpty()) u.methods.add("regular");
            users.put(u.id, u);
        }
        a = seed.optJSONArray("groups") != null ? seed.getJSONArray("groups") : new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Group g = new Group();
            g.id = j.getLong("id");
            g.companyId = j.getLong("company_id");
            g.name = j.getString("name");
            g.description = j.optString("description");
            for (int m = 0; m < j.getJSONArray("members").length(); m++) g.members.add(j.getJSONArray("members").getLong(m));
            groups.put(g.id, g);
        }
        a = seed.getJSONArray("channels");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Chat c = seedChat("channel", j, now);
            c.companyId = j.getLong("company_id");
            c.name = j.getString("name");
            c.description = j.optString("description");
            c.kind = j.optString("type", "public");
            c.visible = j.optBoolean("visible", true);
            c.writable = j.optString("writable", "all");
            c.inviteable = j.optString("inviteable", "all");
            JSONArray managers = j.optJSONArray("managers");
            for (int m = 0; managers != null && m < managers.length(); m++) c.members.get(managers.getLong(m)).manager = true;
            channels.put(c.id, c);
        }
        a = seed.getJSONArray("conversations");
        for (int i = 0; i < a.length(); i++) {
            Chat c = seedChat("conversation", a.getJSONObject(i), now);
            c.companyId = users.get(c.members.keySet().iterator().next()).companyId;
            conversations.put(c.id, c);
        }
        a = seed.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Chat c = j.has("channel_id") ? channels.get(j.getLong("channel_id")) : conversations.get(j.getLong("conversation_id"));
            Msg m = newMessage(c, j.getLong("sender"), j.getString("text"), now - j.optLong("age", 0));
            c.lastAction = Math.max(c.lastAction, m.time);
        }
        a = seed.getJSONArray("register_tokens");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Token t = new Token();
            t.id = ++nextId;
            t.key = j.getString("token");
            t.companyId = j.getLong("company_id");
            t.roleId = j.getLong("role_id");
            t.first = j.optString("first_name");
            t.last = j.optString("last_name");
            t.count = j.optInt("count", 1);
            t.time = now;
            tokens.put(t.id, t);
        }
        routes();
    }

    private Chat seedChat(String type, JSONObject j, long now) throws JSONException {
        Chat c = new Chat();
        c.type = type;
        c.id = j.getLong("id");
        c.created = now - 20 * 86400;
        c.lastAction = c.created;
        JSONArray members = j.getJSONArray("members");
        for (int m = 0; m < members.length(); m++) {
            Member member = new Member();
            member.joined = c.created;
            c.members.put(members.getLong(m), member);
        }
        return c;
    }

    List<JSONObject> seedUsers() {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < seedUsers.length(); i++) list.add(seedUsers.optJSONObject(i));
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    synchronized JSONObject[] handle(String path, Map<String, String> params, Map<String, byte[]> files, String ip) {
        Req r = new Req(params, files, ip);
        try {
            Handler h = routes.get(path);
            if (h == null) throw new Fail("not_found", "unknown api call " + path);
            if (!open.contains(path)) {
                Session s = sessions.get(r.s("client_key"));
                if (s == null || !s.deviceId.equals(r.s("device_id")) || users.get(s.userId).deleted > 0) {
                    throw new Fail("app_auth_not_ok", "auth is no longer valid, reauth necessary");
                }
                s.lastRequest = now();
                s.ip = ip;
                r.session = s;
                r.me = users.get(s.userId);
                r.me.active = s.lastRequest;
            }
            JSONObject payload = h.handle(r);
            return new JSONObject[]{o("value", "OK", "short_message", "OK", "message", "OK"), payload};
        } catch (Fail f) {
            return new JSONObject[]{o("value", "FAILED", "short_message", f.code, "message", f.getMessage()), new JSONObject()};
        } catch (Exception e) {
            return new JSONObject[]{o("value", "ERROR", "short_message", "error_occurred", "message", String.valueOf(e)), new JSONObject()};
        }
    }

    private void routes() {
        // --- auth ------------------------------------------------------------------------------
        routes.put("/auth/method", r -> {
            if (!r.s("email").contains("@")) throw new Fail("missing_values", "missing values, email is required and has to be valid.");
            User u = userByEmail(r.s("email"));
            return o("methods", new JSONArray(u != null ? u.methods : List.of("regular")));
        });
        routes.put("/auth/login", r -> {
            if (!r.has("device_id")) throw new Fail("missing_values", "missing values, device_id required");
            User sso = userByEmail(r.s("email"));
            if (!r.has("password") && sso != null && sso.methods.contains("oauth")) {
                String state = hex(16);
                r.p.put("code", hex(16));
                oauth.put(state, r);
                return o("oauth", API + "/oauth/authorize?state=" + state);
            }
            if (!r.has("email") || !r.has("password")) throw new Fail("missing_values", "missing values, credentials required");
            User u = checkCredentials(r.s("email"), r.s("password"));
            Session s = login(u, r);
            return o("client_key", s.key, "userinfo", userInfo(u));
        });
        routes.put("/auth/oauth", r -> {
            Req begun = oauth.get(r.s("state"));
            if (begun == null || !begun.s("code").equals(r.s("code"))) throw new Fail("auth_failed", "wrong credentials");
            oauth.remove(r.s("state"));
            User u = userByEmail(begun.s("email"));
            return o("client_key", login(u, begun).key, "userinfo", userInfo(u));
        });
        routes.put("/register/auth", r -> {
            User u = checkCredentials(r.s("email"), r.s("password"));
            return o("user", o("userinfo", userInfo(u)));
        });
        routes.put("/auth/check", r -> {
            Session s = sessions.get(r.s("client_key"));
            boolean valid = s != null && s.deviceId.equals(r.s("device_id")) && users.get(s.userId).deleted == 0;
            if (valid) s.lastRequest = now();
            return o("success", valid);
        });
        routes.put("/auth/logout", r -> {
            if (!r.has("device_id")) throw new Fail("missing_values", "missing values, device_id required");
            boolean any = false;
            for (Session s : new ArrayList<>(sessions.values())) {
                if (s.deviceId.equals(r.s("device_id"))) {
                    endSession(s);
                    any = true;
                }
            }
            if (!any) throw new Fail("logout_failed", "logout was not successful");
            return o("success", true);
        });
        routes.put("/auth/reset_password", r -> {
            if (!r.s("email").contains("@")) throw new Fail("missing_values", "missing values, email is required and has to be valid.");
            return o("success", userByEmail(r.s("email")) != null);
        });
        routes.put("/auth/trusted_domains", r -> {
            JSONArray domains = new JSONArray();
            long id = 1;
            for (String host : new java.util.TreeSet<>(StandInServer.HOSTS)) {
                domains.put(o("id", id++, "domain", host, "certificate", server.certificatePem(),
                        "added", now(), "change", now(), "expiry", now() + 365 * 86400));
            }
            return o("domains", domains);
        });

        // --- account ---------------------------------------------------------------------------
        routes.put("/account/settings", r -> o("settings", o("email", r.me.email, "newsletter", r.me.newsletter,
                "notifications", r.me.notifications, "read_status", r.me.readStatus, "online_status", r.me.onlineStatus)));
        routes.put("/account/toggle_notifications", r -> {
            r.me.notifications = r.flag("status");
            return o("success", true);
        });
        routes.put("/account/toggle_read_status", r -> {
            r.me.readStatus = r.flag("status");
            return o("success", true);
        });
        routes.put("/account/toggle_online_status", r -> {
            r.me.onlineStatus = r.flag("status");
            userChanged(r.me, "online_status");
            return o("success", true);
        });
        routes.put("/account/store_profile_image", r -> {
            if (!r.has("imgBase64")) throw new Fail("no_picture_recieved", "no picture recieved");
            String b64 = r.s("imgBase64").replaceFirst("^data:[^,]*,", "");
            r.me.image = Base64.getMimeDecoder().decode(b64);
            userChanged(r.me, "profile_image");
            return o("success", true);
        });
        routes.put("/account/reset_profile_image", r -> {
            r.me.image = null;
            userChanged(r.me, "profile_image");
            return o("success", true);
        });
        routes.put("/account/change_password", r -> {
            if (!r.has("old_password") || !r.has("new_password")) {
                throw new Fail("missing_values", "new_password and old_password are required to change the password.");
            }
            if (!setting(r.me, "may_change_password", true)) throw new Fail("no_permission", "password of this account can not be changed.");
            if (!r.s("old_password").equals(r.me.password)) throw new Fail("old_password_incorrect", "existing password was not correct.");
            if (r.s("new_password").length() < 8) throw new Fail("new_password_to_short", "new_password must be at least 8 characters long.");
            r.me.password = r.s("new_password");
            return o("success", true);
        });
        routes.put("/account/change_email", r -> {
            String email = r.s("email").trim();
            if (email.isEmpty()) throw new Fail("email_invalid", "please submit a email address.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("email_invalid", "the submitted email address is invalid.");
            if (!setting(r.me, "may_change_email", true)) throw new Fail("no_permission", "email of this account can not be changed.");
            User other = userByEmail(email);
            if (other != null && other != r.me) throw new Fail("email_invalid", "the submitted email address is already in use.");
            r.me.email = email;
            r.me.validated = setting(r.me, "must_validate_email", false) ? 0 : now();
            userChanged(r.me, "email");
            return o("success", email);
        });
        routes.put("/account/change_status", r -> {
            r.me.status = r.s("status");
            userChanged(r.me, "status");
            return o("success", true);
        });
        routes.put("/account/list_active_devices", r -> {
            JSONArray devices = new JSONArray();
            // a session is kept from its login until its logout (lease: login + SOME_TIME); callable once it has a push id;
            // socket: the push host its socket is open on, empty without one
            for (Session s : sessions.values()) {
                if (s.userId != r.me.id) continue;
                devices.put(o("id", s.id, "device_id", s.deviceId, "user_id", s.userId, "app_name", s.appName,
                        "ip_address", s.ip, "last_login", s.created, "last_request", s.lastRequest, "encryption", s.encryption,
                        "callable", !s.pushId.isEmpty(), "key_transfer_support", s.keyTransfer, "connected", s.socketId != null,
                        "socket", s.socketId == null ? "" : "push.service.example", "socket_id", s.socketId == null ? "" : s.socketId, "lease", s.created + SOME_TIME,
                        "service", s.pushId.isEmpty() ? "" : "fcm", "service_device_id", s.pushId));
            }
            return o("devices", devices);
        });
        routes.put("/account/deactivate_device", r -> {
            if (!r.has("device_to_remove")) throw new Fail("no_device_id_specified", "a device_id has to be specified to deactivate an existing device.");
            boolean any = false;
            for (Session s : new ArrayList<>(sessions.values())) {
                if (s.userId == r.me.id && s.deviceId.equals(r.s("device_to_remove"))) {
                    endSession(s);
                    any = true;
                }
            }
            return o("success", any);
        });
        routes.put("/account/delete", r -> {
            if (!setting(r.me, "self_deletion", false)) {
                throw new Fail("self_deletion_prohibited", "a company setting is preventing this account from self-deletion.");
            }
            r.me.deleted = now();
            for (Session s : new ArrayList<>(sessions.values())) if (s.userId == r.me.id) endSession(s);
            for (Chat c : allChats()) c.members.remove(r.me.id);
            return o("success", true);
        });

        // --- users and companies ---------------------------------------------------------------
        routes.put("/users/me", r -> o("user", userInfo(r.me)));
        routes.put("/users/info", r -> o("user", user(sameCompany(r, r.n("user_id", -1)))));
        routes.put("/users/infos", r -> {
            JSONArray list = new JSONArray();
            JSONArray ids = array(r.s("user_ids"));
            for (int i = 0; i < ids.length(); i++) {
                User u = users.get(ids.optLong(i, -1));
                if (u != null && u.companyId == r.me.companyId) list.put(user(u));
            }
            return o("users", list);
        });
        routes.put("/users/listing", r -> {
            long company = r.n("company", r.me.companyId);
            member(r, company);
            List<User> list = users.values().stream().filter(u -> u.companyId == company && u.deleted == 0).collect(Collectors.toList());
            return o("users", page(list, r, this::user));
        });
        routes.put("/company/member", r -> o("companies", new JSONArray(List.of(company(companies.get(r.me.companyId), r.me)))));
        routes.put("/groups/get_company_groups", r -> {
            Company c = member(r, r.n("company", -1));
            JSONArray list = new JSONArray();
            for (Group g : groups.values()) {
                if (g.companyId == c.id) list.put(o("id", g.id, "name", g.name, "description", g.description, "count", g.members.size()));
            }
            return o("groups", list);
        });
        routes.put("/groups/list_members", r -> {
            Group g = groups.get(r.n("group_id", -1));
            if (g == null || g.companyId != r.me.companyId) throw new Fail("not_found", "group not found.");
            return o("members", page(g.members.stream().map(users::get).collect(Collectors.toList()), r, this::user));
        });
        routes.put("/company/settings", r -> o("settings", companySettings(member(r, r.n("company_id", -1)))));
        routes.put("/users/available_roles", r -> {
            Company c = member(r, r.n("company_id", -1));
            JSONArray list = new JSONArray();
            for (Role role : roles.values()) if (role.companyId == c.id) list.put(role(role));
            return o("roles", list);
        });
        routes.put("/users/create_register_link", r -> {
            Company c = member(r, r.n("company_id", -1));
            permission(r.me, "create_users_by_link", "admin_manage_invite_links");
            Role role = roles.get(r.n("role_id", -1));
            if (role == null || role.companyId != c.id) throw new Fail("missing_values", "role_id is not valid.");
            Token t = new Token();
            t.id = ++nextId;
            t.key = hex(12);
            t.companyId = c.id;
            t.roleId = role.id;
            t.creator = r.me.id;
            t.expiry = r.n("expiry", 0);
            t.count = (int) r.n("count", 0);
            t.time = now();
            tokens.put(t.id, t);
            return o("link", o("key", t.key, "id", t.id));
        });
        routes.put("/users/list_register_link", r -> {
            Company c = member(r, r.n("company_id", -1));
            permission(r.me, "create_users_by_link", "admin_manage_invite_links");
            JSONArray list = new JSONArray();
            for (Token t : tokens.values()) {
                if (t.companyId != c.id || t.deleted > 0 || t.creator == 0) continue;
                list.put(o("id", t.id, "key", t.key, "company_id", t.companyId, "user_id", t.creator,
                        "role", role(roles.get(t.roleId)), "expiry", t.expiry, "count", t.count, "usage", t.usage,
                        "last_usage", t.lastUsage, "time", t.time, "deleted", t.deleted));
            }
            return o("links", list);
        });
        routes.put("/users/delete_register_link", r -> {
            Token t = tokens.get(r.n("link_id", -1));
            if (t == null || t.companyId != r.me.companyId || t.deleted > 0) throw new Fail("not_found", "link not found.");
            permission(r.me, "create_users_by_link", "admin_manage_invite_links");
            t.deleted = now();
            return o("link", o("deleted", t.id));
        });

        // --- registration ----------------------------------------------------------------------
        routes.put("/register/check_register_token", r -> {
            if (!r.has("token")) throw new Fail("missing_values", "token is missing.");
            Token t = token(r.s("token"));
            if (t == null) throw new Fail("token_invalid", "token is not valid.");
            return o("token", o("company", o("name", companies.get(t.companyId).name),
                    "user", o("first_name", t.first, "last_name", t.last), "role", o("name", roles.get(t.roleId).name)));
        });
        routes.put("/register/activate", r -> {
            String code = r.has("token") ? r.s("token") : r.s("key");
            if (code.isEmpty()) throw new Fail("missing_values", "registration key or token missing.");
            Token t = token(code);
            if (t == null) throw new Fail("token_invalid", r.has("token") ? "token is not valid." : "key is not valid.");
            String email = r.s("email").trim();
            if (email.isEmpty()) throw new Fail("missing_values", "email is missing.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("email_invalid", "email address is not valid.");
            if (userByEmail(email) != null) throw new Fail("email_invalid", "email address is already in use.");
            if (r.s("password").length() < 8) throw new Fail("missing_values", "password is not allowed, min length required.");
            if (!r.s("password").equals(r.s("password_repeat"))) {
                throw new Fail("missing_values", "password and password repeat are not the same.");
            }
            String first = r.has("first_name") ? r.s("first_name") : t.first;
            String last = r.has("last_name") ? r.s("last_name") : t.last;
            if (first.trim().isEmpty() || last.trim().isEmpty()) throw new Fail("missing_values", "first or last name was not valid.");
            User u = new User();
            u.id = ++nextId;
            u.email = email;
            u.password = r.s("password");
            u.first = first.trim();
            u.last = last.trim();
            u.companyId = t.companyId;
            u.roleId = t.roleId;
            u.joined = now();
            u.socketId = hex(16);
            u.methods.add("regular");
            users.put(u.id, u);
            u.validated = setting(u, "must_validate_email", false) ? 0 : now();
            t.usage++;
            t.lastUsage = now();
            for (Chat c : channels.values()) {
                if (c.companyId == u.companyId && c.kind.equals("company")) addMember(c, u.id, null);
            }
            return o("success", o("key", hex(16), "user_id", u.id));
        });
        routes.put("/register/resend_validation_email", r -> {
            if (!r.has("email")) throw new Fail("missing_values", "email is missing.");
            User u = userByEmail(r.s("email"));
            return o("success", u != null && u.validated == 0);
        });

        // --- channels --------------------------------------------------------------------------
        routes.put("/channels/subscripted", r -> {
            long company = r.n("company", r.me.companyId);
            JSONArray list = new JSONArray();
            for (Chat c : channels.values()) {
                if (c.companyId == company && (c.members.containsKey(r.me.id) || c.requests.contains(r.me.id))) list.put(channel(c, r.me));
            }
            return o("channels", list);
        });
        routes.put("/channels/visible", r -> {
            Company company = member(r, r.n("company", -1));
            JSONArray list = new JSONArray();
            for (Chat c : channels.values()) {
                if (c.companyId == company.id && (c.visible || c.members.containsKey(r.me.id))) list.put(channel(c, r.me));
            }
            return o("channels", list);
        });
        routes.put("/channels/recommendations", r -> {
            if (!r.has("company")) throw new Fail("missing_values", "company_id has to be defined to get channel recommendations");
            Company company = member(r, r.n("company", -1));
            List<Chat> list = channels.values().stream()
                    .filter(c -> c.companyId == company.id && c.visible && !c.members.containsKey(r.me.id))
                    .sorted(Comparator.comparingInt((Chat c) -> -c.members.size())).collect(Collectors.toList());
            JSONArray out = new JSONArray();
            for (Chat c : list) out.put(channel(c, r.me));
            return o("channels", out);
        });
        routes.put("/channels/info", r -> {
            Chat c = channel(r);
            if (!c.members.containsKey(r.me.id) && !c.visible && !c.pending.contains(r.me.id)) {
                throw new Fail("not_a_member", "user is no member of defined channel.");
            }
            return o("channels", channel(c, r.me));
        });
        routes.put("/channels/members", r -> {
            Chat c = channel(r);
            if (!c.members.containsKey(r.me.id) && !c.visible) throw new Fail("not_a_member", "user is no member of defined channel.");
            return o("members", members(c, false));
        });
        routes.put("/channels/join", r -> {
            Chat c = channel(r);
            if (c.members.containsKey(r.me.id)) throw new Fail("membership already created", "user is already member of defined channel");
            if (c.companyId != r.me.companyId) throw new Fail("channel_not_found", "channel not found, password or invite required");
            boolean invited = c.pending.contains(r.me.id);
            if (!invited && ((c.kind.equals("closed") && !c.requestRequired) || (c.kind.equals("password") && !c.password.equals(r.s("password"))))) {
                throw new Fail("channel_not_found", "channel not found, password or invite required");
            }
            if (c.requestRequired && !invited) {
                c.requests.add(r.me.id);
                c.requested.put(r.me.id, now());
                for (Map.Entry<Long, Member> m : c.members.entrySet()) {
                    if (m.getValue().manager) note(m.getKey(), "membership_request", c, r.me.id, "");
                }
                return o("success", true, "channel", channel(c, r.me));
            }
            String key = invitationKey(c, r.me.id);
            addMember(c, r.me.id, key);
            return o("success", true, "channel", channel(c, r.me));
        });
        routes.put("/channels/leave", r -> {
            Chat c = channel(r);
            // Leaving a channel one has only asked to join withdraws the request (the app's revoke dialog).
            if (c.requests.remove(r.me.id)) return o("success", true);
            if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            removeMember(c, r.me.id, "left");
            return o("success", true);
        });
        routes.put("/channels/delete", r -> {
            Chat c = channel(r);
            if (!isManager(c, r.me.id) && !has(r.me, "admin_delete_channels")) {
                throw new Fail("no_permission", "no permission to delete this channel");
            }
            Set<Long> before = new HashSet<>(c.members.keySet());
            channels.remove(c.id);
            for (long uid : before) objectChange(uid, c, "deleted", o("id", c.id));
            return o("success", true);
        });
        routes.put("/channels/create", r -> {
            Company company = member(r, r.n("company", -1));
            String kind = r.has("type") ? r.s("type") : "closed";
            permission(r.me, kind.equals("public") ? "create_public_channels" : "create_channels", "create_channels");
            if (kind.equals("company")) permission(r.me, "admin_create_company_channels");
            String name = r.s("channel_name").trim();
            if (name.isEmpty()) throw new Fail("missing_values", "channel_id or channel_name undefined.");
            if (nameTaken(company.id, name, -1)) throw new Fail("channel_exists", "channel could not be created, name already in use");
            boolean encrypted = r.has("encryption_key");
            if (encrypted && kind.equals("public")) throw new Fail("channel_is_public", "public channels can not be encrypted.");
            Chat c = new Chat();
            c.type = "channel";
            c.id = ++nextId;
            c.companyId = company.id;
            c.name = name;
            c.description = r.s("description");
            c.kind = kind;
            c.password = r.s("password");
            c.encrypted = encrypted;
            c.created = c.lastAction = now();
            if (r.has("writable")) c.writable = r.s("writable");
            if (r.has("inviteable")) c.inviteable = r.s("inviteable");
            if (r.has("visible")) c.visible = r.flag("visible");
            c.requestRequired = r.flag("request_required");
            channels.put(c.id, c);
            addMember(c, r.me.id, encrypted ? r.s("encryption_key") : null);
            c.members.get(r.me.id).manager = true;
            if (kind.equals("company")) {
                for (User u : users.values()) if (u.companyId == company.id && u.deleted == 0) addMember(c, u.id, null);
            }
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/rename", r -> {
            Chat c = managed(r);
            String name = r.s("channel_name").trim();
            if (name.isEmpty()) throw new Fail("missing_values", "channel_id or channel_name undefined.");
            if (nameTaken(c.companyId, name, c.id)) throw new Fail("name_not_available", "this name is not available.");
            c.name = name;
            changed(c, "renamed");
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/editPassword", r -> {
            Chat c = managed(r);
            c.password = r.s("password");
            if (!c.kind.equals("company")) c.kind = c.password.isEmpty() ? (c.kind.equals("password") ? "public" : c.kind) : "password";
            changed(c, "changed");
            return o("success", true);
        });
        routes.put("/channels/changePermissions", r -> {
            Chat c = managed(r);
            for (String k : new String[]{"writable", "inviteable"}) {
                if (!r.has(k)) continue;
                if (!Set.of("all", "selected", "manager").contains(r.s(k))) throw new Fail("missing_values", k + " is not valid.");
                if (k.equals("writable")) c.writable = r.s(k);
                else c.inviteable = r.s(k);
            }
            changed(c, "changed");
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/addModeratorStatus", r -> {
            Chat c = managed(r);
            memberOf(c, r.n("user_id", -1)).manager = true;
            changed(c, "changed");
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/removeModeratorStatus", r -> {
            Chat c = managed(r);
            memberOf(c, r.n("user_id", -1)).manager = false;
            changed(c, "changed");
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/removeUser", r -> {
            Chat c = managed(r);
            long uid = r.n("user_id", -1);
            memberOf(c, uid);
            removeMember(c, uid, "removed");
            return o("channel", channel(c, r.me));
        });
        routes.put("/channels/availableInvites", r -> {
            if (!r.has("channel_id")) throw new Fail("no_channel_id", "please submit a channel id to search for contacts");
            Chat c = channel(r);
            if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is not a member of this channel.");
            String search = r.s("search").toLowerCase();
            List<User> list = users.values().stream().filter(u -> u.companyId == c.companyId && u.deleted == 0
                    && !c.members.containsKey(u.id) && !c.pending.contains(u.id)
                    && (u.first + " " + u.last + " " + u.email).toLowerCase().contains(search)).collect(Collectors.toList());
            return o("success", page(list, r, this::user));
        });
        routes.put("/channels/createInvite", r -> {
            Chat c = channel(r);
            if (!mayInvite(c, r.me.id)) throw new Fail("no_invite_permission", "you have no permission to invite users to this channel.");
            Map<Long, String> invited = memberList(r.s("users"));
            if (invited.isEmpty()) throw new Fail("invalid_or_missing_users_array", "the users array is either not existent or invalid json.");
            for (Map.Entry<Long, String> e : invited.entrySet()) {
                User u = users.get(e.getKey());
                if (u == null || u.companyId != c.companyId || c.members.containsKey(u.id)) continue;
                c.pending.add(u.id);
                Note n = note(u.id, "invite", c, r.me.id, r.s("text"));
                if (e.getValue() != null) n.key = e.getValue();
                server.emit(u.id, "new_invite", o("id", n.id, "channel_id", c.id, "sender", r.me.id));
            }
            return o("success", true);
        });
        routes.put("/channels/confirmMembershipRequest", r -> {
            Chat c = managed(r);
            long uid = r.n("user_id", -1);
            if (!c.requests.remove(uid)) throw new Fail("not_found", "no membership request of this user.");
            addMember(c, uid, r.has("key") ? r.s("key") : null);
            closeNotes(c, uid, "membership_request", "accepted");
            return o("success", true);
        });
        routes.put("/channels/declineMembershipRequest", r -> {
            Chat c = managed(r);
            long uid = r.n("user_id", -1);
            if (!c.requests.remove(uid)) throw new Fail("not_found", "no membership request of this user.");
            closeNotes(c, uid, "membership_request", "declined");
            return o("success", true);
        });
        routes.put("/channels/files", r -> o("files", chatFiles(channel(r), r)));
        routes.put("/channels/encryptionUpgradeAvailable", r -> {
            if (!r.has("channel_id")) throw new Fail("missing_values", "please submit a channel id to check for upgrade");
            Chat c = channel(r);
            if (!isManager(c, r.me.id)) throw new Fail("no_permission", "no permission to check for upgrade");
            return o("shouldUpgrade", !c.encrypted && !c.kind.equals("public"));
        });
        routes.put("/channels/upgradeChannelEncryption", r -> {
            Chat c = managed(r);
            if (c.kind.equals("public")) throw new Fail("channel_is_public", "public channels can not be encrypted.");
            upgrade(c, r.s("users"));
            return o("success", true);
        });

        // --- conversations ---------------------------------------------------------------------
        routes.put("/message/conversations", r -> {
            boolean archive = r.flag("archive");
            List<Chat> list = conversations.values().stream()
                    .filter(c -> c.members.containsKey(r.me.id) && c.archived.contains(r.me.id) == archive)
                    .sorted(Comparator.comparingLong((Chat c) -> -c.lastAction)).collect(Collectors.toList());
            boolean skip = r.flag("skipUserObjects");
            return o("conversations", page(list, r, c -> conversation(c, r.me, skip)));
        });
        routes.put("/message/conversation", r -> o("conversation", conversation(conversation(r), r.me, false)));
        routes.put("/message/createConversation", r -> o("conversation", conversation(createConversation(r, false), r.me, false)));
        routes.put("/message/createEncryptedConversation",
                r -> o("conversation", conversation(createConversation(r, true), r.me, false)));
        routes.put("/message/changeConversationName", r -> {
            Chat c = conversation(r);
            c.name = r.s("name").trim();
            changed(c, "renamed");
            return o("conversation", conversation(c, r.me, false));
        });
        routes.put("/message/archiveConversation", r -> {
            Chat c = conversation(r);
            c.archived.add(r.me.id);
            objectChange(r.me.id, c, "archived", conversation(c, r.me, true));
            return o("success", true);
        });
        routes.put("/message/set_favorite", r -> {
            Chat c = r.has("channel_id") ? channel(r) : conversation(r);
            if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            if (r.flag("favorite")) c.favorites.add(r.me.id);
            else c.favorites.remove(r.me.id);
            return o("success", true);
        });
        routes.put("/message/files", r -> o("files", chatFiles(conversation(r), r)));
        routes.put("/message/encryptionUpgradeAvailable", r -> o("shouldUpgrade", !conversation(r).encrypted));
        routes.put("/message/upgradeConversationEncryption", r -> {
            upgrade(conversation(r), r.s("users"));
            return o("success", true);
        });

        // --- messages --------------------------------------------------------------------------
        routes.put("/message/send", r -> {
            boolean toChannel = r.s("target").equals("channel") || (!r.has("target") && r.has("channel_id"));
            Chat c = toChannel ? channel(r) : conversation(r);
            if (!c.members.containsKey(r.me.id)) {
                throw toChannel ? new Fail("not_a_member", "user is no member of defined channel.") : new Fail("not_a_member", "user is not a member of this conversation.");
            }
            if (!mayWrite(c, r.me.id)) throw new Fail("no_permission", "messaging has been disabled");
            JSONArray files = array(r.s("files"));
            if (r.s("text").isEmpty() && files.length() == 0 && !r.has("latitude")) throw new Fail("missing_values", "text or files missing.");
            Msg m = newMessage(c, r.me.id, r.s("text"), now());
            m.iv = r.s("iv");
            m.encrypted = r.flag("encrypted");
            m.device = r.session.deviceId;
            m.type = r.has("type") ? r.s("type") : (r.has("latitude") ? "location" : "text");
            if (r.has("latitude") && r.has("longitude")) {
                m.latitude = Double.valueOf(r.s("latitude"));
                m.longitude = Double.valueOf(r.s("longitude"));
            }
            for (int i = 0; i < files.length(); i++) {
                Item f = items.get(files.optLong(i, -1));
                if (f == null || f.folder || !maySee(f, r.me)) throw new Fail("not_found", "file not found.");
                m.files.add(f.id);
            }
            c.archived.clear();
            for (long uid : c.members.keySet()) {
                if (uid == r.me.id) continue;
                server.emit(uid, "notification", o("message", message(m, users.get(uid)), "reciever", user(users.get(uid)), "type", c.type));
            }
            for (Session s : sessions.values()) {
                if (s.userId == r.me.id && !s.deviceId.equals(r.session.deviceId)) {
                    server.emitToRoom("device-" + s.deviceId, "message_sync", message(m, r.me));
                }
            }
            return o("message", message(m, r.me));
        });
        routes.put("/message/content", r -> {
            Chat c = r.s("source").equals("channel") || (!r.has("source") && r.has("channel_id")) ? channel(r) : conversation(r);
            if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            long after = r.n("timestamp", -1), before = r.n("before_timestamp", -1);
            List<Msg> list = messages.values().stream().filter(m -> m.chat == c && (after < 0 || m.time >= after)
                    && (before < 0 || m.time < before)).sorted(Comparator.comparingDouble((Msg m) -> -m.micro)).collect(Collectors.toList());
            JSONArray page = page(list, r, m -> message(m, r.me));
            if (!r.flag("preview")) {
                int offset = (int) Math.max(0, r.n("offset", 0));
                for (int i = offset; i < offset + page.length(); i++) seen(list.get(i), r.me.id);
            }
            return o("messages", page);
        });
        routes.put("/message/hash", r -> {
            for (Msg m : messages.values()) {
                if (m.hash.equals(r.s("hash")) && m.chat.members.containsKey(r.me.id)) return o("message", message(m, r.me));
            }
            throw new Fail("not_found", "message not found.");
        });
        routes.put("/message/delete", r -> {
            Msg m = message(r);
            if (m.sender != r.me.id && !(m.chat.type.equals("channel") && isManager(m.chat, r.me.id))) {
                throw new Fail("no_permission", "no permission to delete this message.");
            }
            m.deleted = now();
            m.text = "";
            m.files.clear();
            for (long uid : m.chat.members.keySet()) objectChange(uid, m.chat, "message_deleted", o("id", m.id));
            return o("success", true);
        });
        routes.put("/message/like", r -> o("success", message(r).likes.add(r.me.id)));
        routes.put("/message/unlike", r -> o("success", message(r).likes.remove(r.me.id)));
        routes.put("/tags/addToMessage", r -> {
            Msg m = message(r);
            m.tags.computeIfAbsent(r.me.id, k -> new LinkedHashMap<>()).putIfAbsent(r.n("tag_id", -1), now());
            return o("message", message(m, r.me));
        });
        routes.put("/tags/removeFromMessage", r -> {
            Msg m = message(r);
            m.tags.getOrDefault(r.me.id, new HashMap<>()).remove(r.n("tag_id", -1));
            return o("message", message(m, r.me));
        });
        routes.put("/search/messages", r -> {
            // Without a chat id: every chat of the user.
            Chat c = r.has("channel_id") ? channel(r) : r.has("conversation_id") ? conversation(r) : null;
            if (c != null && !c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            // Seconds; the app (SearchManager) sends the newer bound as start_time and the older one as end_time.
            long start = r.n("start_time", 0), end = r.n("end_time", Long.MAX_VALUE);
            long from = Math.min(start, end), to = Math.max(start, end);
            JSONArray list = new JSONArray();
            for (Msg m : messages.values()) {
                boolean inChat = c == null ? m.chat.members.containsKey(r.me.id) : m.chat == c;
                if (inChat && m.deleted == 0 && m.time >= from && m.time <= to) list.put(message(m, r.me));
            }
            return o("results", o("messages", list));
        });

        // --- notifications and push ------------------------------------------------------------
        routes.put("/notifications/get", r -> {
            long since = r.n("timestamp", -1);
            boolean action = r.flag("actionRequired");
            List<Note> list = notes.values().stream().filter(n -> n.userId == r.me.id && (since < 0 || n.time * 1000 >= since)
                    && (!action || n.status.equals("open"))).sorted(Comparator.comparingLong((Note n) -> -n.id)).collect(Collectors.toList());
            JSONArray page = page(list, r, this::note);
            for (Note n : list) if (n.seen == 0) n.seen = now();
            return o("notifications", page);
        });
        routes.put("/notifications/delete", r -> {
            Note n = notes.get(r.n("notification_id", -1));
            if (n == null || n.userId != r.me.id) throw new Fail("not_found", "notification not found.");
            notes.remove(n.id);
            return o("success", true);
        });
        routes.put("/invite/accept", r -> {
            Note n = invite(r);
            n.status = "accepted";
            n.chat.pending.remove(r.me.id);
            addMember(n.chat, r.me.id, n.key.isEmpty() ? null : n.key);
            return o("success", true);
        });
        routes.put("/invite/decline", r -> {
            Note n = invite(r);
            n.status = "declined";
            n.chat.pending.remove(r.me.id);
            return o("success", true);
        });
        routes.put("/push/add", r -> {
            if (!r.has("push_id")) throw new Fail("missing_values", "push_id missing.");
            r.session.pushId = r.s("push_id");
            return o("success", true, "push_id", r.session.pushId, "service", r.s("type").equals("android") ? "fcm" : r.s("type"));
        });
        routes.put("/push/revoke", r -> {
            boolean known = !r.session.pushId.isEmpty() && r.session.pushId.equals(r.s("push_id"));
            if (known) r.session.pushId = "";
            return o("success", known);
        });
        routes.put("/push/disable_notifications", r -> {
            Chat c = pushTarget(r);
            long duration = r.n("duration", 0);
            c.muted.put(r.me.id, now() + (duration > 0 ? duration : SOME_TIME));
            long binding = ++nextId;
            pushBindings.put(c.type + c.id + "/" + r.me.id, binding);
            // The app (MuteChooserDialog) takes the answer as the end of the mute, in seconds.
            return o("success", c.muted.get(r.me.id));
        });
        routes.put("/push/enable_notifications", r -> {
            Chat c = pushTarget(r);
            c.muted.remove(r.me.id);
            Long binding = pushBindings.remove(c.type + c.id + "/" + r.me.id);
            return o("success", binding == null ? -1 : binding);
        });

        // --- keys ------------------------------------------------------------------------------
        routes.put("/security/store_key_pair", r -> {
            if (!r.has("private_key") || !r.has("public_key")) throw new Fail("missing_values", "private_key and public_key are required.");
            r.me.privateKey = r.s("private_key");
            r.me.publicKey = r.s("public_key");
            r.me.keyTime = now();
            r.me.keyVersion = r.me.privateKey.contains("\"salt\":\"\"") ? 1 : 2;
            userChanged(r.me, "public_key");
            return o("keys", keys(r.me));
        });
        routes.put("/security/get_private_key", r -> r.me.privateKey.isEmpty() ? new JSONObject() : o("keys", keys(r.me)));
        routes.put("/security/get_missing_keys", r -> {
            long uid = r.n("user_id", -1);
            JSONArray ch = new JSONArray(), co = new JSONArray();
            for (Chat c : allChats()) {
                if (c.encrypted && c.members.containsKey(uid) && !c.keys.containsKey(uid) && c.keys.containsKey(r.me.id)) {
                    (c.type.equals("channel") ? ch : co).put(o("id", c.id, "key", c.keys.get(r.me.id)));
                }
            }
            return o("content", o("channels", ch, "conversations", co));
        });
        routes.put("/security/set_missing_key", r -> {
            Chat c = (r.s("type").equals("channel") ? channels : conversations).get(r.n("type_id", -1));
            long uid = r.n("user_id", -1);
            if (c == null || !c.keys.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            if (!c.members.containsKey(uid) || !r.has("key")) throw new Fail("missing_values", "user_id or key is undefined.");
            giveKey(c, uid, r.s("key"));
            return o("success", true);
        });
        routes.put("/security/get_personal_access_keys", r -> {
            JSONArray ch = new JSONArray(), co = new JSONArray();
            for (Chat c : allChats()) {
                String key = c.keys.get(r.me.id);
                if (key != null && c.members.containsKey(r.me.id)) (c.type.equals("channel") ? ch : co).put(o("id", c.id, "key", key));
            }
            return o("keys", o("channels", ch, "conversations", co));
        });
        routes.put("/security/set_personal_access_keys", r -> {
            JSONObject keys = object(r.s("keys"));
            for (String type : new String[]{"channels", "conversations"}) {
                JSONObject part = keys.optJSONObject(type);
                if (part == null) continue;
                for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String id = it.next();
                    Chat c = (type.equals("channels") ? channels : conversations).get(Long.parseLong(id));
                    if (c != null && c.members.containsKey(r.me.id)) c.keys.put(r.me.id, part.getString(id));
                }
            }
            return o("success", true);
        });
        routes.put("/security/reset_content_key", r -> {
            Chat c = r.has("channel_id") ? channel(r) : conversation(r);
            if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
            // no key for anyone and not encrypted: the next open's upgrade check offers the upgrade that hands out a new key
            c.keys.clear();
            c.encrypted = false;
            Msg m = newMessage(c, r.me.id, "", now());
            m.kind = "key_resetted";
            changed(c, "key_resetted");
            return o("success", true);
        });

        // --- files -----------------------------------------------------------------------------
        routes.put("/file/upload", this::upload);
        routes.put("/file/info", r -> o("file", file(visibleItem(r, "file_id", false), r.me)));
        routes.put("/file/quota", r -> {
            String scope = r.s("type");
            long id = r.n("type_id", -1);
            scopeAccess(scope, id, r.me);
            long total = companies.get(r.me.companyId).quota, used = 0;
            for (Item i : items.values()) {
                if (!i.folder && i.scope.equals(scope) && i.scopeId == id) used += i.data.length;
            }
            return o("quota", o("absolute", space(total, total), "free", space(total - used, total), "used", space(used, total)));
        });
        routes.put("/file/move", r -> {
            Item f = ownItem(r, "file_id", false);
            f.parent = folderIn(r.n("parent_id", 0), f);
            f.modified = now();
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/file/rename", r -> {
            Item f = ownItem(r, "file_id", false);
            if (!r.has("name")) throw new Fail("missing_values", "name missing.");
            f.name = r.s("name");
            f.modified = now();
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/file/delete", r -> {
            Item f = ownItem(r, "file_id", false);
            items.remove(f.id);
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/file/shares", r -> {
            Item f = visibleItem(r, "file_id", false);
            JSONArray ch = new JSONArray(), co = new JSONArray();
            Set<Chat> seen = new HashSet<>();
            for (Msg m : messages.values()) {
                if (m.files.contains(f.id) && m.chat.members.containsKey(r.me.id) && seen.add(m.chat)) {
                    if (m.chat.type.equals("channel")) ch.put(channel(m.chat, r.me));
                    else co.put(conversation(m.chat, r.me, false));
                }
            }
            return o("shares", o("channels", ch, "conversations", co));
        });
        routes.put("/folder/get", r -> {
            String scope = r.s("type");
            long id = r.n("type_id", -1), folder = r.n("folder_id", 0);
            scopeAccess(scope, id, r.me);
            JSONArray folders = new JSONArray(), files = new JSONArray();
            for (Item i : items.values()) {
                if (!i.scope.equals(scope) || i.scopeId != id || i.parent != folder) continue;
                if (i.folder) folders.put(file(i, r.me));
                else if (!r.flag("folder_only")) files.put(file(i, r.me));
            }
            return o("content", o("folder", folders, "files", files));
        });
        routes.put("/folder/create", r -> {
            String scope = r.s("type");
            long id = r.n("type_id", -1);
            scopeAccess(scope, id, r.me);
            if (!r.has("folder_name")) throw new Fail("missing_values", "folder_name missing.");
            Item f = new Item();
            f.id = ++nextId;
            f.folder = true;
            f.scope = scope;
            f.scopeId = id;
            f.name = r.s("folder_name");
            f.owner = r.me.id;
            f.uploaded = f.modified = now();
            f.parent = folderIn(r.n("parent_id", 0), f);
            for (Item i : items.values()) {
                if (i.folder && i.scope.equals(scope) && i.scopeId == id && i.parent == f.parent && i.name.equals(f.name)) {
                    throw new Fail("duplicate name", "a folder with this name already exists at the destination.");
                }
            }
            items.put(f.id, f);
            fileChange(f, r.me.id);
            return o("folder", file(f, r.me));
        });
        routes.put("/folder/move", r -> {
            Item f = ownItem(r, "folder_id", true);
            long parent = folderIn(r.n("parent_id", 0), f);
            for (long p = parent; p != 0; p = items.get(p).parent) {
                if (p == f.id) throw new Fail("no_permission", "a folder can not be moved into itself.");
            }
            f.parent = parent;
            f.modified = now();
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/folder/rename", r -> {
            Item f = ownItem(r, "folder_id", true);
            if (!r.has("name")) throw new Fail("missing_values", "name missing.");
            f.name = r.s("name");
            f.modified = now();
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/folder/delete", r -> {
            Item f = ownItem(r, "folder_id", true);
            deleteTree(f);
            fileChange(f, r.me.id);
            return o("success", true);
        });
        routes.put("/share/get", r -> {
            boolean folder = r.has("folder_id");
            Item f = visibleItem(r, folder ? "folder_id" : "file_id", folder);
            for (Share s : shares.values()) if (s.itemId == f.id) return o("share", share(s));
            return o("share", new JSONObject());   // not shared: an empty share
        });
        routes.put("/share/create", r -> {
            boolean folder = r.has("folder_id");
            Item f = ownItem(r, folder ? "folder_id" : "file_id", folder);
            Share s = shares.values().stream().filter(x -> x.itemId == f.id).findFirst().orElse(null);
            if (s == null) {
                s = new Share();
                s.id = ++nextId;
                s.itemId = f.id;
                s.folder = folder;
                s.key = hex(16);
                s.created = now();
                shares.put(s.id, s);
            }
            s.password = r.s("password");
            s.status = "active";
            return o("share", share(s));
        });
        routes.put("/share/revoke", r -> {
            Share s = shareOf(r, true);
            s.status = "revoked";
            return o("share", share(s));
        });
        routes.put("/share/reactivate", r -> {
            Share s = shareOf(r, true);
            s.status = "active";
            return o("share", share(s));
        });
        routes.put("/share/delete", r -> {
            Share s = shareOf(r, true);
            shares.remove(s.id);
            return o("share", shares.containsKey(s.id));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions and users

    private User checkCredentials(String email, String password) {
        User u = userByEmail(email);
        if (u == null || u.deleted > 0 || !u.password.equals(password)) throw new Fail("auth_failed", "wrong credentials");
        if (u.validated == 0) throw new Fail("email_not_validated", "email address must be validated first");
        return u;
    }

    private Session login(User u, Req r) {
        for (Session old : new ArrayList<>(sessions.values())) if (old.deviceId.equals(r.s("device_id"))) sessions.remove(old.key);
        Session s = new Session();
        s.id = ++nextId;
        s.key = hex(20);
        s.userId = u.id;
        s.deviceId = r.s("device_id");
        s.appName = r.s("app_name");
        s.ip = r.ip;
        s.created = s.lastRequest = now();
        s.encryption = r.flag("encrypted");
        s.keyTransfer = r.flag("key_transfer_support");
        u.lastLogin = s.created;
        for (Session other : sessions.values()) {
            if (other.userId != u.id) continue;
            server.emitToRoom("device-" + other.deviceId, "new_device_connected", o("device_id", s.deviceId, "ip_address", s.ip));
            if (s.keyTransfer && !u.privateKey.isEmpty()) {
                server.emitToRoom("device-" + other.deviceId, "key_sync_request", o("device_id", s.deviceId, "ip_address", s.ip,
                        "timestamp", s.created, "location", new JSONObject(), "worm", ""));
            }
        }
        if (sessions.values().stream().anyMatch(o -> o.userId == u.id)) note(u.id, "new_device", null, u.id, s.appName).device = s;
        sessions.put(s.key, s);
        return s;
    }

    private void endSession(Session s) {
        sessions.remove(s.key);
        for (Session other : sessions.values()) {
            if (other.userId == s.userId) {
                server.emitToRoom("device-" + other.deviceId, "device_disconnected", o("device_id", s.deviceId, "ip_address", s.ip));
            }
        }
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User sameCompany(Req r, long id) {
        User u = users.get(id);
        if (u == null || u.companyId != r.me.companyId) throw new Fail("not_found", "user is no member of defined company.");
        return u;
    }

    private Company member(Req r, long companyId) {
        Company c = companies.get(companyId);
        if (c == null || r.me.companyId != companyId) throw new Fail("not_a_member", "user is no member of defined company.");
        return c;
    }

    private boolean has(User u, String permission) {
        JSONArray p = roles.get(u.roleId).permissions;
        for (int i = 0; i < p.length(); i++) if (p.optString(i).equals(permission)) return true;
        return false;
    }

    private void permission(User u, String... any) {
        for (String p : any) if (has(u, p)) return;
        if (any[0].contains("channel")) throw new Fail("no_channel_permission", "account has no permission to create channels");
        throw new Fail("no_permission", "no permission for this action.");
    }

    private boolean setting(User u, String key, boolean def) {
        Object v = companies.get(u.companyId).settings.opt(key);
        return v == null ? def : (v instanceof Boolean ? (Boolean) v : !String.valueOf(v).matches("0|false|off|default_off"));
    }

    private Token token(String key) {
        for (Token t : tokens.values()) {
            if (t.key.equals(key) && t.deleted == 0 && (t.expiry == 0 || t.expiry > now()) && (t.count == 0 || t.usage < t.count)) return t;
        }
        return null;
    }

    private void userChanged(User u, String event) {
        for (User other : users.values()) {
            if (other.companyId == u.companyId) {
                server.emit(other.id, "object_change", o("user_id", u.id, "time", now(), "type", "userinfo", "event", event,
                        "object", other.id == u.id ? userInfo(u) : user(u)));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Push socket (called by StandInServer)

    synchronized Session socketRegistered(String socketId, String clientKey, String deviceId) {
        Session s = sessions.get(clientKey);
        if (s == null || !s.deviceId.equals(deviceId)) return null;
        s.socketId = socketId;
        sockets.put(socketId, s);
        return s;
    }

    synchronized boolean hasSocket(long userId) {
        for (Session s : sockets.values()) {
            if (s.userId == userId) return true;
        }
        return false;
    }

    synchronized void socketClosed(String socketId) {
        Session s = sockets.remove(socketId);
        if (s != null && socketId.equals(s.socketId)) s.socketId = null;
    }

    synchronized void typing(String socketId, String type, long chatId) {
        Session s = sockets.get(socketId);
        Chat c = (type.equals("channel") ? channels : conversations).get(chatId);
        if (s == null || c == null || !c.members.containsKey(s.userId)) return;
        for (long uid : c.members.keySet()) if (uid != s.userId) server.emit(uid, "user-started-typing", type, c.id, s.userId);
    }

    synchronized void messageRead(String socketId, long messageId) {
        Session s = sockets.get(socketId);
        Msg m = messages.get(messageId);
        if (s != null && m != null && m.chat.members.containsKey(s.userId)) seen(m, s.userId);
    }

    synchronized void sentMissingKey(String socketId, JSONObject data) {
        Session s = sockets.get(socketId);
        boolean channel = data.has("channel_id");
        Chat c = (channel ? channels : conversations).get(data.optLong(channel ? "channel_id" : "conversation_id", -1));
        long receiver = data.optLong("reciever", -1);
        if (s == null || c == null || !c.keys.containsKey(s.userId) || !c.members.containsKey(receiver)) return;
        giveKey(c, receiver, data.optString("key"));
    }

    synchronized void keySync(String socketId, String event, JSONObject payload) {
        Session s = sockets.get(socketId);
        if (s == null) return;
        JSONObject data = o("device_id", s.deviceId, "timestamp", now());
        if (payload != null) put(data, "payload", payload);
        for (Session other : sessions.values()) {
            if (other.userId == s.userId && other != s) server.emitToRoom("device-" + other.deviceId, event, data);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Chats

    private List<Chat> allChats() {
        List<Chat> all = new ArrayList<>(channels.values());
        all.addAll(conversations.values());
        return all;
    }

    private Chat channel(Req r) {
        if (!r.has("channel_id")) throw new Fail("no_channel_id", "channel_id is undefined");
        Chat c = channels.get(r.n("channel_id", -1));
        if (c == null) throw new Fail("channel_not_found", "channel was not found in database.");
        return c;
    }

    private Chat conversation(Req r) {
        Chat c = conversations.get(r.n("conversation_id", -1));
        if (c == null || !c.members.containsKey(r.me.id)) throw new Fail("not_found", "conversation not found.");
        return c;
    }

    private Chat managed(Req r) {
        if (!r.has("channel_id")) throw new Fail("missing_values", "channel_id or user_id is undefined.");
        Chat c = channel(r);
        if (!isManager(c, r.me.id)) throw new Fail("no_permission", "user is no admin of defined channel.");
        return c;
    }

    private Member memberOf(Chat c, long uid) {
        Member m = c.members.get(uid);
        if (m == null) throw new Fail("not_a_member", "user is no member of defined channel.");
        return m;
    }

    private Chat pushTarget(Req r) {
        Chat c = (r.s("type").equals("channel") ? channels : conversations).get(r.n("content_id", -1));
        if (c == null || !c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
        return c;
    }

    private boolean isManager(Chat c, long uid) {
        Member m = c.members.get(uid);
        return m != null && m.manager;
    }

    private boolean mayWrite(Chat c, long uid) {
        if (c.type.equals("conversation") || c.writable.equals("all")) return true;
        Member m = c.members.get(uid);
        return m.manager || (c.writable.equals("selected") && m.write);
    }

    private boolean mayInvite(Chat c, long uid) {
        Member m = c.members.get(uid);
        return m != null && (m.manager || c.inviteable.equals("all"));
    }

    private boolean nameTaken(long company, String name, long except) {
        return channels.values().stream().anyMatch(c -> c.companyId == company && c.id != except && c.name.equalsIgnoreCase(name));
    }

    private String invitationKey(Chat c, long uid) {
        for (Note n : notes.values()) {
            if (n.chat == c && n.userId == uid && n.type.equals("invite") && n.status.equals("open")) {
                n.status = "accepted";
                c.pending.remove(uid);
                return n.key.isEmpty() ? null : n.key;
            }
        }
        return null;
    }

    private void addMember(Chat c, long uid, String key) {
        if (c.members.containsKey(uid)) return;
        Member m = new Member();
        m.joined = m.confirmation = now();
        c.members.put(uid, m);
        if (key != null && !key.isEmpty()) c.keys.put(uid, key);
        Msg joined = newMessage(c, uid, "", now());
        joined.kind = "joined";
        changed(c, "joined");
        if (c.encrypted && !c.keys.containsKey(uid)) {
            for (Map.Entry<Long, String> holder : c.keys.entrySet()) {
                note(holder.getKey(), "key_request", c, uid, "");
                server.emit(holder.getKey(), "key_request", o("user_id", holder.getKey(), "asking_user", uid));
            }
        }
    }

    private void removeMember(Chat c, long uid, String event) {
        Set<Long> before = new HashSet<>(c.members.keySet());
        c.members.remove(uid);
        c.keys.remove(uid);
        Msg left = newMessage(c, uid, "", now());
        left.kind = "left";
        for (long other : before) objectChange(other, c, event, other == uid ? o("id", c.id) : chatJson(c, users.get(other)));
    }

    private void giveKey(Chat c, long uid, String key) {
        c.keys.put(uid, key);
        closeNotes(c, uid, "key_request", "accepted");
        server.emit(uid, "recieving_key", o(c.type + "_id", c.id));
    }

    private void upgrade(Chat c, String usersJson) {
        Map<Long, String> keys = memberList(usersJson);
        if (keys.values().stream().anyMatch(k -> k == null)) {
            throw new Fail("invalid_or_missing_users_array", "the users array is either not existent or invalid json.");
        }
        for (Map.Entry<Long, String> e : keys.entrySet()) if (c.members.containsKey(e.getKey())) c.keys.put(e.getKey(), e.getValue());
        c.encrypted = true;
        changed(c, "encrypted");
    }

    private Chat createConversation(Req r, boolean encrypted) {
        permission(r.me, "create_conversations");
        Map<Long, String> members = memberList(r.s("members"));
        members.putIfAbsent(r.me.id, null);
        for (long uid : members.keySet()) sameCompany(r, uid);
        if (members.size() < 2) throw new Fail("missing_values", "members missing.");
        if (encrypted && members.values().stream().anyMatch(k -> k == null)) {
            throw new Fail("invalid_or_missing_users_array", "the users array is either not existent or invalid json.");
        }
        for (Chat c : conversations.values()) {
            if (c.encrypted == encrypted && c.members.keySet().equals(members.keySet())) {
                if (encrypted && !c.keys.containsKey(r.me.id)) c.keys.putAll(members);
                c.archived.remove(r.me.id);
                return c;
            }
        }
        Chat c = new Chat();
        c.type = "conversation";
        c.id = ++nextId;
        c.companyId = r.me.companyId;
        c.encrypted = encrypted;
        c.created = c.lastAction = now();
        for (Map.Entry<Long, String> e : members.entrySet()) {
            Member m = new Member();
            m.joined = c.created;
            c.members.put(e.getKey(), m);
            if (e.getValue() != null) c.keys.put(e.getKey(), e.getValue());
        }
        conversations.put(c.id, c);
        changed(c, "created");
        return c;
    }

    private void changed(Chat c, String event) {
        c.lastAction = now();
        for (long uid : c.members.keySet()) objectChange(uid, c, event, chatJson(c, users.get(uid)));
    }

    private void objectChange(long uid, Chat c, String event, JSONObject object) {
        server.emit(uid, "object_change", o("user_id", uid, "time", now(), "type", c.type, "event", event, "object", object));
    }

    // ---------------------------------------------------------------------------------------------
    // Messages and notifications

    private Msg newMessage(Chat c, long sender, String text, long time) {
        Msg m = new Msg();
        m.id = ++nextId;
        m.chat = c;
        m.sender = sender;
        m.text = text;
        m.time = time;
        m.micro = time + (m.id % 1000000) / 1e6;
        m.hash = md5((m.id + ":" + time + ":" + text).getBytes(StandardCharsets.UTF_8));
        m.seen.put(sender, time);
        c.lastAction = Math.max(c.lastAction, time);
        messages.put(m.id, m);
        return m;
    }

    private Msg message(Req r) {
        Msg m = messages.get(r.n("message_id", -1));
        if (m == null || !m.chat.members.containsKey(r.me.id) || m.deleted > 0) throw new Fail("not_found", "message not found.");
        return m;
    }

    private void seen(Msg m, long uid) {
        m.seen.putIfAbsent(uid, now());
    }

    private Note note(long uid, String type, Chat c, long sender, String text) {
        Note n = new Note();
        n.id = ++nextId;
        n.userId = uid;
        n.type = type;
        n.chat = c;
        n.senderId = sender;
        n.text = text;
        n.time = now();
        notes.put(n.id, n);
        return n;
    }

    private void closeNotes(Chat c, long about, String type, String status) {
        for (Note n : notes.values()) {
            if (n.chat == c && n.type.equals(type) && n.status.equals("open") && (n.senderId == about || n.userId == about)) n.status = status;
        }
    }

    private Note invite(Req r) {
        Note n = notes.get(r.n("invite_id", -1));
        if (n == null || n.userId != r.me.id || !n.type.equals("invite") || !channels.containsKey(n.chat.id)) {
            throw new Fail("not_found", "invite not found.");
        }
        if (!n.status.equals("open")) throw new Fail("error_joining_channel", "invite was already answered.");
        return n;
    }

    // ---------------------------------------------------------------------------------------------
    // Files

    private JSONObject upload(Req r) {
        byte[] chunk = r.files.get("file");
        if (chunk == null) throw new Fail("missing_values", "file missing.");
        String scope = r.s("type");
        long scopeId = r.n("type_id", -1);
        scopeAccess(scope, scopeId, r.me);
        String id = r.session.key + "/" + r.s("resumableIdentifier");
        TreeMap<Integer, byte[]> parts = uploads.computeIfAbsent(id, k -> new TreeMap<>());
        parts.put((int) r.n("resumableChunkNumber", 1), chunk);
        int total = (int) r.n("resumableTotalChunks", 1);
        if (parts.size() < total) return new JSONObject();
        uploads.remove(id);
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        for (byte[] b : parts.values()) all.write(b, 0, b.length);
        Item f = new Item();
        f.id = ++nextId;
        f.scope = scope;
        f.scopeId = scopeId;
        f.name = r.has("resumableFilename") ? r.s("resumableFilename") : r.s("file#filename");
        f.mime = mime(f.name, r.s("resumableType"));
        f.owner = r.me.id;
        f.uploaded = f.modified = now();
        f.parent = folderIn(r.n("folder", 0), f);
        f.data = all.toByteArray();
        f.md5 = md5(f.data);
        items.put(f.id, f);
        fileChange(f, r.me.id);
        return o("file", file(f, r.me));
    }

    synchronized Download download(String path, Map<String, String> p) {
        if (path.equals("/file/download")) {
            Item f = null;
            if (p.containsKey("share")) {
                for (Share s : shares.values()) {
                    if (s.key.equals(p.get("share")) && s.status.equals("active") && !s.folder
                            && (s.password.isEmpty() || s.password.equals(p.get("password")))) f = items.get(s.itemId);
                }
            } else {
                try {
                    f = items.get(Long.parseLong(p.getOrDefault("id", p.getOrDefault("file_id", "-1"))));
                } catch (NumberFormatException ignored) {
                }
            }
            if (f == null || f.folder) return null;
            f.downloads++;
            return new Download(f.mime, f.data);
        }
        if (path.equals("/oauth/authorize")) {
            // The identity provider's sign-in page: its link is the redirect to the app host with the code.
            Req begun = oauth.get(p.getOrDefault("state", ""));
            if (begun == null) return null;
            // No sign-in is asked before the code is handed on, unlike an OAuth authorization
            // endpoint, which authenticates the user first.
            String back = "https://app.messenger.example/oauth?code=" + begun.s("code") + "&state=" + p.get("state");
            return new Download("text/html", ("<html><body><a href=\"" + back + "\">Sign in</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/account/image")) {
            User u = null;
            try {
                u = users.get(Long.parseLong(p.getOrDefault("user_id", "-1")));
            } catch (NumberFormatException ignored) {
            }
            return u == null || u.image == null ? null : new Download("image/jpeg", u.image);
        }
        return null;
    }

    private void scopeAccess(String scope, long id, User u) {
        boolean ok;
        switch (scope) {
            case "personal":
            case "profile":
                ok = id == u.id;
                break;
            case "channel":
                ok = channels.containsKey(id) && channels.get(id).members.containsKey(u.id);
                break;
            case "conversation":
                ok = conversations.containsKey(id) && conversations.get(id).members.containsKey(u.id);
                break;
            case "company":
                ok = id == u.companyId;
                break;
            default:
                ok = false;
        }
        if (!ok) throw new Fail("no_permission", "no permission to access these files.");
    }

    private boolean maySee(Item f, User u) {
        try {
            scopeAccess(f.scope, f.scopeId, u);
            return true;
        } catch (Fail e) {
            return messages.values().stream().anyMatch(m -> m.files.contains(f.id) && m.chat.members.containsKey(u.id));
        }
    }

    private Item visibleItem(Req r, String key, boolean folder) {
        Item f = items.get(r.n(key, -1));
        if (f == null || f.folder != folder || !maySee(f, r.me)) throw new Fail("not_found", (folder ? "folder" : "file") + " not found.");
        return f;
    }

    private Item ownItem(Req r, String key, boolean folder) {
        Item f = items.get(r.n(key, -1));
        if (f == null || f.folder != folder) throw new Fail("not_found", (folder ? "folder" : "file") + " not found.");
        scopeAccess(f.scope, f.scopeId, r.me);
        return f;
    }

    private long folderIn(long folder, Item f) {
        if (folder == 0) return 0;
        Item parent = items.get(folder);
        if (parent == null || !parent.folder || !parent.scope.equals(f.scope) || parent.scopeId != f.scopeId) {
            throw new Fail("not_found", "folder not found.");
        }
        return folder;
    }

    private void deleteTree(Item f) {
        items.remove(f.id);
        for (Item child : new ArrayList<>(items.values())) if (child.parent == f.id) deleteTree(child);
    }

    private Share shareOf(Req r, boolean own) {
        boolean folder = r.has("folder_id");
        Item f = own ? ownItem(r, folder ? "folder_id" : "file_id", folder) : visibleItem(r, folder ? "folder_id" : "file_id", folder);
        for (Share s : shares.values()) if (s.itemId == f.id) return s;
        throw new Fail("not_found", "share not found.");
    }

    private void fileChange(Item f, long actor) {
        JSONObject file = file(f, users.get(actor));
        if (!items.containsKey(f.id)) put(file, "status", "deleted");   // the client removes it on this status
        JSONObject data = o("user_id", actor, "file", file, "time", now());
        Set<Long> to = new HashSet<>();
        switch (f.scope) {
            case "channel":
                if (channels.containsKey(f.scopeId)) to.addAll(channels.get(f.scopeId).members.keySet());
                break;
            case "conversation":
                if (conversations.containsKey(f.scopeId)) to.addAll(conversations.get(f.scopeId).members.keySet());
                break;
            case "company":
                for (User u : users.values()) if (u.companyId == f.scopeId) to.add(u.id);
                break;
            default:
                to.add(f.scopeId);
        }
        for (long uid : to) server.emit(uid, "file_change", data);
    }

    private JSONArray chatFiles(Chat c, Req r) {
        if (!c.members.containsKey(r.me.id)) throw new Fail("not_a_member", "user is no member of defined channel.");
        String search = r.s("searchTerm").toLowerCase();
        Set<Long> ids = new java.util.LinkedHashSet<>();
        for (Msg m : messages.values()) if (m.chat == c) ids.addAll(m.files);
        for (Item i : items.values()) if (!i.folder && i.scope.equals(c.type) && i.scopeId == c.id) ids.add(i.id);
        List<Item> list = ids.stream().map(items::get).filter(i -> i != null && i.name.toLowerCase().contains(search)).collect(Collectors.toList());
        return page(list, r, i -> file(i, r.me));
    }

    // ---------------------------------------------------------------------------------------------
    // JSON of the objects, as the client reads them

    private JSONObject role(Role role) {
        boolean unused = users.values().stream().noneMatch(u -> u.roleId == role.id);
        return o("id", role.id, "name", role.name, "company_id", role.companyId, "editable", role.editable,
                "global", role.global, "permissions", role.permissions, "time", role.time, "unused", unused);
    }

    private JSONObject user(User u) {
        JSONObject j = o("id", u.id, "manager", companies.get(u.companyId).managerId == u.id, "first_name", u.first, "last_name", u.last,
                "image", u.image == null ? "" : API + "/account/image?user_id=" + u.id + "&v=" + u.image.length,
                "time_joined", u.joined, "active", u.active, "online", online(u), "status", u.status,
                "public_key", u.publicKey, "socket_id", u.socketId);
        if (u.deleted > 0) put(j, "deleted", u.deleted);
        if (!u.status.isEmpty()) put(j, "user_status", status(u));
        return j;
    }

    /** The user's status as the company's list has it (with its notifications flag), else as free text. */
    private JSONObject status(User u) {
        JSONArray list = companies.get(u.companyId).settings.optJSONArray("status");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            if (s != null && s.optString("name").equalsIgnoreCase(u.status)) return merge(o("company_id", u.companyId), s);
        }
        return o("id", 0, "name", u.status, "company_id", u.companyId, "notifications", 1);
    }

    private boolean online(User u) {
        return u.onlineStatus && sessions.values().stream().anyMatch(s -> s.userId == u.id && s.socketId != null);
    }

    private JSONObject userInfo(User u) {
        JSONObject j = user(u);
        put(j, "notifications", u.notifications ? 1 : 0);
        put(j, "language", u.language);
        put(j, "email", u.email);
        if (u.validated > 0) put(j, "emailValidated", u.validated);
        if (u.lastLogin > 0) put(j, "last_login", u.lastLogin);
        put(j, "settings", companySettings(companies.get(u.companyId)));
        put(j, "permissions", roles.get(u.roleId).permissions);
        return j;
    }

    private JSONObject keys(User u) {
        return o("user_id", u.id, "private_key", u.privateKey, "public_key", u.publicKey, "time", u.keyTime, "deleted", false,
                "version", u.keyVersion);
    }

    private JSONObject company(Company c, User viewer) {
        User manager = users.get(c.managerId);
        JSONArray permissions = roles.get(viewer.roleId).permissions;
        int unread = 0;
        for (Chat ch : channels.values()) if (ch.companyId == c.id && ch.members.containsKey(viewer.id)) unread += unread(ch, viewer.id);
        JSONObject j = o("id", c.id, "name", c.name, "quota", c.quota, "max_users", c.maxUsers,
                "user_count", users.values().stream().filter(u -> u.companyId == c.id && u.deleted == 0).count(),
                "online_payment", false, "freemium", false, "is_member", true, "is_admin", has(viewer, "admin_edit_company_settings"),
                "read_only_admin", has(viewer, "admin_view_company_settings") && !has(viewer, "admin_edit_company_settings"),
                "domain", c.domain, "provider", "", "logo", "", "logo_url", "", "unread_messages", unread,
                "settings", companySettings(c), "maps", "[]", "permission", permissions.toString(), "features", c.features.toString());
        if (manager != null) {
            put(j, "manager", o("id", manager.id, "first_name", manager.first, "last_name", manager.last, "email", manager.email,
                    "email_validated", manager.validated, "image", "", "language", manager.language, "last_login", manager.lastLogin,
                    "notifications", manager.notifications ? 1 : 0, "quota", c.quota, "socket_id", manager.socketId,
                    "active", manager.active, "deleted", manager.deleted));
        }
        return j;
    }

    private JSONObject companySettings(Company c) {
        JSONObject j = object(c.settings.toString());
        put(j, "company_id", c.id);
        return j;
    }

    private JSONObject chatJson(Chat c, User viewer) {
        return c.type.equals("channel") ? channel(c, viewer) : conversation(c, viewer, false);
    }

    private JSONObject chatBase(Chat c, User viewer) {
        JSONObject j = o("id", c.id, "encrypted", c.encrypted, "key", c.keys.getOrDefault(viewer.id, ""), "name", c.name,
                "last_action", c.lastAction, "favorite", c.favorites.contains(viewer.id));
        if (c.muted.containsKey(viewer.id) && c.muted.get(viewer.id) > now()) put(j, "muted", c.muted.get(viewer.id));
        return j;
    }

    private int unread(Chat c, long uid) {
        int n = 0;
        for (Msg m : messages.values()) if (m.chat == c && m.deleted == 0 && !m.seen.containsKey(uid)) n++;
        return n;
    }

    private JSONObject channel(Chat c, User viewer) {
        JSONObject j = chatBase(c, viewer);
        Member m = c.members.get(viewer.id);
        JSONObject membership = o("is_member", m != null, "may_manage", m != null && m.manager, "write", m != null && mayWrite(c, viewer.id));
        if (m != null) {
            put(membership, "joined", m.joined);
            put(membership, "confirmation", m.confirmation);
            if (c.muted.containsKey(viewer.id)) put(membership, "muted", c.muted.get(viewer.id));
        } else if (c.requests.contains(viewer.id)) {
            put(membership, "joined", c.requested.get(viewer.id)); // asked to join, not confirmed: the app shows it pending
        }
        JSONArray pending = new JSONArray(), requests = new JSONArray();
        for (long id : c.pending) pending.put(o("id", id));
        for (long id : c.requests) requests.put(o("id", id));
        return merge(j, o("unread", m == null ? 0 : unread(c, viewer.id), "company", c.companyId, "type", c.kind,
                "request_required", c.requestRequired, "protected", !c.password.isEmpty(), "description", c.description,
                "visible", c.visible, "membership", membership, "members", members(c, false), "pending", pending,
                "requests", requests, "writable", c.writable, "inviteable", c.inviteable));
    }

    private JSONObject conversation(Chat c, User viewer, boolean idsOnly) {
        boolean online = c.members.keySet().stream().anyMatch(id -> id != viewer.id && online(users.get(id)));
        // The other members: the client counts, names and keys a conversation by them and adds the own id itself.
        JSONArray others = new JSONArray();
        for (long id : c.members.keySet()) if (id != viewer.id) others.put(idsOnly ? o("id", id) : user(users.get(id)));
        return merge(chatBase(c, viewer), o("created", c.created, "unread_messages", unread(c, viewer.id), "online", online,
                "members", others));
    }

    private JSONArray members(Chat c, boolean idsOnly) {
        JSONArray a = new JSONArray();
        for (long id : c.members.keySet()) {
            JSONObject member = idsOnly ? o("id", id) : user(users.get(id));
            // In a channel's member list the app reads "manager" as the channel's manager (Channel: selectedIds).
            if (!idsOnly && c.type.equals("channel")) put(member, "manager", c.members.get(id).manager);
            a.put(member);
        }
        return a;
    }

    private JSONObject message(Msg m, User viewer) {
        JSONArray files = new JSONArray(), seen = new JSONArray(), tags = new JSONArray();
        for (long id : m.files) if (items.containsKey(id)) files.put(file(items.get(id), viewer));
        for (Map.Entry<Long, Long> t : m.tags.getOrDefault(viewer.id, new HashMap<>()).entrySet()) tags.put(o("id", t.getKey(), "time", t.getValue()));
        for (Map.Entry<Long, Long> s : m.seen.entrySet()) {
            User u = users.get(s.getKey());
            if (s.getKey() != m.sender && u.readStatus) {
                seen.put(o("user_id", u.id, "first_name", u.first, "last_name", u.last, "time", s.getValue()));
            }
        }
        JSONObject j = o("id", m.id, "sender", user(users.get(m.sender)), m.chat.type + "_id", m.chat.id, "text", m.text,
                "device", m.device, "hash", m.hash, "time", m.time, "micro_time", m.micro, "kind", m.kind, "type", m.type,
                "files", files, "seen", seen, "tags", tags, "liked", m.likes.contains(viewer.id), "likes", m.likes.size(),
                "encrypted", m.encrypted, "unread", !m.seen.containsKey(viewer.id), "iv", m.iv, "links", new JSONArray());
        if (m.deleted > 0) put(j, "deleted", m.deleted);
        if (m.latitude != null) put(j, "location", o("latitude", m.latitude, "longitude", m.longitude));
        return j;
    }

    private JSONObject file(Item f, User viewer) {
        String ext = f.folder || !f.name.contains(".") ? "" : f.name.substring(f.name.lastIndexOf('.') + 1);
        boolean mayDelete;
        try {
            scopeAccess(f.scope, f.scopeId, viewer);
            mayDelete = true;
        } catch (Fail e) {
            mayDelete = false;
        }
        boolean mayShare = mayDelete && setting(viewer, "share_links", true);
        long bytes = folderSize(f);
        JSONObject j = o("id", f.id, "name", f.name, "type", f.scope, "type_id", f.scopeId, "parent_id", f.parent,
                "owner_id", f.owner, "uploaded", f.uploaded, "modified", f.modified, "status", "ok",
                "permission", "r" + (mayDelete ? "d" : "") + (mayShare ? "s" : ""), "encrypted", false, "e2e_iv", "",
                "size_byte", bytes, "size", (bytes + 1023) / 1024, "size_string", sizeString(bytes));
        if (!f.folder) {
            merge(j, o("ext", ext, "mime", f.mime, "folder", f.parent, "md5", f.md5, "times_downloaded", f.downloads,
                    "preview", f.mime.startsWith("image/") ? API + "/file/download?id=" + f.id : "",
                    "download_url", API + "/file/download?id=" + f.id));
        }
        return j;
    }

    private long folderSize(Item f) {
        if (!f.folder) return f.data.length;
        long size = 0;
        for (Item child : items.values()) if (child.parent == f.id) size += folderSize(child);
        return size;
    }

    private static String sizeString(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int u = 0;
        while (value >= 1024 && u < units.length - 1) {
            value /= 1024;
            u++;
        }
        return (value < 10 ? String.format(java.util.Locale.ROOT, "%.1f", value) : String.valueOf(Math.round(value))) + " " + units[u];
    }

    private JSONObject share(Share s) {
        return o("id", s.id, "created", s.created, "file_id", s.folder ? 0 : s.itemId, "folder_id", s.folder ? s.itemId : 0,
                "status", s.status, "key", s.key, "url", API + "/file/download?share=" + s.key, "protected", !s.password.isEmpty());
    }

    private JSONObject note(Note n) {
        JSONObject content = o("id", n.id, "sender", user(users.get(n.senderId)), "reciepient", user(users.get(n.userId)),
                "time", n.time, "text", n.text, "status", n.status);
        if (n.chat != null) put(content, n.chat.type, chatJson(n.chat, users.get(n.userId)));
        // The client reads these types' content as the asking user, the channel with its requests, the new device.
        if (n.type.equals("key_request")) content = user(users.get(n.senderId));
        if (n.type.equals("membership_request")) content = chatJson(n.chat, users.get(n.userId));
        if (n.type.equals("new_device")) content = o("id", n.device.created, "device_id", n.device.deviceId, "user_id", n.userId,
                "app_name", n.device.appName, "ip_address", n.device.ip, "last_login", n.device.created);
        JSONObject j = o("id", n.id, "type", n.type, "time", n.time, "content", content);
        if (n.seen > 0) put(j, "seen", n.seen);
        return j;
    }

    private static JSONObject space(long bytes, long total) {
        String[] units = {"kb", "mb", "gb", "tb"};
        double value = bytes / 1024.0;
        int u = 0;
        while (value >= 1024 && u < units.length - 1) {
            value /= 1024;
            u++;
        }
        return o("kb", bytes / 1024, "percent", total == 0 ? 0 : (int) (bytes * 100 / total), "unit", units[u],
                "value", Math.round(value * 100) / 100.0);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private <T> JSONArray page(List<T> list, Req r, java.util.function.Function<T, JSONObject> json) {
        int offset = (int) Math.max(0, r.n("offset", 0));
        long limit = r.n("limit", -1);
        JSONArray a = new JSONArray();
        for (int i = offset; i < list.size() && (limit <= 0 || i < offset + limit); i++) a.put(json.apply(list.get(i)));
        return a;
    }

    /** A members/users field: [1,2] or [{"id":"1","key":"…"}]; ids map to their key or null. */
    private static Map<Long, String> memberList(String json) {
        Map<Long, String> out = new LinkedHashMap<>();
        JSONArray a = array(json);
        for (int i = 0; i < a.length(); i++) {
            JSONObject entry = a.optJSONObject(i);
            if (entry != null) {
                long id = entry.optLong("id", -1);
                String key = entry.optString("key", "");
                if (id >= 0) out.put(id, key.isEmpty() ? null : key);
            } else if (a.optLong(i, -1) >= 0) {
                out.put(a.optLong(i), null);
            }
        }
        return out;
    }

    private static JSONArray array(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONObject object(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            put(into, k, from.opt(k));
        }
        return into;
    }

    private static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String mime(String name, String given) {
        String lower = name.toLowerCase();
        Map<String, String> known = Map.of(".jpg", "image/jpeg", ".jpeg", "image/jpeg", ".png", "image/png", ".gif", "image/gif",
                ".pdf", "application/pdf", ".txt", "text/plain", ".mp4", "video/mp4", ".m4a", "audio/mp4");
        for (Map.Entry<String, String> e : known.entrySet()) if (lower.endsWith(e.getKey())) return e.getValue();
        return given.isEmpty() ? "application/octet-stream" : given;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
