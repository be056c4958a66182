package com.jalrivia.car;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.StandInHost;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalrivia.backend.BackendServer;
import com.jalrivia.backend.Ctx;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.Store;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app in Robolectric the way a user does: starts an activity, follows the activities it
 * starts (the one below is paused and stopped, gets its result and resumes when the top finishes),
 * clicks and types by id name, and lets real time pass so that the backend stand-in's replies arrive.
 * The backend stand-in runs in-process, one per test JVM; {@code server.url} points the app at it.
 */
public final class AppDriver {
    private static BackendServer server;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    public static synchronized BackendServer server() {
        if (server == null) {
            server = new BackendServer(0, 0);
            try {
                server.start();
            } catch (java.io.IOException | InterruptedException e) {
                throw new AssertionError("the backend stand-in did not start", e);
            }
        }
        System.setProperty("server.url", server.wsUrl());
        System.setProperty("download.url", server.wsUrl().replace("ws:", "http:")
                .replace(":" + server.wsPort() + "/", ":" + server.httpPort() + "/download?fid="));
        return server;
    }

    // Counts the replies the app receives, by act, so that a test can wait for a screen's requests.
    private final java.util.Map<String, Integer> replies = new java.util.concurrent.ConcurrentHashMap<>();
    private final android.os.Handler replyCounter = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 102) {
                replies.merge(((com.jalnelia.sdk.JSONObject) msg.obj).s("act"), 1, Integer::sum);
            }
        }
    };

    public AppDriver() {
        server();
        // A test begins as a new user would: no session left over from another test's screens.
        if (APIConnection.is_logged_in()) {
            APIConnection.logout();
        }
        APIConnection.registerHandler(replyCounter);
        idle();
    }

    /** How many replies of that act the app has received during this test. */
    public int replies(String act) {
        return replies.getOrDefault(act, 0);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores credentials as a logged-in user's earlier session left them (WelcomeActivity reads them). */
    public static void storeCredentials(String phone, String password) {
        SharedPreferences sp = app().getSharedPreferences("Account", Context.MODE_PRIVATE);
        sp.edit().putString("Uname", phone).putString("Passwd", password).commit();
    }

    private static final java.util.concurrent.atomic.AtomicInteger phones =
            new java.util.concurrent.atomic.AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    /** A mobile number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** Starts the program as a user who logged in before: WelcomeActivity logs in and opens MainActivity. */
    public com.jalnelia.template.activity.MainActivity startLoggedIn(String phone, String password) {
        account(phone, password);
        storeCredentials(phone, password);
        start(com.jalnelia.template.activity.WelcomeActivity.class);
        com.jalnelia.template.activity.MainActivity main =
                waitForActivity(com.jalnelia.template.activity.MainActivity.class, 10000);
        if (!waitFor(APIConnection::is_logged_in, 5000)) {
            throw new AssertionError("the stored login was not accepted");
        }
        return main;
    }

    /** Registers an account in the backend stand-in and returns its phone. */
    public static String account(String phone, String password) {
        store().register(phone, password, "用户" + phone.substring(phone.length() - 4));
        return phone;
    }

    /** The backend stand-in's store: for operator actions and for asserting what was stored. */
    public static Store store() {
        return server().store();
    }

    public static String accountId(String phone) {
        return store().byPhone(phone).id;
    }

    /** The records of a collection that belong to the user with that phone. */
    public static List<JsonObject> mine(String collection, String phone) {
        String id = accountId(phone);
        return store().find(collection, o -> id.equals(Ctx.s(o, "account_id")));
    }

    /**
     * The payment provider's notice that payment request {@code paymentId} (an out_trade_no /
     * prepayid handed out by alipayinfo or wepayinfo) was paid: the only way an order or a car
     * search becomes paid, and only tests send it. False if there is no such unpaid request or its
     * order no longer waits for the deposit.
     */
    public static boolean paymentResult(String paymentId) {
        Store store = store();
        JsonObject p = store.get("payments", paymentId);
        if (p == null || !"待支付".equals(Ctx.s(p, "state"))) {
            return false;
        }
        String orderId = Ctx.s(p, "orderid");
        String way = Ctx.s(p, "way");
        String now = Store.now();
        boolean moved;
        if (OrderActs.TYPE_BUY.equals(Ctx.s(p, "type"))) {
            JsonObject o = store.get("buyorders", orderId);
            moved = o != null && "01".equals(Ctx.s(o, "code"));
            if (moved) {
                store.update("buyorders", orderId, r -> {
                    r.addProperty("code", "02");
                    r.addProperty("paytime", now);
                    r.addProperty("payway", way);
                });
            }
        } else {
            JsonObject o = store.get("searches", orderId);
            if (o != null && "待付款".equals(Ctx.s(o, "status"))
                    && !(o.has("payby") && o.get("payby").getAsLong() > System.currentTimeMillis())) {
                // its time to pay is over: the search has ended, as the search acts find it
                o = store.update("searches", orderId, r -> r.addProperty("status", "已结束"));
            }
            moved = o != null && "待付款".equals(Ctx.s(o, "status"));
            if (moved) {
                store.update("searches", orderId, r -> {
                    r.addProperty("status", "寻车中");
                    r.addProperty("paidat", System.currentTimeMillis());
                    r.addProperty("paytime", now);
                    r.addProperty("payway", way);
                });
            }
        }
        if (moved) {
            store.update("payments", paymentId, r -> r.addProperty("state", "已支付"));
        }
        return moved;
    }

    /** The provider reports the latest payment request of the order or search (once made) as paid. */
    public boolean providerPaid(String orderId) {
        waitFor(() -> !store().find("payments", p -> orderId.equals(Ctx.s(p, "orderid"))).isEmpty(), 5000);
        return store().find("payments", p -> orderId.equals(Ctx.s(p, "orderid"))).stream()
                .map(p -> Ctx.s(p, "id")).max(Comparator.comparing(Long::parseLong))
                .map(AppDriver::paymentResult).orElse(false);
    }

    /** The permissions the screens ask for before locating. */
    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The device's last known position, and the province and city Android's Geocoder names for it (and the named places, as place). */
    public static void locateAt(double latitude, double longitude, String province, String city, String... named) {
        grantLocation();
        place(latitude, longitude, province, city, named);
    }

    /**
     * As locateAt, leaving the permissions to the user's answer; the Geocoder also knows the named
     * places given as "name:latitude:longitude" in that city.
     */
    public static void place(double latitude, double longitude, String province, String city, String... named) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        List<Address> known = new ArrayList<>();
        for (int i = -1; i < named.length; i++) {
            String[] place = i < 0 ? new String[]{null, "" + latitude, "" + longitude} : named[i].split(":");
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(province);
            address.setLocality(city);
            address.setFeatureName(place[0]);
            address.setAddressLine(0, place[0] == null ? city : city + place[0]);
            address.setLatitude(Double.parseDouble(place[1]));
            address.setLongitude(Double.parseDouble(place[2]));
            known.add(address);
        }
        StandInHost.remember(app());
        shadowOf(StandInHost.geocoder()).setFromLocation(known);
    }

    /** Starts as that user, opens the Mine tab's card and waits for the screen it opens. */
    public <T extends Activity> T openMineCard(String phone, String card, Class<T> screen) {
        startLoggedIn(phone, "abc123");
        click("bottom_menu_layout[3]");
        click(card);
        return waitForActivity(screen, 5000);
    }

    /** Starts as a partner: Mine tab → 合伙人 card → the partner centre. */
    public PartnerCenterActivity openPartnerCentre(String phone) {
        return openMineCard(phone, "card3", PartnerCenterActivity.class);
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app(), cls), -1);
    }

    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        requestCodes.push(requestCode);
        idle();
        return current();
    }

    /** The system recreates the top activity (as on a configuration change) from its saved state. */
    public Activity recreate() {
        stack.peek().recreate();
        idle();
        return current();
    }

    public Activity current() {
        follow();
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts what the top activity started, and pops finished activities (delivering results). */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(app()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app()).getNextStartedActivity();
                if (next.intent.getComponent() != null && !isLibraryOutside(next.intent)) {
                    start(next.intent, next.requestCode);
                    changed = true;
                    continue;
                }
                if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionRequest = next.intent;
                } else if (!stack.isEmpty()) {
                    answerOutside(stack.peek(), next);
                }
            }
            // an activity below the top that finished (e.g. WelcomeActivity after starting MainActivity) is destroyed
            java.util.Iterator<ActivityController<? extends Activity>> under = stack.iterator();
            java.util.Iterator<Integer> codes = requestCodes.iterator();
            while (under.hasNext() && codes.hasNext()) {
                ActivityController<? extends Activity> c = under.next();
                codes.next();
                if (c != stack.peek() && c.get().isFinishing()) {
                    under.remove();
                    codes.remove();
                    c.destroy();
                }
            }
            ActivityController<? extends Activity> top = stack.peek();
            if (top != null && top.get().isFinishing()) {
                Activity done = top.get();
                int request = requestCodes.pop();
                stack.pop();
                top.pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.peek();
                if (below != null && !below.get().isFinishing()) {
                    below.restart();
                    if (request >= 0) {
                        shadowOf(below.get()).callOnActivityResult(request,
                                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    below.resume();
                }
                changed = true;
            }
        }
    }

    private Intent permissionRequest;

    /**
     * The phone's own gallery, camera and crop apps: a pick gets the newest image of the gallery, a
     * shot or a crop writes it, scaled to the size asked for, where the intent says. Nothing answers
     * while the gallery is empty, nor any other outside intent.
     */
    private void answerOutside(ActivityController<? extends Activity> top, ShadowActivity.IntentForResult asked) {
        Intent in = asked.intent;
        String action = String.valueOf(in.getAction());
        System.out.println("outside app: " + action + " " + in.getDataString());
        android.net.Uri newest = newestImage();
        if (newest == null || asked.requestCode < 0 || !(action.equals(Intent.ACTION_PICK)
                || action.equals(Intent.ACTION_GET_CONTENT) || action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                || action.equals("com.android.camera.action.CROP"))) {
            return;
        }
        Intent result = new Intent().setData(newest);
        android.net.Uri output = in.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            android.net.Uri from = action.equals("com.android.camera.action.CROP") && in.getData() != null ? in.getData() : newest;
            try (java.io.InputStream src = new java.io.FileInputStream(path(from));
                 java.io.OutputStream dst = new java.io.FileOutputStream(path(output))) {
                android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(src);
                int w = in.getIntExtra("outputX", b.getWidth());
                int h = in.getIntExtra("outputY", b.getHeight());
                android.graphics.Bitmap.createScaledBitmap(b, w, h, true)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, dst);
            } catch (java.io.IOException e) {
                throw new AssertionError("the outside app could not write " + output, e);
            }
            result.setData(output);
        }
        top.pause().stop().restart();
        shadowOf(top.get()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, result);
        top.resume();
    }

    /**
     * The phone's media scanner, which Robolectric's media provider lacks: a file: address the app
     * hands to the camera (MediaStore.scanFile on its way out) is passed on as it is.
     */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.class)
    public static class MediaScanner extends org.robolectric.shadows.ShadowMediaStore {
        @org.robolectric.annotation.Implementation
        protected static android.net.Uri scanFile(android.content.ContentResolver resolver, java.io.File file) {
            return android.net.Uri.fromFile(file);
        }
    }

    /** The file behind a file: or a media content: address. */
    private static String path(android.net.Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor c = app().getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static android.net.Uri newestImage() {
        try (android.database.Cursor c = app().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media._ID}, null, null, null)) {
            return c == null || !c.moveToLast() ? null : android.content.ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    /**
     * The user taps "allow" on the pending runtime-permission prompt (RxPermissions asks through its
     * fragment): the manifest's permissions are granted and the request gets its answer through the
     * app's own code. False if nothing asked.
     */
    public boolean grant() {
        Activity a = current();
        try {
            String[] all = app().getPackageManager().getPackageInfo(app().getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app()).grantPermissions(all);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        if (permissionRequest == null) {
            return false;
        }
        String[] names = permissionRequest.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(a).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        permissionRequest = null;
        idle();
        follow();
        return true;
    }

    private static boolean isLibraryOutside(Intent intent) {
        return !intent.getComponent().getPackageName().equals(app().getPackageName());
    }

    /** Runs what is due on the main looper now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets {@code ms} of real time pass, with the main looper's clock moving along. */
    public void waitMs(long ms) {
        waitFor(() -> false, ms);
    }

    /** Waits (real time, bounded) until the condition holds; false when it never did. */
    public boolean waitFor(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            step();
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the messages due one at a time, each finish or start carried out before the next, as on a phone
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            follow();
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toasts.add(toast());
        }
    }

    private int toastsSeen = ShadowToast.shownToastCount();
    private final List<String> toasts = new ArrayList<>();

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> seen = new ArrayList<>(toasts);
        toasts.clear();
        return seen;
    }

    /** Waits until the top activity is of the given class. */
    public <T extends Activity> T waitForActivity(Class<T> cls, long maxMs) {
        if (!waitFor(() -> cls.isInstance(current()), maxMs)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found "
                    + (current() == null ? "none" : current().getClass().getSimpleName()));
        }
        return cls.cast(current());
    }

    /** A view by id name; "id[n]" is the n-th child of the view with that id (a tab, a list row). */
    public View view(String idName) {
        if (idName.endsWith("]")) {
            int at = idName.lastIndexOf('[');
            ViewGroup group = (ViewGroup) view(idName.substring(0, at));
            int n = Integer.parseInt(idName.substring(at + 1, idName.length() - 1));
            if (n >= group.getChildCount()) {
                throw new AssertionError(idName + ": only " + group.getChildCount() + " children");
            }
            return group.getChildAt(n);
        }
        View v = find(idName);
        if (v == null) {
            throw new AssertionError("no shown view with id '" + idName + "' on " + current().getClass().getSimpleName());
        }
        return v;
    }

    /** The top activity's newest showing dialog, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == current()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The latest popup window if it shows over the top activity, or null. */
    public PopupWindow popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && owner(popup.getContentView().getContext()) == current() ? popup : null;
    }

    /** The activity a window's context belongs to, or null. */
    public static Activity owner(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The top activity's showing dialog and popup, then the activity: where a user sees views, topmost first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (popup() != null) {
            roots.add(popup().getContentView());
        }
        Activity a = current();
        if (a != null) {
            roots.add(a.getWindow().getDecorView());
        }
        return roots;
    }

    /** The first shown view with that id: in the latest showing dialog or popup, then in the top activity. */
    public View find(String idName) {
        int id = idName.startsWith("android:")
                ? app().getResources().getIdentifier(idName.substring(8), "id", "android")
                : app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            throw new AssertionError("no id named '" + idName + "'");
        }
        for (View root : roots()) {
            View v = findShown(root, id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String idName) {
        tap(view(idName));
    }

    /** Waits until the shown view group with that id (a list) has at least n children; returns it. */
    @SuppressWarnings("unchecked")
    public <T extends ViewGroup> T rows(String idName, int n) {
        if (!waitFor(() -> find(idName) instanceof ViewGroup
                && ((ViewGroup) find(idName)).getChildCount() >= n, 8000)) {
            throw new AssertionError(idName + " shows fewer than " + n + " rows");
        }
        return (T) view(idName);
    }

    /** The text of a row's view; "" for a row without it (the empty view, the footer). */
    public static String text(View row, int id) {
        TextView v = row == null ? null : row.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** The items of a list's adapter. */
    public static List<?> items(View list) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData();
    }

    /**
     * The first shown view reading exactly {@code text} (or else starting with it: a button with a
     * count) that no other view is drawn over: in the top activity's showing dialog or popup, then in
     * the activity; null if none.
     */
    public View withText(String text) {
        for (View root : roots()) {
            View v = findText(root, text, true);
            if (v == null) {
                v = findText(root, text, false);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if ((exact ? t.equals(text) : t.startsWith(text)) && !covered(v)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a view drawn after v (a later sibling of v or of a parent, or one inside them) paints over v's centre. */
    private static boolean covered(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        at[0] += v.getWidth() / 2;
        at[1] += v.getHeight() / 2;
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup g = (ViewGroup) c.getParent();
            for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
                if (paints(g.getChildAt(i), at)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean paints(View v, int[] at) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(at[0], at[1])) {
            return false;
        }
        if (v.getBackground() != null) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (paints(((ViewGroup) v).getChildAt(i), at)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a shown view reading {@code text} (see withText) and taps it: a button with no id, a list entry. */
    public void clickText(String text) {
        View v = withText(text);
        if (v == null && waitFor(() -> withText(text) != null || scrollTo(text), 8000)) {
            v = withText(text);
        }
        if (v == null) {
            throw new AssertionError("no shown view with text '" + text + "' on "
                    + (current() == null ? "none" : current().getClass().getSimpleName()));
        }
        tap(v);
    }

    /** Scrolls each shown list row by row until a row reads {@code text}; false if none does. */
    private boolean scrollTo(String text) {
        for (View root : roots()) {
            for (View list : lists(root, new ArrayList<>())) {
                int n = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                        : ((AdapterView<?>) list).getCount();
                for (int i = 0; i < n; i++) {
                    if (list instanceof RecyclerView) {
                        ((RecyclerView) list).scrollToPosition(i);
                    } else {
                        ((AdapterView<?>) list).setSelection(i);
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    if (withText(text) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<View> lists(View v, List<View> found) {
        if (v.getVisibility() == View.VISIBLE && (v instanceof AdapterView || v instanceof RecyclerView)
                && (!(v instanceof RecyclerView) || ((RecyclerView) v).getAdapter() != null)) {
            found.add(v);
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Taps the view as a finger does: the nearest view that takes the click, or the list row holding it. */
    public void tap(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        while (!v.hasOnClickListeners() && !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("nothing takes the click");
            }
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners() || v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        }
        idle();
        follow();
    }

    /** The back key: closes the top screen's showing dialog or popup window first, else goes back from the top screen. */
    public void back() {
        Dialog dialog = dialog();
        PopupWindow popup = popup();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup != null) {
            popup.dismiss();
        } else if (current() != null) {
            current().onBackPressed();
        }
        idle();
        follow();
    }

    /** The keyboard's action key (search, done) on that field. */
    public void ime(String idName) {
        TextView v = (TextView) view(idName);
        int action = v.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        v.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        idle();
        follow();
    }

    /** On the model picker (SelectCarActivity): the first brand's first model, then its first configuration. */
    public void pickCar() {
        waitForActivity(com.jalnelia.template.index.SelectCarActivity.class, 5000);
        rows("car_gridview", 1);
        click("car_gridview[0]");
        waitForActivity(com.jalnelia.template.index.CarConfigActivity.class, 5000);
        rows("recycler", 1);
        click("recycler[0]");
    }

    /**
     * Puts a small JPEG into the device's MediaStore (Robolectric's media provider), where the image
     * picker finds it, newest first; grants the storage permission the picker asks for. Returns the file.
     */
    public static java.io.File putImage(String name, int color) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.ContentResolver resolver = app().getContentResolver();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        v.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        java.io.File file;
        try (android.database.Cursor c = resolver.query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new java.io.File(c.getString(0));
        }
        // the file at the path the store gave it, written as a camera app would
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** On the image picker's grid: ticks the images at those positions (0 = the newest) and confirms. */
    public void pickImages(int... positions) {
        int n = 0;
        for (int p : positions) {
            n = Math.max(n, p + 1);
        }
        final int count = n;
        if (!waitFor(() -> imageGrid() != null && imageGrid().getCount() >= count, 5000)) {
            throw new AssertionError("the image picker shows fewer than " + count + " images");
        }
        AdapterView<?> grid = imageGrid();
        for (int p : positions) {
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
        idle();
        clickText("完成");
    }

    private AdapterView<?> imageGrid() {
        Activity a = current();
        return a == null ? null : shown(a.getWindow().getDecorView(), android.widget.GridView.class);
    }

    /** The first shown view of that type in the tree. */
    public static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = shown(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger tap on the map at a place. */
    public static void tapMap(com.baidu.mapapi.map.MapView map, com.baidu.mapapi.model.LatLng at) {
        android.graphics.Point p = map.getMap().getProjection().toScreenLocation(at);
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Types text into the field, then each further pair: id, text, id, text... */
    public void type(String idName, String text, String... more) {
        View v = view(idName);
        if (!(v instanceof EditText)) {
            throw new AssertionError("'" + idName + "' is no text field");
        }
        ((EditText) v).setText(text);
        idle();
        for (int i = 0; i + 1 < more.length; i += 2) {
            type(more[i], more[i + 1]);
        }
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Closes every activity so that no handler of this test stays registered with APIConnection. */
    public void finishAll() {
        APIConnection.removeHandler(replyCounter);
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        idle();
    }
}
