package com.jalnelia.template.view.timepicker;

/**
 * (滾輪滾動事件監聽器)
 */
public interface OnWheelScrollListener {
	/**
	 * (滾動開始范圍要求)
	 * @param wheel 滾輪視圖
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * (滾動結束所需范围)
	 * @param wheel 滾輪視圖
	 */
	void onScrollingFinished(WheelView wheel);
}
