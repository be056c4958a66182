/* Stand-in for the app's backend, which can't be had: its in-memory data (accounts, codes, files, collections). */
package com.jalrivia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Everything the server knows, in memory; every method is synchronized on the store.
 * Collections hold JSON records keyed by their "id"; get/list/find hand out copies, so a change
 * goes through insert/update/remove. At start every array of objects in data.json becomes the
 * collection of the same name (articles, ads, cars, shops...); other values there are read with
 * {@link #data(String)}.
 */
public final class Store {

    public static final String DATA = "/com/jalrivia/backend/data.json";
    /** A verification code is good for this long. */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    /** An uploaded file. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextId = 100001;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> collections = new HashMap<>();
    private final JsonObject data;
    private final List<BiConsumer<Account, JsonObject>> mycenterFillers = new ArrayList<>();

    public Store() {
        data = load();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray() && v.getAsJsonArray().size() > 0
                    && v.getAsJsonArray().get(0).isJsonObject()) {
                for (JsonElement item : v.getAsJsonArray()) {
                    insert(e.getKey(), item.getAsJsonObject());
                }
            }
        }
    }

    static JsonObject load() {
        try (InputStream in = Store.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException(DATA + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new unique id (a decimal string). */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** "yyyy-MM-dd HH:mm:ss" now. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- data file ----

    /** A copy of a top-level value of data.json (null if absent). */
    public synchronized JsonElement data(String key) {
        JsonElement v = data.get(key);
        return v == null ? null : v.deepCopy();
    }

    // ---- accounts ----

    /** The new account, or null if the phone is taken. */
    public synchronized Account register(String phone, String password, String displayName) {
        if (byPhone.containsKey(phone)) {
            return null;
        }
        Account a = new Account(newId(), phone, password, displayName);
        accounts.put(a.id, a);
        byPhone.put(phone, a);
        return a;
    }

    /** The account if phone and password match, else null. */
    public synchronized Account login(String phone, String password) {
        Account a = byPhone.get(phone);
        return a != null && a.password.equals(password) ? a : null;
    }

    public synchronized Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    public synchronized Account byPhone(String phone) {
        return byPhone.get(phone);
    }

    public synchronized boolean setPassword(String phone, String password) {
        Account a = byPhone.get(phone);
        if (a == null) {
            return false;
        }
        a.password = password;
        return true;
    }

    public synchronized void setHead(String accountId, String fid) {
        accounts.get(accountId).headFid = fid;
    }

    /** A real-name application: the account goes to AUTH_PENDING until an operator decides. */
    public synchronized void submitAuth(String accountId, String realname, String idNumber,
                                        String cardPositive, String cardReverse) {
        Account a = accounts.get(accountId);
        a.realname = realname;
        a.idNumber = idNumber;
        a.cardPositive = cardPositive;
        a.cardReverse = cardReverse;
        a.authState = Account.AUTH_PENDING;
    }

    /** Operator: approve a pending real-name application. False if none is pending. */
    public synchronized boolean approveAuth(String accountId) {
        return decideAuth(accountId, Account.AUTH_APPROVED);
    }

    /** Operator: refuse a pending real-name application. False if none is pending. */
    public synchronized boolean refuseAuth(String accountId) {
        return decideAuth(accountId, Account.AUTH_REFUSED);
    }

    private boolean decideAuth(String accountId, String state) {
        Account a = accounts.get(accountId);
        if (a == null || !Account.AUTH_PENDING.equals(a.authState)) {
            return false;
        }
        a.authState = state;
        return true;
    }

    /** Adds delta (may be negative) to the balance. False, and no change, if it would go below 0. */
    public synchronized boolean addBalance(String accountId, BigDecimal delta) {
        Account a = accounts.get(accountId);
        BigDecimal b = a.balance.add(delta);
        if (b.signum() < 0) {
            return false;
        }
        a.balance = b;
        return true;
    }

    /** Lets an area add fields to every user/mycenter reply (e.g. waitpay, shopname). */
    public synchronized void onMycenter(BiConsumer<Account, JsonObject> filler) {
        mycenterFillers.add(filler);
    }

    synchronized List<BiConsumer<Account, JsonObject>> mycenterFillers() {
        return new ArrayList<>(mycenterFillers);
    }

    // ---- verification codes ----

    /** A new 6-digit code for phone+xtype; it replaces the previous one. */
    public synchronized String newCode(String phone, String xtype) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + xtype, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
        return code;
    }

    /** True if code is the live code for phone+xtype; it is used up then. */
    public synchronized boolean useCode(String phone, String xtype, String code) {
        String key = phone + "|" + xtype;
        Code c = codes.get(key);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    // ---- uploaded files ----

    public synchronized String putFile(String name, String contentType, byte[] bytes) {
        String fid = newId();
        files.put(fid, new StoredFile(name, contentType, bytes));
        return fid;
    }

    /** Stores a file under a fid the data file names (e.g. a picture of a seeded record). */
    public synchronized void putFile(String fid, String name, String contentType, byte[] bytes) {
        files.put(fid, new StoredFile(name, contentType, bytes));
    }

    public synchronized StoredFile file(String fid) {
        return files.get(fid);
    }

    // ---- generic collections ----

    /**
     * Stores a copy of record; gives it "id" (and "_id", which several screens read) if it has
     * none. Returns a copy of what was stored.
     */
    public synchronized JsonObject insert(String collection, JsonObject record) {
        JsonObject r = record.deepCopy();
        if (!r.has("id")) {
            r.addProperty("id", r.has("_id") ? r.get("_id").getAsString() : newId());
        }
        if (!r.has("_id")) {
            r.addProperty("_id", r.get("id").getAsString());
        }
        collections.computeIfAbsent(collection, k -> new LinkedHashMap<>()).put(r.get("id").getAsString(), r);
        return r.deepCopy();
    }

    /** A copy of the record, or null. */
    public synchronized JsonObject get(String collection, String id) {
        LinkedHashMap<String, JsonObject> c = collections.get(collection);
        JsonObject r = c == null || id == null ? null : c.get(id);
        return r == null ? null : r.deepCopy();
    }

    /** Copies of all records, oldest first. */
    public synchronized List<JsonObject> list(String collection) {
        return find(collection, r -> true);
    }

    /** Copies of the matching records, oldest first. */
    public synchronized List<JsonObject> find(String collection, Predicate<JsonObject> match) {
        List<JsonObject> out = new ArrayList<>();
        LinkedHashMap<String, JsonObject> c = collections.get(collection);
        if (c != null) {
            for (JsonObject r : c.values()) {
                if (match.test(r)) {
                    out.add(r.deepCopy());
                }
            }
        }
        return out;
    }

    public synchronized int count(String collection, Predicate<JsonObject> match) {
        return find(collection, match).size();
    }

    /** Changes the stored record in place; returns a copy of the result, or null if there is none. */
    public synchronized JsonObject update(String collection, String id, Consumer<JsonObject> change) {
        LinkedHashMap<String, JsonObject> c = collections.get(collection);
        JsonObject r = c == null || id == null ? null : c.get(id);
        if (r == null) {
            return null;
        }
        change.accept(r);
        return r.deepCopy();
    }

    public synchronized boolean remove(String collection, String id) {
        LinkedHashMap<String, JsonObject> c = collections.get(collection);
        return c != null && id != null && c.remove(id) != null;
    }

    // ---- operator decisions on applications, service requests and dream orders ----

    /** Kinds of review records in "applications" (their state is an Account.AUTH_* code). */
    public static final String PARTNER = "partner";
    public static final String IMPORTER = "importer";
    public static final String DREAMER = "dreamer";

    private final List<Consumer<JsonObject>> approvalListeners = new ArrayList<>();

    /** Lets an area act on an application the moment it is approved (e.g. open the partner's shop). */
    public synchronized void onApproved(Consumer<JsonObject> listener) {
        approvalListeners.add(listener);
    }

    /** The account's application of that kind (PARTNER, IMPORTER, DREAMER), or null. */
    public synchronized JsonObject application(String accountId, String kind) {
        List<JsonObject> found = find("applications",
                r -> accountId != null && accountId.equals(Ctx.s(r, "account_id")) && kind.equals(Ctx.s(r, "kind")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores form as the account's application of that kind (over a refused one), waiting for review. */
    public synchronized void submitApplication(String accountId, String kind, JsonObject form) {
        JsonObject r = form.deepCopy();
        r.addProperty("state", Account.AUTH_PENDING);
        r.addProperty("time", now());
        JsonObject app = application(accountId, kind);
        if (app == null) {
            r.addProperty("account_id", accountId);
            r.addProperty("kind", kind);
            insert("applications", r);
        } else {
            update("applications", Ctx.s(app, "id"), x -> Ctx.copy(r, x));
        }
    }

    /** Operator: approve the account's pending application of that kind. False if none is pending. */
    public synchronized boolean approveApplication(String accountId, String kind) {
        JsonObject app = decideApplication(accountId, kind, Account.AUTH_APPROVED);
        if (app == null) {
            return false;
        }
        for (Consumer<JsonObject> listener : approvalListeners) {
            listener.accept(app);
        }
        return true;
    }

    /** Operator: refuse the account's pending application of that kind. False if none is pending. */
    public synchronized boolean refuseApplication(String accountId, String kind) {
        return decideApplication(accountId, kind, Account.AUTH_REFUSED) != null;
    }

    /**
     * Operator: approve a pending service request (改装, 海外进口, 快运, 合作... in "requests"); My
     * applications then shows 审核通过. False if there is no such pending request.
     */
    public synchronized boolean approveRequest(String requestId) {
        return decideRequest(requestId, "审核通过");
    }

    /** Operator: refuse a pending service request (审核未通过). False if there is no such pending request. */
    public synchronized boolean refuseRequest(String requestId) {
        return decideRequest(requestId, "审核未通过");
    }

    private boolean decideRequest(String requestId, String status) {
        JsonObject r = get("requests", requestId);
        if (r == null || !ServiceActs.STATUS_NEW.equals(Ctx.s(r, "status"))) {
            return false;
        }
        update("requests", requestId, x -> x.addProperty("status", status));
        return true;
    }

    private JsonObject decideApplication(String accountId, String kind, String state) {
        JsonObject app = application(accountId, kind);
        if (app == null || !Account.AUTH_PENDING.equals(Ctx.s(app, "state"))) {
            return null;
        }
        return update("applications", Ctx.s(app, "id"), r -> r.addProperty("state", state));
    }

    /**
     * Operator: confirms a dream order's step: 订单审核 -> 待付首付, 待付首付 (down payment voucher
     * sent) -> 待付尾款, 待付尾款 (balance sent) -> 待交车. False if the order is at no such step.
     */
    public synchronized boolean advanceDreamOrder(String orderId) {
        JsonObject o = get("dreamorders", orderId);
        if (o == null) {
            return false;
        }
        String status = Ctx.s(o, "status");
        String next;
        if ("订单审核".equals(status)) {
            next = "待付首付";
        } else if ("待付首付".equals(status) && !Ctx.s(o, "oneid").isEmpty()) {
            next = "待付尾款";
        } else if ("待付尾款".equals(status) && !Ctx.s(o, "secondid").isEmpty()) {
            next = "待交车";
        } else {
            return false;
        }
        update("dreamorders", orderId, r -> r.addProperty("status", next));
        return true;
    }
}
