package com.jalrivia.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Runs the program": starts the backend stand-in and the manifest's MAIN/LAUNCHER activity (or
 * -Dlaunch.activity=class) under Robolectric, prints each screen's view tree and writes a PNG of it.
 * -Dlaunch.account=phone:password creates that account on the backend stand-in and stores it as
 * the last login. -Dlaunch.steps=a,b=text,wait:2000,back clicks views by id name, types text into
 * fields by id name, waits, or presses back; each step is followed by a PNG.
 * Not matched by Surefire's default includes, so it runs only when asked for:
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.steps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    private final File outDir = new File(System.getProperty("launch.out", "target/launch"));
    private final PrintStream out = System.out;

    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver();
        out.println("backend: " + AppDriver.server().wsUrl());
        String account = System.getProperty("launch.account", "");
        if (account.contains(":")) {
            String[] pw = account.split(":", 2);
            AppDriver.account(pw[0], pw[1]);
            AppDriver.storeCredentials(pw[0], pw[1]);
        }
        String cls = System.getProperty("launch.activity", "");
        Intent intent = cls.isEmpty()
                ? AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName())
                : new Intent().setClassName(AppDriver.app(), cls);
        out.println("application: " + AppDriver.app().getClass().getName());
        driver.start(intent);
        driver.waitMs(2500);
        show(driver, 0);
        int n = 1;
        for (String step : System.getProperty("launch.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            out.println("step: " + step);
            if (step.startsWith("wait:")) {
                driver.waitMs(Long.parseLong(step.substring(5)));
            } else if (step.equals("back")) {
                driver.current().onBackPressed();
            } else if (step.contains("=")) {
                driver.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                driver.click(step);
            }
            driver.waitMs(1500);
            show(driver, n++);
        }
        driver.finishAll();
    }

    private void show(AppDriver driver, int step) throws Exception {
        Activity activity = driver.current();
        out.println("screen: " + (activity == null ? "none" : activity.getClass().getName()));
        String toast = AppDriver.toast();
        if (toast != null) {
            out.println("latest toast: " + toast);
        }
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        dump(root, "  ");
        outDir.mkdirs();
        File png = new File(outDir, String.format("%02d-%s.png", step, activity.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screenshot: " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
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
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
