/* Stand-in for the app's backend, which can't be had: wallet acts (PROTOCOL.md section 11). */
package com.jalrivia.backend;

import java.util.Map;

final class WalletActs implements Acts {

    @Override
    public void register(Map<String, Act> table) {
    }
}
