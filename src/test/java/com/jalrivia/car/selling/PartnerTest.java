package com.jalrivia.car.selling;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.Phone;

/** A partner's screens: the user becomes a partner (Phone.partner), logs in at start and opens the partner centre. */
abstract class PartnerTest extends AppTest {

    /** Publishes a car source from that phone as the publish screen does; returns the car id. */
    static String publish(Phone p, String price) throws Exception {
        JsonArray picture = new JsonArray();
        picture.add(p.upload());
        return p.act("carsourcerequest", "carsource", "中东版", "carbrand", "丰田", "cartype", "普拉多",
                "carconfig", "2700 TX", "color", "白色", "light", "天窗", "price", price, "supplyprice", price,
                "freeze", "否", "sourceinfo", "本家", "deadline", "现货", "sourceplace", "天津", "procedure", "齐全",
                "comment", "原版原漆", "picture", picture).get("id").getAsString();
    }

    static JsonObject car(String id) {
        return AppDriver.store().get("cars", id);
    }
}
