/* Stand-in for the app's backend, which can't be had: one area of acts (account, content, orders...). */
package com.jalrivia.backend;

import java.util.Map;

/**
 * An area of the protocol in its own file. BackendServer.areas() lists every area; an area puts its
 * acts into the table under "obj/act" (a key put twice fails at start).
 */
public interface Acts {

    void register(Map<String, Act> table);

    /** Called once per server after register, e.g. to add fields to user/mycenter replies. */
    default void init(Store store) {
    }
}
