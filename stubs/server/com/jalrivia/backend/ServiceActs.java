/* Stand-in for the app's backend, which can't be had: service acts (PROTOCOL.md section 14). */
package com.jalrivia.backend;

import java.util.Map;

final class ServiceActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
