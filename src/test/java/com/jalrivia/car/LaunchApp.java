package com.jalrivia.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalrivia.backend.OldHostActs;
import com.jalrivia.backend.OrderActs;
import com.jalrivia.backend.SellActs;
import com.jalrivia.backend.Store;
import com.jalrivia.backend.WalletActs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Runs the program": starts the backend stand-in and the manifest's MAIN/LAUNCHER activity (or
 * -Dlaunch.activity=class) under Robolectric, prints each screen's view tree and writes a PNG of it.
 * It does the host's part: the phone (location, gallery, camera), its user (taps, typing, answers to
 * prompts, the SMS code) and the backend's operators; the README's "Start the program" lists the
 * options and steps. Not matched by Surefire's default includes, so it runs only when asked for:
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.steps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppDriver.MediaScanner.class)
public class LaunchApp {
    /**
     * Screenshots go under launch.out, by default target/launch relative to the working directory;
     * show creates the directory when it first writes.
     */
    private final File outDir = new File(System.getProperty("launch.out", "target/launch"));
    private final PrintStream out = System.out;
    /**
     * Size of ShadowDialog's list of shown dialogs at the last report; entries at or past this
     * index appeared since then.
     */
    private int dialogsSeen;

    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver();
        out.println("backend: " + AppDriver.server().wsUrl());
        // Four comma-separated fields, two numbers then two strings, in the order AppDriver.place
        // takes them; any other count, including the empty default (which splits into one empty
        // field), leaves the location unset.
        String[] place = System.getProperty("launch.location", "").split(",");
        // Optional names passed with the location; an empty property gives an empty array rather
        // than an array holding one empty name.
        String named = System.getProperty("launch.places", "");
        if (place.length == 4) {
            AppDriver.place(Double.parseDouble(place[0]), Double.parseDouble(place[1]), place[2], place[3],
                    named.isEmpty() ? new String[0] : named.split(","));
        }
        // Each image gets its own hue, i*67 mod 360, while saturation and brightness stay fixed:
        // image 0 has hue 0, image 1 hue 67, image 6 hue 42 (402 - 360).
        for (int i = 0; i < Integer.getInteger("launch.images", 0); i++) {
            AppDriver.putImage("IMG_" + i, Color.HSVToColor(new float[]{i * 67 % 360, 0.7f, 0.9f}));
        }
        String account = System.getProperty("launch.account", "");
        String cls = System.getProperty("launch.activity", "");
        out.println("application: " + AppDriver.app().getClass().getName());
        // launch.account has the form name:password, split with limit 2 so the password may itself
        // contain colons; for example u:a:b gives the password a:b.
        if (account.contains(":")) {
            String[] pw = account.split(":", 2);
            AppDriver.account(pw[0], pw[1]);
            AppDriver.storeCredentials(pw[0], pw[1]);
        }
        if (account.contains(":") && !cls.isEmpty()) {
            // logged in as the app logs in at its start, then the other activity
            driver.start(WelcomeActivity.class);
            driver.waitForActivity(MainActivity.class, 10000);
            // Reaching MainActivity is not enough, because the login reply can come later; the
            // chosen activity should start with the session already up.
            driver.waitFor(com.jalnelia.sdk.APIConnection::is_logged_in, 5000);
        }
        // With no launch.activity, the package manager's launch intent for this package is used;
        // otherwise the class name is set on a bare intent.
        Intent intent = cls.isEmpty()
                ? AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName())
                : new Intent().setClassName(AppDriver.app(), cls);
        // Dialogs shown before this launch, for example during the login start, count as already
        // seen. The first report lists one of them only if it is still showing over the new
        // activity.
        dialogsSeen = ShadowDialog.getShownDialogs().size();
        driver.start(intent);
        // the launcher shows until its login ends, however long a busy machine takes
        driver.waitFor(() -> !(driver.current() instanceof WelcomeActivity), 15000);
        // A fixed pause after the launcher leaves, so the first screen's replies and layout can
        // settle before the first report.
        driver.waitMs(4000);
        show(driver, 0);
        int n = 1;
        // Steps are separated by commas, so no step argument can contain a comma; empty entries
        // from doubled or trailing commas are skipped.
        for (String step : System.getProperty("launch.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            out.println("step: " + step);
            // Everything after the first colon, or the whole step when it has no colon (indexOf
            // gives -1, so substring(0)); only the prefixed forms use it.
            String arg = step.substring(step.indexOf(':') + 1);
            // The order of the tests matters: prefixed forms are checked before the '=' forms. So
            // op:name=value is an operator step and not typing into a field named op:name.
            if (step.startsWith("wait:")) {
                driver.waitMs(Long.parseLong(arg));
            } else if (step.equals("back")) {
                driver.back();
            } else if (step.equals("grant")) {
                out.println(driver.grant() ? "permissions granted" : "no permission prompt");
            } else if (step.startsWith("text:")) {
                driver.clickText(arg);
            } else if (step.startsWith("ime:")) {
                driver.ime(arg);
            } else if (step.startsWith("op:")) {
                // The operator name is the text before the first '=', and the argument is
                // everything after it, or empty when there is no '='. For example,
                // op:shipBooking=X:123 gives the name shipBooking and the argument X:123.
                operate(arg.split("=", 2)[0], arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "");
            } else if (step.startsWith("marker:")) {
                tapMarker(driver, Integer.parseInt(arg));
            } else if (step.endsWith("=@code")) {
                driver.type(step.substring(0, step.indexOf('=')), smsCode(driver));
            } else if (step.contains("=")) {
                // Split at the first '=', so the typed value may itself contain further '=' signs.
                driver.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                driver.click(step);
            }
            // Every step gets a fixed settle time before it is reported; the screenshot index
            // counts steps from 1, and the launch screen is 0.
            driver.waitMs(1500);
            show(driver, n++);
        }
        driver.finishAll();
    }

    /** The latest verification code the backend stand-in logged, as the user reads it from the SMS. */
    private String smsCode(AppDriver driver) {
        // A one-element array, so the lambda can write its result back to this method.
        String[] code = {null};
        driver.waitFor(() -> {
            // The whole log is rescanned on each poll and the last matching line wins, so the
            // newest code is used; the code is the last space-separated word of that line.
            for (String line : AppDriver.server().log()) {
                if (line.startsWith("[backend] code for ")) {
                    code[0] = line.substring(line.lastIndexOf(' ') + 1);
                }
            }
            return code[0] != null;
        }, 10000);
        // The result of waitFor is ignored above, so a timeout shows up here as a null code.
        if (code[0] == null) {
            throw new AssertionError("the backend sent no verification code");
        }
        return code[0];
    }

    /** One of the backend operators' decisions on the logged-in account's latest pending record. */
    private void operate(String name, String arg) {
        Store store = AppDriver.store();
        // The phone comes from the app's own saved Account preferences. Operator steps therefore
        // act for whoever the app stored; with nothing stored, the lookup is made with an empty
        // phone.
        String phone = AppDriver.app().getSharedPreferences("Account", Context.MODE_PRIVATE).getString("Uname", "");
        String id = AppDriver.accountId(phone);
        // Colon-separated parts of the argument, used only by shipBooking (two parts), addBid
        // (three) and trade (an amount, then one more part). Too few parts throws
        // ArrayIndexOutOfBoundsException.
        String[] a = arg.split(":");
        boolean done;
        switch (name) {
            case "approveAuth": done = store.approveAuth(id); break;
            case "refuseAuth": done = store.refuseAuth(id); break;
            // The application kind is passed in lower case, whatever case the step used.
            case "approveApplication": done = store.approveApplication(id, arg.toLowerCase()); break;
            case "refuseApplication": done = store.refuseApplication(id, arg.toLowerCase()); break;
            // From here on the decisions act on a record rather than on the account; latest tries
            // them on the account's records in the named collection.
            case "approveRequest": done = latest("requests", phone, store::approveRequest); break;
            case "refuseRequest": done = latest("requests", phone, store::refuseRequest); break;
            case "approveCar": done = latest("cars", phone, r -> SellActs.approveCar(store, r)); break;
            case "confirmTransfer": done = latest("bookorders", phone, r -> OrderActs.confirmTransfer(store, r)); break;
            case "refuseTransfer": done = latest("bookorders", phone, r -> OrderActs.refuseTransfer(store, r, arg)); break;
            case "shipBooking": done = latest("bookorders", phone, r -> OrderActs.shipBooking(store, r, a[0], a[1])); break;
            case "advanceDreamOrder": done = latest("dreamorders", phone, store::advanceDreamOrder); break;
            case "foundCar": done = latest("searches", phone, r -> OrderActs.foundCar(store, r)); break;
            case "addBid": done = latest("searches", phone, r -> OldHostActs.addBid(store, r, a[0], a[1], a[2]) != null); break;
            // trade needs no pending record: it counts as done when WalletActs.trade returns
            // non-null. Its first part must parse as a BigDecimal, or the step throws
            // NumberFormatException.
            case "trade": done = WalletActs.trade(store, id, new BigDecimal(a[0]), a[1], null) != null; break;
            default: throw new AssertionError("no operator decision " + name);
        }
        out.println("operator: " + name + (done ? " done" : ": no pending record"));
    }

    /** Applies the decision to the account's records of that collection, newest first, until one takes it. */
    private static boolean latest(String collection, String phone, Predicate<String> decision) {
        // Walks the list from mine from its end and stops at the first id the decision accepts.
        // With no records, or none accepted, the result is false, which operate reports as no
        // pending record.
        List<com.google.gson.JsonObject> records = AppDriver.mine(collection, phone);
        for (int i = records.size() - 1; i >= 0; i--) {
            if (decision.test(records.get(i).get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the n-th marker shown on the map view, as a finger does. */
    private void tapMarker(AppDriver driver, int n) {
        MapView view = AppDriver.shown(driver.current().getWindow().getDecorView(), MapView.class);
        if (view == null) {
            throw new AssertionError("no map shown");
        }
        BaiduMap map = view.getMap();
        // The visible area is found by projecting the view's top-left and bottom-right pixels back
        // to map coordinates. Markers inside those bounds are indexed from 0, so marker:0 taps the
        // first of them.
        LatLng corner = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng other = map.getProjection().fromScreenLocation(new Point(view.getWidth(), view.getHeight()));
        List<Marker> markers = map.getMarkersInBounds(new LatLngBounds.Builder().include(corner).include(other).build());
        if (n >= markers.size()) {
            throw new AssertionError("the map shows " + markers.size() + " markers");
        }
        AppDriver.tapMap(view, markers.get(n).getPosition());
        driver.idle();
    }

    /**
     * Reports the current screen for a step and writes a PNG named by step and activity; for
     * example, step 3 on MainActivity gives 03-MainActivity.png. With no activity, only the screen
     * line, toasts and dialogs are printed.
     */
    private void show(AppDriver driver, int step) throws Exception {
        Activity activity = driver.current();
        out.println("screen: " + (activity == null ? "none" : activity.getClass().getName()));
        for (String toast : driver.newToasts()) {
            out.println("toast: " + toast);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // A dialog is reported when it appeared since the last report (index at or past
        // dialogsSeen), or when it is still showing and owned by the current activity. Closed
        // dialogs from earlier reports are skipped.
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog d = dialogs.get(i);
            // a dialog shown again stands in the list again: printed once, where it was last shown
            if (dialogs.lastIndexOf(d) == i
                    && (i >= dialogsSeen || (d.isShowing() && AppDriver.owner(d.getContext()) == activity))) {
                out.println(d.isShowing() ? "dialog:" : "dialog (shown and closed during the step):");
                dump(d.getWindow().getDecorView(), "  ");
            }
        }
        // Remember the list size, so the next report treats only later entries as new.
        dialogsSeen = dialogs.size();
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A popup window, when the driver has one, is listed ahead of the activity's own view
        // tree.
        if (driver.popup() != null) {
            out.println("popup window:");
            dump(driver.popup().getContentView(), "  ");
        }
        dump(root, "  ");
        outDir.mkdirs();
        File png = new File(outDir, String.format("%02d-%s.png", step, activity.getClass().getSimpleName()));
        // Math.max(1, ...) keeps createBitmap from throwing when the decor view has not been laid
        // out and measures 0 by 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // the windows over the screen (its dialogs and popup windows), in their order
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w != root && w.isShown() && AppDriver.owner(w.getContext()) == activity
                    && w.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                // A window that dims what is behind it gets a black fill at its dimAmount over
                // everything drawn so far; for example, dimAmount 0.6 gives alpha 153.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                // placed by its gravity and kept on the screen, as the window manager does
                int g = android.view.Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR);
                int h = g & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
                int v = g & android.view.Gravity.VERTICAL_GRAVITY_MASK;
                // For example, with a root 720 px wide, a dialog 600 px wide and lp.x 0,
                // CENTER_HORIZONTAL gives free 120 and x 60. RIGHT with lp.x 10 gives x 110. Any
                // other horizontal gravity uses lp.x unchanged.
                int free = root.getWidth() - w.getWidth();
                int x = h == android.view.Gravity.CENTER_HORIZONTAL ? free / 2 + lp.x : h == android.view.Gravity.RIGHT ? free - lp.x : lp.x;
                free = root.getHeight() - w.getHeight();
                int y = v == android.view.Gravity.CENTER_VERTICAL ? free / 2 + lp.y : v == android.view.Gravity.BOTTOM ? free - lp.y : lp.y;
                canvas.save();
                // The offset is clamped to 0..(root size minus window size): an x of 200 with only
                // 120 free becomes 120, and a window larger than the root starts at 0.
                canvas.translate(Math.max(0, Math.min(x, root.getWidth() - w.getWidth())),
                        Math.max(0, Math.min(y, root.getHeight() - w.getHeight())));
                w.draw(canvas);
                canvas.restore();
            }
        }
        // PNG is lossless and ignores the quality argument; 100 is passed only because the call
        // takes one.
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screenshot: " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Prints one line per view, each level indented by two more spaces, then recurses into the
     * children.
     */
    private void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as one from View.generateViewId, makes
                // getResourceEntryName throw a RuntimeException; the raw id is then printed in hex
                // instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        out.println(line);
        // The children of a GONE group are not listed; the children of an INVISIBLE group still
        // are.
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
