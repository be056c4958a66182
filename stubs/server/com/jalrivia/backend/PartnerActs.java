/* Stand-in for the app's backend, which can't be had: partner, importer and dream programme acts (PROTOCOL.md sections 12-13). */
package com.jalrivia.backend;

import java.util.Map;

final class PartnerActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
