/* Stand-in for the app's backend, which can't be had: one request handler, keyed "obj/act". */
package com.jalrivia.backend;

/**
 * Handles one obj/act. The reply already echoes the request, obj, act and an empty {@code ustr};
 * the handler adds its result fields with {@link Ctx#put} or fails with {@link Ctx#fail}.
 * A failure goes into {@code ustr} unless the act is wrapped with {@link #error(Act)}.
 */
@FunctionalInterface
public interface Act {

    void handle(Ctx c) throws Exception;

    /** The reply key the screens read the failure text from. */
    default String errorKey() {
        return "ustr";
    }

    /** The same act, failing into {@code error} (account, login, mycenter and the older screens). */
    static Act error(Act act) {
        return errorKey("error", act);
    }

    static Act errorKey(final String key, final Act act) {
        return new Act() {
            @Override
            public void handle(Ctx c) throws Exception {
                act.handle(c);
            }

            @Override
            public String errorKey() {
                return key;
            }
        };
    }
}
