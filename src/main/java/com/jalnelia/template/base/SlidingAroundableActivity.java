/*
 * Base activity that builds a tab strip above a swipeable pager and fills it with either plain
 * views or an adapter supplied by a subclass. Each initSlidable method first calls
 * initSlidableMenu to create a new pageTabs, viewPager and slidingLayout. It then passes the
 * layout to initView, with a title or a custom header on top, gives the pager an id and an
 * adapter, and binds the tab strip to it. Page events go from the strip to MyOnPageChangeListener,
 * which records the selected index and forwards them to the optional listener. The tab methods
 * check pageTabs for null, so they do nothing until one of the init methods has run.
 */
package com.jalnelia.template.base;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelia.template.view.PagerSlidingTabStrip;
import com.jalnelia.template.view.ViewPagerFixed;
import com.jalrivia.car.R;

import java.util.ArrayList;

/**
 * 滚动菜单基类，已经写好滚动模式
 */
public class SlidingAroundableActivity extends BaseActivity {
	/** 导航标签滚动*/
	private PagerSlidingTabStrip pageTabs;
	/** Fragment容器*/
	private ViewPagerFixed viewPager;
	/**
	 * Optional; when it is null, page events are only used to track currentIndex.
	 */
	private CustomOnPageChangeListener listener;
	/**
	 * Written only through setCurrentPoint, and guarded by the activity's lock together with
	 * getCurrentPoint.
	 */
	private int currentIndex = 0;
	/** Fragment添加容器*/
	protected LinearLayout slidingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 设置指定菜单项目的提示,注意index从0开始
	 * @param index
	 * @param messageCount
	 */
	public void setMessageCount(int index, int messageCount){
		// Ignored before an init method has created the tab strip.
		if(pageTabs != null){
			pageTabs.setMessageCount(index,messageCount);
		}
	}
	/**
	 * 设置指定菜单项目的提示,注意index从0开始
	 * @param index
	 * @param messageCount
	 * @param colorRes
	 */
	public void setMessageCount(int index, int messageCount,int colorRes){
		if(pageTabs != null){
			pageTabs.setMessageCount(index,messageCount,colorRes);
		}
	}
	/**
	 * 设置指定菜单项目的提示是否显示
	 * @param index
	 * @param visible
	 */
	public void setMessageVisible(int index, boolean visible){
		if(pageTabs != null){
			pageTabs.setMessageVisible(index,visible);
		}
	}
	/**
	 * 滚动菜单+view 
	 * @param titleRes
	 * @param menusArrayRes
	 * @param views
	 */
	protected void initSlidableView(int titleRes,int menusArrayRes,ArrayList<View> views,int... res){
		// Resolves the title string and the menu string array from resources, then delegates.
		initSlidableView(getString(titleRes), resources.getStringArray(menusArrayRes),views,res);
	}
	/**
	 * 滚动菜单+view 
	 * @param title
	 * @param menusArray
	 * @param views
	 * @param imgBgCodes
	 */
	protected void initSlidableView(String title,String[] menusArray,ArrayList<View> views,int... imgBgCodes){
		//初始化菜单和ViewPager
		initSlidableMenu();
		// Titles pair with views by position, so menusArray[i] labels views.get(i). The array
		// needs at least as many entries as there are views, otherwise getPageTitle indexes past
		// its end.
		initView(title, slidingLayout,imgBgCodes);
		MyPaperAdapter adapter = new MyPaperAdapter(views, menusArray);
		viewPager.setId(R.id.layout1);
		viewPager.setAdapter(adapter);
		pageTabs.setViewPager(viewPager);
		pageTabs.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 滚动菜单+view 
	 * @param titleView
	 * @param menusArray
	 * @param views
	 */
	protected void initSlidableView(View titleView,int menusArray,ArrayList<View> views){
		// Each array item is a string resource id, resolved one at a time. An item that is not a
		// reference gives 0 from getResourceId, and getString then finds no such resource.
		TypedArray ar = resources.obtainTypedArray(menusArray);
		int len = ar.length();
		String[] menuStrText = new String[len];
		for(int i = 0;i < len;i++){
			int resId = ar.getResourceId(i, 0);
			menuStrText[i] = getString(resId);
		}
		// Returns the TypedArray to the system; it must not be read after this call.
		ar.recycle();
		initSlidableView(titleView, menuStrText, views);
	}
	/**
	 * 滚动菜单+view 
	 * @param header
	 * @param menusArray
	 * @param views
	 */
	protected void initSlidableView(View header,String[] menusArray,ArrayList<View> views){
		//初始化菜单和ViewPager
		initSlidableMenu();
		// Stacks the caller's header, at the fixed R.dimen.fortyeight height, above the tab strip
		// and pager, then passes the combined layout to initView.
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerParam =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)resources.getDimension(R.dimen.fortyeight));
		layout.addView(header,headerParam);
		layout.addView(slidingLayout);
		initView(layout);
		viewPager.setId(R.id.layout1);
		MyPaperAdapter adapter = new MyPaperAdapter(views, menusArray);
		viewPager.setId(R.id.layout1);
		viewPager.setAdapter(adapter);
		pageTabs.setViewPager(viewPager);
		pageTabs.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	/**
	 * 滚动菜单+Fragment 
	 * @param titleRes
	 * @param adapter
	 */
	protected void initSlidableFragment(int titleRes, PagerAdapter adapter,int... res){
		initSlidableFragment(getString(titleRes), adapter,res);
	}
	
	/**
	 * 滚动菜单+Fragment 
	 * @param title
	 * @param adapter
	 * @param imgBgCodes
	 */
	protected void initSlidableFragment(String title, PagerAdapter adapter,int... imgBgCodes){
		//初始化菜单和ViewPager
		initSlidableMenu();
		initView(title, slidingLayout,imgBgCodes);
		// Fragment pager adapters tag their fragments with the container id, so the pager needs an
		// id before the adapter is set.
		viewPager.setId(R.id.layout1);
		viewPager.setAdapter(adapter);
		pageTabs.setViewPager(viewPager);
		pageTabs.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 滚动菜单+Fragment 
	 * @param titleView
	 * @param adapter
	 */
	protected void initSlidableFragment(View titleView, PagerAdapter adapter){
		//初始化菜单和ViewPager
		initSlidableMenu();
		// Same stacking as the view variant, plus a white background behind the header and the
		// pager.
		LinearLayout layout = new LinearLayout(this.context);
		layout.setBackgroundColor(resources
				.getColor(R.color.white));
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerParam =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)resources.getDimension(R.dimen.fortyeight));
		layout.addView(titleView,headerParam);
		layout.addView(slidingLayout);
		initView(layout);
		viewPager.setId(R.id.layout1);
		viewPager.setAdapter(adapter);
		pageTabs.setViewPager(viewPager);
		pageTabs.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	
	/**
	 * 初始化滚动菜单
	 */
	private void initSlidableMenu(){
		// config pageTabs
		pageTabs = new PagerSlidingTabStrip(context);
		// The strip height comes from R.dimen.forty and the pager fills the rest. Calling again
		// replaces all three views, so references taken earlier from getTabView or getPagerView
		// stop pointing at what is on screen.
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)resources.getDimension(R.dimen.forty));
		pageTabs.setLayoutParams(menuParams);
		// viewPager
		viewPager = new ViewPagerFixed(this);
		LinearLayout.LayoutParams viewPageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// slidingLayout
		slidingLayout = new LinearLayout(this);
		slidingLayout.setOrientation(LinearLayout.VERTICAL);
		slidingLayout.addView(pageTabs, menuParams);
		// The order of the addView calls puts the tabs above the pager in the vertical layout.
		slidingLayout.addView(viewPager, viewPageParams);
	}
	
	/**
	 * 设置菜单显示项
	 * @param index
	 * @return
	 */
	protected synchronized boolean setCurrentPoint(int index) {
		// Moves the strip to index and records it. When no init has run, it returns false and
		// leaves currentIndex unchanged.
		if (null != pageTabs) {
			pageTabs.setCurrentPage(index);
			currentIndex = index;
			return true;
		} else
			return false;
	}
	/**
	 * Synchronized with setCurrentPoint, so a reader on another thread sees the latest index.
	 */
	public synchronized int getCurrentPoint() {
		return currentIndex;
	}
	protected PagerSlidingTabStrip getTabView(){
		return pageTabs;
	}
	protected ViewPagerFixed getPagerView(){
		return viewPager;
	}
	
	/**
	 * 更换适配器并刷新菜单
	 * @param adapter
	 */
	protected void notifyDataSetChanged(PagerAdapter adapter) {
		// The new adapter is set on the pager first, and only then does the strip rebuild its tabs
		// from it.
		if (null != adapter && null != pageTabs) {
			viewPager.setAdapter(adapter);
			pageTabs.notifyDataSetChanged();
		}
	}
	protected void setTabVisible(boolean isVisible){
		if(null != pageTabs){
			// Uses GONE rather than INVISIBLE, so the pager takes over the strip's height.
			pageTabs.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	/** 设置mViewPager标签滑动监听回调函数*/
	protected void setOnPageChangeListener(CustomOnPageChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Serves the caller's fixed list of views, and each view is its own page key. instantiateItem
	 * adds a view only when it has no parent, so a view still attached is reused rather than added
	 * twice.
	 */
	private class MyPaperAdapter extends PagerAdapter implements PagerSlidingTabStrip.MessageTagProvider {
		private ArrayList<View> list;
		private String[] tiltes = null;

		public MyPaperAdapter(ArrayList<View> list, String[] titles) {
			this.list = list;
			this.tiltes = titles;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tiltes[position];
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bounds check skips removal when the list no longer reaches position.
			if (position < list.size()) {
				container.removeView(list.get(position));
			}
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (list.get(position).getParent() == null) {
				container.addView(list.get(position), 0);
			}
			return list.get(position);
		}
	}
	
	//页卡切换监听
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			if(null != listener){
				listener.onPageScrollStateChanged(arg0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if(null != listener){
				listener.onPageScrolled(arg0, arg1, arg2);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// The index is recorded before forwarding, so getCurrentPoint already returns the new
			// page inside the listener's onPageSelected.
			SlidingAroundableActivity.this.setCurrentPoint(arg0);
			if(null != listener){
				listener.onPageSelected(arg0);
			}
		}
	}
}
