package com.jalnelia.template.base;

import android.support.v4.app.Fragment;

/**
 * Abstract source of the Fragment shown at each position.
 */
public abstract class BaseFragmentPagerAdapter {

    public abstract Fragment getItem(int position);

}
