/*
 * Shows a paged car list fetched from the server, with a search box and four filter tabs above it.
 * getCarList and filterCarListByConfig fill the inherited params map and send it through
 * APIConnection; handleMessages gets the reply as message 102, turns each row into a CarDetail for
 * CarAdapter and loads the brand/config choices into filterMaps key 0. The brand tab starts a new
 * server query and sets type to 2. The source and arrival tabs filter the loaded rows locally in
 * CarAdapter.sortList, and the sort tab reorders them by sales. curPage and type record the last
 * request so that refresh and load-more can repeat it.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.bean.Conditions;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.bean.CarDetail;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarListActivity extends BaseActivity implements KJRefreshListener {
    KJListView listView;
    /**
     * Zero-based page number sent as page_num; handleMessages advances it only after a full page
     * arrives, and onRefresh and filterCarListByConfig reset it to 0.
     */
    int curPage;
    /**
     * Used both as page_size in requests and as the threshold that tells handleMessages a page was
     * the last one.
     */
    int pageSize = 20;
    // 标识从哪里进入的列表 0文本框搜索 1点击 2按配置筛选
    private int type;
    // 文本框进入值
    private String content ;
    /**
     * Brand and series sent by click and filter queries; they start from the intent extras and are
     * replaced when a brand-tab choice carries a parent.
     */
    private String carbrand ;
    private String cartype ;
    /**
     * Current config, source and arrival choices; all three are sent with every filtercarlist
     * request, even when only one has been picked.
     */
    private String carconfig;
    private String carsource;
    private String deadline;
    
    CarAdapter mCarAdapter;

    // 各筛选项的条件
    private Map<Integer, List<Conditions>> filterMaps = new HashMap<>();
    
    //0是品牌车系，1是车源，2排序(不需要显示筛选列表)，3是到货时间
    int filterIndex = 0;
    /**
     * Sort direction: true sorts sales high to low; it is also sent as the sale parameter of
     * filtercarlist.
     */
    private boolean sale = false;
    
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    LinearLayout filterLayout;
    ListView filterList;
    
    FilterListAdapter filterListAdapter;
    
    private EditText searchEdit;
    
    // 上次本地筛选的类型
	private int lastFilterIndex = 0;
	/**
	 * Action name of the last handled reply; it stays null until the first reply, after which
	 * every non-empty reply clears the adapter before adding rows.
	 */
	private String lastAction;
	/**
	 * Base list used by the last local filter, so repeating the same filter type starts from the
	 * same rows again.
	 */
	private List<CarDetail> oldList = new ArrayList<CarDetail>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getIntExtra("type", 0);
        content = getIntent().getStringExtra("content");
        carbrand = getIntent().getStringExtra("carbrand");
        cartype = getIntent().getStringExtra("cartype");
        
        // Fixed choices for the source tab (key 1) and the arrival tab (key 3); key 0 stays empty
        // until a server reply supplies car configs.
        List<Conditions> conditions1 = new ArrayList<Conditions>();
        conditions1.add(new Conditions("所有"));
        conditions1.add(new Conditions("欧规"));
        conditions1.add(new Conditions("美规"));
        conditions1.add(new Conditions("加规"));
        conditions1.add(new Conditions("墨版"));
        conditions1.add(new Conditions("中东版"));
        filterMaps.put(1, conditions1);
        
        List<Conditions> conditions2 = new ArrayList<Conditions>();
        conditions2.add(new Conditions("所有"));
        conditions2.add(new Conditions("现货"));
        conditions2.add(new Conditions("到港"));
        conditions2.add(new Conditions("期货"));
        filterMaps.put(3, conditions2);
        
        // initView must run after filterMaps is filled and the extras are read, because it sends
        // the first request using type.
        initView();
    }

    private void initView() {
        initView("汽车列表", R.layout.car_list_main_layout);
        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        listView = (KJListView) findViewById(R.id.expandlistview);
        mCarAdapter = new CarAdapter();
        listView.setAdapter(mCarAdapter);
        listView.setOnRefreshListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setLoadMoreText("正在加载更多数据...");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Intent intent=new Intent(CarListActivity.this,CarDetailActivity.class);
        		// Subtracts one from the list view's click position to get the adapter index
        		// before reading the car id.
        		intent.putExtra("carId", ((CarDetail) mCarAdapter.getItem(position-1)).getId());
        		intent.putExtra("action", 0);
        		context.startActivity(intent);
            }
        });
        
        filterList = (ListView) findViewById(R.id.filter_list);
        filterListAdapter = new FilterListAdapter();
        filterList.setAdapter(filterListAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                filterLayout.setVisibility(View.GONE);
                Conditions conditions = (Conditions) filterListAdapter.getItem(position);
                // Only the brand tab queries the server. The source and arrival tabs filter the
                // rows already in CarAdapter. Tab 2 never opens this panel.
                if (filterIndex == 0) {
                    if (conditions.getParent() != null) {
                        // 点击的是选择车系
                        carbrand = conditions.getParent();
                        cartype = conditions.getCarType();
                    } 
                    carconfig = conditions.getSub();
                	// The query goes out before type is set to 2. Setting type to 2 makes later
                	// refresh and load-more calls repeat this filter query instead of a search or
                	// click query.
                	filterCarListByConfig(carconfig);
                    type = 2;
                    text1.setText(carbrand);
                } else if (filterIndex == 1) {
                    // 车源
                	carsource = conditions.getSub();
                	// Local filter; it keeps only rows whose carsource equals the chosen text
                	// exactly.
                	mCarAdapter.sortList(1, carsource);
                	text2.setText(carsource);
                } else if (filterIndex == 3) {
                    // 到港时间
                	deadline = conditions.getSub();
                	mCarAdapter.sortList(3, deadline);
                	text4.setText(deadline);
                }
            }
        });
        
        searchEdit = (EditText) findViewById(R.id.car_model_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 如果选择的是搜索按钮
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	// curPage is not reset here, so the search asks for whatever page the previous
                	// listing had reached.
                	MyApplication.getInstance().hideInputMethod(context);
                    filterLayout.setVisibility(View.GONE);
                    content = searchEdit.getText().toString();
                    getCarList(0);
                    return true;
                }
                return false;
            }
        });
        
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
        
        getCarList(type);
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.text1:
		    // 车系品牌
			filterIndex = 0;
		    filterLayout.setVisibility(View.VISIBLE);
		    // filterMaps key 0 is null until a reply with carconfig arrives; the panel still opens
		    // but keeps the adapter's previous list.
		    if (filterMaps.get(0) != null) {
		    	filterListAdapter.setData(filterMaps.get(0));
		    }
			break;
		case R.id.text2:
		    // 车源
			filterIndex = 1;
		    filterLayout.setVisibility(View.VISIBLE);
		    if (filterMaps.get(1) != null) {
		    	filterListAdapter.setData(filterMaps.get(1));
		    }
			break;
		case R.id.text3:
		    // 排序
		    sale = !sale;
			filterIndex = 2;
			mCarAdapter.sortList(2, null);
			if (sale) {
				text3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.close,0);
			} else {
				text3.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.open,0);
			}
			break;
		case R.id.text4:
		    // 到港时间
		    filterIndex = 3;
		    filterLayout.setVisibility(View.VISIBLE);
		    if (filterMaps.get(3) != null) {
		    	filterListAdapter.setData(filterMaps.get(3));
		    }
			break;
		default:
			break;
		}
    }
    
    private void getCarList(int type) {
		// The map is cleared first so that keys from a previous filter request, such as carconfig
		// or deadline, are not sent with this one.
		params.clear();
		params.put("obj", "user");
		// Only 0 and 1 add an act; the chosen type is stored so that onRefresh and onLoadMore
		// repeat the same kind of request.
		if (type == 0) {
    		// 搜索
			params.put("act", "findserachcarlist");
    		params.put("content", content);
		} else if (type == 1) {
			// 点击
			params.put("act", "findclickcarlist");
    		params.put("carbrand", carbrand);
    		params.put("cartype", cartype);
		}
		params.put("page_num", curPage);
		params.put("page_size", pageSize);
		APIConnection.send(params);
		this.type = type;
    }
    
    private void filterCarListByConfig(String config) {
    	// Resets paging itself, so each call, including one from onLoadMore, requests page 0.
    	curPage = 0;
    	params.clear();
		params.put("obj", "user");
		params.put("act", "filtercarlist");
		params.put("carbrand", carbrand);
		params.put("cartype", cartype);
		params.put("carconfig", config);
		params.put("carsource", carsource);
		params.put("deadline", deadline);
		params.put("sale", sale);
		params.put("page_num", curPage);
		params.put("page_size", pageSize);
		APIConnection.send(params);
    }
    
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Message 102 carries a server reply; only replies for the three list actions are parsed,
		// and the refresh and load spinners are stopped for any user reply.
		if(msg.what == 102){
     		JSONObject jo = (JSONObject) msg.obj;
     		if (jo.optString("obj").equals("user")) {
     			if (jo.optString("act").equals("findserachcarlist") 
     					|| jo.optString("act").equals("findclickcarlist")
     					|| jo.optString("act").equals("filtercarlist")) {
     				JSONArray carseclist = jo.optJSONArray("carseclist");
     				if (carseclist != null && carseclist.length() > 0) {
     					List<CarDetail> carDetails = new ArrayList<CarDetail>();
         				for (int i = 0; i < carseclist.length(); i++) {
         					JSONObject car = carseclist.optJSONObject(i);
         					CarDetail carDetail = new CarDetail();
         					carDetail.setCarsource(car.optString("carsource")); // 车源
         					carDetail.setColor(car.optString("color")); // 颜色
         					carDetail.setShopname(car.optString("companyname")); // 公司名称
         					carDetail.setDeadline(car.optString("deadline")); // 时间
         					carDetail.setCarImage(MyApplication.imagePah + car.optString("fid")); // 图片
         					carDetail.setId(car.optString("id")); // id
         					carDetail.setName(car.optString("name")); // 描述
         					carDetail.setSale(car.optString("sale")); // 销量
         					carDetail.setPrice(car.optString("price")); // 价格
         					carDetail.setTime(car.optString("time")); // 发布时间
         					carDetails.add(carDetail);
         				}
         				// A short page means no more data. For example, 7 rows with page size 20
         				// disable pull-to-load, while 20 rows advance curPage from 0 to 1 for the
         				// next load.
         				if (carseclist.length() < pageSize) {
         					listView.setPullLoadEnable(false);
         				} else {
         					curPage++;
         				}
         				// Only the very first reply appends to an empty list; every later
         				// non-empty reply replaces the shown rows, whichever action produced it.
         				if (lastAction != null) {
         					mCarAdapter.clear();
         				}
         				mCarAdapter.addData(carDetails);
     				} else {
     					listView.setPullLoadEnable(false);
     				}
     				lastAction = jo.optString("act");
     				
     				// Each carconfig element has brand, series and a nested object whose values
     				// each become one choice. For example, brand A with series B and values x and
     				// y yields two Conditions, both with parent A and type B.
     				if (jo.has("carconfig")) {
     					JSONArray carconfig = jo.optJSONArray("carconfig");
     					if (carconfig != null && carconfig.length() > 0) {
     						List<Conditions> conditions = new ArrayList<Conditions>();
     						Conditions condition = null;
     						for (int i = 0; i < carconfig.length(); i++) {
     							JSONObject sub = carconfig.optJSONObject(i);
     							JSONObject subConfig = sub.optJSONObject("carconfig");
     							Iterator<String> iterator = subConfig.keys();
     							while (iterator.hasNext()) {
     								String key = iterator.next();
     								condition = new Conditions();
     								condition.setParent(sub.optString("carbrand"));
     								condition.setCarType(sub.optString("cartype"));
     								condition.setSub(subConfig.optString(key));
     								conditions.add(condition);
     							}
     						}
     						// Replaces the brand tab's choices wholesale with those from the
     						// latest reply.
     						filterMaps.put(0, conditions);
     					}
     				}
     			}
     			listView.stopPullRefresh();
    			listView.stopLoadMore();
     		}
		}
	}
	
	class CarAdapter extends BaseAdapter {

        private List<CarDetail> cars;

        public void addData(List<CarDetail> list) {
        	if (cars == null) {
        		cars = new ArrayList<CarDetail>();
        	}
        	cars.addAll(list);
        	notifyDataSetChanged();
        }
        
        public void setData(List<CarDetail> list) {
        	if (cars == null) {
        		cars = new ArrayList<CarDetail>();
        	}
        	cars.clear();
        	cars.addAll(list);
        	notifyDataSetChanged();
        }
        
        /**
         * Chooses its input rows: if the filter type matches the last one, it starts from oldList,
         * the rows that filter last started from; otherwise it starts from the currently shown
         * rows. For example, with 10 loaded cars, picking source 欧规 may show 4, and picking 美规
         * next starts again from all 10. Picking an arrival time after that filters only the rows
         * now shown. lastFilterIndex starts at 0 and this class only passes 1 to 3, so the first
         * call always uses cars.
         */
        public void sortList(int type, String content) {
        	List<CarDetail> lists = new ArrayList<CarDetail>();
        	if (type == lastFilterIndex) {
        		lists.addAll(oldList);
        	} else {
        		if (cars != null)
        		lists.addAll(cars);
        	}
        	
        	List<CarDetail> temp = new ArrayList<CarDetail>();
        	if (type == 1) {
        		for (int j = 0; j < lists.size(); j++) {
					if (content.equals(lists.get(j).getCarsource())) {
						temp.add(lists.get(j));
					}
				}
        	} else if (type == 2) {
				Collections.sort(lists, new Comparator<CarDetail>() {
					@Override
					public int compare(CarDetail lhs, CarDetail rhs) {
						// Sales are parsed as integers, so a sale string that is not a plain
						// integer throws NumberFormatException. With sales 3, 10 and 5, sale true
						// gives 10, 5, 3.
						Integer i = Integer.parseInt(lhs.getSale());
						Integer j = Integer.parseInt(rhs.getSale());
						return sale ? j.compareTo(i) : i.compareTo(j);
					}
				});
				temp.addAll(lists);
        	} else if (type == 3) {
        		for (int j = 0; j < lists.size(); j++) {
					if (content.equals(lists.get(j).getDeadline())) {
						temp.add(lists.get(j));
					}
				}
        	}
        	// The result is shown first, and the input rows are then saved as the base for the
        	// next call with the same type.
        	setData(temp);
        	lastFilterIndex = type;
        	oldList.clear();
        	oldList.addAll(lists);
        }
        
        public void clear() {
        	if (cars != null) {
        		cars.clear();
        		notifyDataSetChanged();
        	}
        }

        @Override
        public int getCount() {
            return cars == null ? 0 : cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars == null ? null : cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return cars == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder = null;
        	if (convertView == null) {
        		viewHolder = new ViewHolder();
        		// Inflates with no parent and caches the child views in a ViewHolder tag, so
        		// recycled rows skip the lookups.
        		convertView = inflater.inflate(R.layout.car_list_item_layout, null);
        		viewHolder.carsourceText = (TextView) convertView.findViewById(R.id.source);
        		viewHolder.imageView = (ImageView) convertView.findViewById(R.id.car_image);
        		viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
        		viewHolder.deadlineText = (TextView) convertView.findViewById(R.id.deadline);
        		viewHolder.nameText = (TextView) convertView.findViewById(R.id.car_name);
        		viewHolder.priceText = (TextView) convertView.findViewById(R.id.car_price);
        		viewHolder.saleText = (TextView) convertView.findViewById(R.id.sale);
        		viewHolder.colorText = (TextView) convertView.findViewById(R.id.color);
        		viewHolder.companyText = (TextView) convertView.findViewById(R.id.company);
        		convertView.setTag(viewHolder);
        	} else {
        		viewHolder = (ViewHolder)convertView.getTag();
        	}
        	CarDetail carDetail = cars.get(position);
            viewHolder.carsourceText.setText(carDetail.getCarsource());
            viewHolder.dateText.setText(carDetail.getTime());
            viewHolder.deadlineText.setText(carDetail.getDeadline());
            viewHolder.nameText.setText(carDetail.getName());
            // Price is shown with a 万 suffix and sales with a 销量 label.
            viewHolder.priceText.setText(carDetail.getPrice() + "万");
            viewHolder.saleText.setText("销量:" + carDetail.getSale());
            viewHolder.colorText.setText(carDetail.getColor());
            viewHolder.companyText.setText("[" + carDetail.getShopname() + "]");
            MyApplication.getInstance().getImageLoader().displayImage(carDetail.getCarImage(), viewHolder.imageView);
            return convertView;
        }
        
        class ViewHolder {
        	TextView carsourceText;
        	ImageView imageView;
        	TextView dateText;
        	TextView deadlineText;
            TextView nameText;
            TextView priceText;
            TextView saleText;
            TextView colorText;
            TextView companyText;
        }
    }
	
	class FilterListAdapter extends BaseAdapter {
	    
	    List<Conditions> conditionsList;
	    
	    public void setData(List<Conditions> list) {
	    	if (conditionsList == null) {
	    		conditionsList = new ArrayList<Conditions>();
	    	}
	    	conditionsList.clear();
	    	conditionsList.addAll(list);
	    	notifyDataSetChanged();
	    }

        @Override
        public int getCount() {
            return conditionsList == null ? 0 : conditionsList.size();
        }

        @Override
        public Object getItem(int position) {
            return conditionsList == null ? null : conditionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return conditionsList == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder = null;
        	if (convertView == null) {
        		viewHolder = new ViewHolder();
        		convertView = inflater.inflate(R.layout.filter_list_item, null);
        		viewHolder.text1 = (TextView) convertView.findViewById(R.id.sort_key);
        		viewHolder.text2 = (TextView) convertView.findViewById(R.id.groupName);
        		convertView.setTag(viewHolder);
        	} else {
        		viewHolder = (ViewHolder)convertView.getTag();
        	}
        	Conditions conditions = conditionsList.get(position);
        	// Rows without a parent, such as the fixed source and arrival choices, never show a
        	// group header. Other rows show brand plus series only when their parent differs from
        	// the row before. For example, parents A, A, C show headers at positions 0 and 2.
        	if (StringUtils.isEmpty(conditions.getParent())) {
        		viewHolder.text1.setVisibility(View.GONE);
        	} else {
        		// This relies on rows of one brand being adjacent, as handleMessages builds them
        		// in order.
        		if (position == 0 || !conditionsList.get(position - 1).getParent().equals(conditions.getParent())) {
        			viewHolder.text1.setVisibility(View.VISIBLE);
        			viewHolder.text1.setText(conditions.getParent() + conditions.getCarType());
        		} else {
        			viewHolder.text1.setVisibility(View.GONE);
        		}
        	}
        	viewHolder.text2.setText(conditions.getSub());
        	return convertView;
        }
        
        class ViewHolder {
        	TextView text1;
        	TextView text2;
        }
    }

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 0 and re-runs whichever request type was last used.
		curPage = 0;
		if (type == 2) {
			filterCarListByConfig(carconfig);
		} else {
			getCarList(type);
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps curPage as handleMessages advanced it; only the search and click
		// requests actually use it, because filterCarListByConfig resets it.
		if (type == 2) {
			filterCarListByConfig(carconfig);
		} else {
			getCarList(type);
		}
	}

}
