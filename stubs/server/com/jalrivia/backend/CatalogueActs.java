/* Stand-in for the app's backend, which can't be had: car catalogue acts (PROTOCOL.md section 5). */
package com.jalrivia.backend;

import java.util.Map;

final class CatalogueActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
