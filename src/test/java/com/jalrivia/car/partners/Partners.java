/*
 * Fills a partner or importer company form through the AppDriver, in a fixed order. It types the
 * contact and company fields, chooses a map point, fills four ID-photo slots and adds one shop
 * photo. Each photo slot is checked for a changed image before the loop moves on to the next one.
 */
package com.jalrivia.car.partners;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalnelia.template.activity.MapSelectAddressActivity;
import com.jalrivia.car.AppDriver;

/** Steps the partner-area tests share. */
final class Partners {

    /** A partner or importer form: the fields, the map point, the four ID photos and one shop photo. */
    static void fillCompanyForm(AppDriver app, String company) {
        app.type("et_corname", "赵经理", "et_corphone", "13800000000", "et_companyname", company,
                "et_number", "91120116MA00000000", "et_address", "港城大道88号", "et_companyphone", "022-25601111",
                "et_servicephone", "022-25602222", "et_servicemail", "car@example.com");
        app.click("layout_select_address");
        // The map screen has up to 5000 ms to open before its address list is read.
        app.waitForActivity(MapSelectAddressActivity.class, 5000);
        // The address list is asked for one row before tv_sure confirms the choice.
        app.rows("recycler", 1);
        app.click("tv_sure");
        for (String slot : new String[]{"iv_business_license", "iv_hand_id_card", "iv_hand_in_front_of_id_card",
                "iv_hand_in_other_of_id_card"}) {
            // The old drawable is kept before the click, so the check below compares by reference
            // and passes only once the slot shows a new image.
            Drawable before = ((ImageView) app.view(slot)).getDrawable();
            app.click(slot);
            app.pickImages(0);
            // A slot whose image has not changed after 8000 ms fails, with the slot name as the
            // message.
            assertTrue(slot, app.waitFor(() -> ((ImageView) app.view(slot)).getDrawable() != before, 8000));
        }
        app.click("rv_add_photo[0]");
        app.pickImages(0);
        // After one photo is picked, the photo list is asked for two rows.
        app.rows("rv_add_photo", 2);
    }
}
