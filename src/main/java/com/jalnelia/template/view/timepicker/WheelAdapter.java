package com.jalnelia.template.view.timepicker;

/**
 * (滾輪視圖的Adapter接口)
 */
public interface WheelAdapter {
	/**
	 * 滾輪中項目數
	 * @return 項目數
	 */
	public int getItemsCount();
	
	/**
	 * 滾輪中的指定項
	 * @param index 所需项目索引
	 * @return 請求項目或null
	 */
	public String getItem(int index);
	
	/**
	 * 項目的最大長度
	 * @return the 項目的最大長度
	 * 如果為負值，則項目長度為未知
	 */
	public int getMaximumLength();
}
