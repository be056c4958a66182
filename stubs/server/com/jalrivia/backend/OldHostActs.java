/* Stand-in for the app's backend, which can't be had: acts only the older tab host's screens send. */
package com.jalrivia.backend;

import java.util.Map;

final class OldHostActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
