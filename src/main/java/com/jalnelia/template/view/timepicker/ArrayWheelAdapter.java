package com.jalnelia.template.view.timepicker;

/**
 * (數組滾輪適配器) WheelAdapter over an array; each item is shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;
    private int length;

    /**
     * @param items  the items, shown in array order
     * @param length the maximum item length reported by getMaximumLength
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        if (items != null && index >= 0 && index < items.length) {
            return items[index] == null ? null : items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
