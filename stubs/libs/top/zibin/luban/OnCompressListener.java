/* Stand-in for Luban (not served by any reachable registry): the callbacks of a Luban compression, called on the
   main thread. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
