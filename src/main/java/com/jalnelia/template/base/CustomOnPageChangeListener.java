/*
 * Callback contract for page scrolling, page selection and scroll-state changes.
 */
package com.jalnelia.template.base;

public interface CustomOnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
