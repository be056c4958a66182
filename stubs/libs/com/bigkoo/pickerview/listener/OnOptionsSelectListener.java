/* Stand-in for Android-PickerView (not served by any reachable registry): told the chosen position in each column
   (0 for columns not shown) when the user confirms an OptionsPickerView. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
