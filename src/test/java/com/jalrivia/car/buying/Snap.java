package com.jalrivia.car.buying;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** TEMPORARY: screenshots while developing (removed before handing in). */
final class Snap {
    static void png(Activity a, String name) {
        try {
            View root = a.getWindow().getDecorView();
            write(root, name);
            PopupWindow p = shadowOf(com.jalrivia.car.AppDriver.app()).getLatestPopupWindow();
            if (p != null && p.isShowing()) {
                write(p.getContentView(), name + "-popup");
            }
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                write(d.getWindow().getDecorView(), name + "-dialog");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(View root, String name) throws Exception {
        new File("/tmp/buying-png").mkdirs();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream s = new FileOutputStream("/tmp/buying-png/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }
}
