package com.jalnelia.template.view.timepicker;

/**
 * (視圖改變通知接口)
 */
public interface OnWheelChangedListener {
	/**
	 * 視圖中的視圖改變
	 * @param wheel 該視圖將被改變
	 * @param oldValue 舊值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
