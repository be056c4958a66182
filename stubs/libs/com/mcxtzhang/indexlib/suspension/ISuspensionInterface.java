/* Stand-in for SuspensionIndexBar (not served by any reachable registry): what SuspensionDecoration asks
   of each item: whether it shows a section title, and the title. */
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {

    boolean isShowSuspension();

    String getSuspensionTag();
}
