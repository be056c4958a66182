/*
 * Callback for taps and long presses on a list item, receiving the parent, the tapped child view,
 * the item of type T and its position.
 */
package com.jalnelia.template.index.view;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View childView, T entity, int position);
    //long Click
    boolean onItemLongClick(ViewGroup parent, View childView, T entity, int position);

}
