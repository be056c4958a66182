/* Stand-in for Android-PickerView (not served by any reachable registry): an item that gives the text an
   OptionsPickerView shows for it. */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
