/* Stand-in for the app's backend, which can't be had: buy orders, bookings, car searches and payment acts (PROTOCOL.md sections 7-10). */
package com.jalrivia.backend;

import java.util.Map;

final class OrderActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
