/* Stand-in for the app's backend, which can't be had: car sources, garage and sell order acts (PROTOCOL.md sections 6-7). */
package com.jalrivia.backend;

import java.util.Map;

final class SellActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
