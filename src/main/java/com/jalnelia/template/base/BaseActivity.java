/*
 * Base screen for activities: onCreate colours the status bar on API 21 and later, caches the
 * inflater and resources, and finds the window's content FrameLayout. Subclasses then call one
 * initView variant. Most variants inflate activity_base as a title bar and add the body view below
 * it; initViewWithNoTitle and initView(View) add only the body. The right-hand title menu is built
 * from resource ids or strings, and each item reports its index to rightClick, while the left area
 * calls leftClick. Between onResume and onPause the handler is registered with APIConnection and
 * passes each message to handleMessages.
 */
package com.jalnelia.template.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.google.gson.Gson;
import com.jalrivia.car.R;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity implements OnClickListener {

    /**
     * Set to this activity in onCreate, so subclasses can use it as a Context or Activity.
     */
    protected Activity context;
    public String TAG = "sdk-main";
    /**
     * The window's android.R.id.content frame; every initView variant adds its views here, so none
     * may run before onCreate.
     */
    protected FrameLayout frameLayout;
    protected LayoutInflater inflater;
    protected Resources resources;
    protected View loadLayout;
    protected View noDataLayout;
    private LinearLayout bottom_layout;

    protected Gson baseGson = new Gson();
    protected View bodyView;
    protected RelativeLayout title_layout;
    protected RelativeLayout title_content;
    protected View title_back_image;
    protected View title_left_layout;
    protected TextView titleName;
    protected LinearLayout title_right_layout;
    public HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * The annotation covers setStatusBarColor, which is only reached behind the runtime SDK_INT >=
     * 21 check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor has an effect only while the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_blue));
        }

        inflater = getLayoutInflater();
        resources = this.getResources();
        context = this;
        // The window background is removed; initView(View) gives the content frame a white
        // background instead.
        getWindow().setBackgroundDrawable(null);
        // Requested in onCreate before any initView adds content, because a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        frameLayout = (FrameLayout) this.findViewById(android.R.id.content);
    }

    /**
     * Inflates with a null parent, so the root's XML layout params are dropped; initView(String,
     * View, int...) gives the body MATCH_PARENT params instead.
     */
    protected void initView(String titleString, int resourId, int... resId) {
        initView(titleString, inflater.inflate(resourId, null), resId);
    }

    /**
     * Same as the String form, but the title is looked up from a string resource id.
     */
    protected void initView(int Str, int resourId, int... resId) {
        initView(this.getString(Str), inflater.inflate(resourId, null), resId);
    }

    /**
     * Adds the body full-size with no title bar and zero margins; no title fields are set, so
     * resetTitle does nothing afterwards.
     */
    protected void initViewWithNoTitle(int resourId) {
        bodyView = inflater.inflate(resourId, null);

        if (bodyView != null) {
            LayoutParams loadLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            loadLayoutParams.setMargins(0, 0, 0, 0);
            frameLayout.addView(bodyView, loadLayoutParams);
        }
    }

    protected void initView(String titleString, View body, int... resId) {
        // The title layout is inflated and attached first, because the findViewById lookups below
        // only find its views once it is in the frame.
        inflater.inflate(R.layout.activity_base, frameLayout, true);
        title_layout = (RelativeLayout) this.findViewById(R.id.title_layout);
        title_content = (RelativeLayout) this.findViewById(R.id.title_content);
        bodyView = body;
        title_left_layout = this.findViewById(R.id.title_left_layout);
        title_back_image = this.findViewById(R.id.title_back_image);
        title_left_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
            }
        });
        titleName = (TextView) this.findViewById(R.id.title_text);
        // A null or empty title shows as blank text.
        titleName.setText(TextUtils.isEmpty(titleString) ? "" : titleString);
        title_right_layout = (LinearLayout) this.findViewById(R.id.title_right_layout);
        // resId may be empty, for example initView("Title", body); the empty array takes the text
        // branch and only clears the right menu.
        resetTitleRightMenu(resId);
        if (bodyView != null) {
            LayoutParams loadLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The body is added after the title layout and shifted down by the fortyeight
            // dimension, so it starts below the title area and does not fill the whole frame.
            loadLayoutParams.setMargins(0, (int) resources.getDimension(R.dimen.fortyeight), 0, 0);
            frameLayout.addView(bodyView, loadLayoutParams);

        }
    }

    /**
     * Does nothing until an initView variant with a title has set titleName.
     */
    public void resetTitle(String newTitle) {
        if (titleName != null) {
            titleName.setText(newTitle);
        }
    }

    /**
     * 初始化导航
     */
    public void initTitle() {

    }

    /**
     * 初始化view
     */
    protected void initView(View body) {
        // Adds the body full-size on top of whatever the frame already holds, then paints the
        // frame white to stand in for the window background removed in onCreate.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout.addView(body, params);
        frameLayout.setBackgroundColor(resources.getColor(android.R.color.white));
    }

    protected void initViews() {

    }

    /**
     * 初始化数据
     */
    protected void initDatas() {

    }

    //重置头部右边菜单
    public void resetTitleRightMenu(int... resID) {
        // A null array is treated as size 0. With size 0 both flags stay true, so the call goes to
        // the text branch, which clears the menu.
        int size = resID == null ? 0 : resID.length;
        boolean isAllStr = true;
        boolean isAllDra = true;
        //兼容二种菜单 1.0文字 2.0图标
        for (int i = 0; i < size; i++) {
            // Ids inside 0x7f020000..0x7f02ffff are treated as image resources, and all other ids
            // as string resources.
            if (resID[i] >= 0x7f020000 && resID[i] <= 0x7f02ffff) {
                isAllStr = false;
            } else {
                isAllDra = false;
            }
        }
        // Example: {R.string.a, R.string.b} gives white 16-size text items; {R.drawable.x} gives a
        // single image item; a mix gives images and green 14-size text, in array order.
        if (isAllStr) {
            String[] res = new String[size];
            for (int i = 0; i < size; i++) {
                res[i] = getString(resID[i]);
            }
            resetTitleRightMenu(res);
        } else if (isAllDra) {
            if (title_right_layout != null) {
                title_right_layout.removeAllViews();
            }
            title_right_layout.setVisibility(View.VISIBLE);
            int dp_10 = (int) resources.getDimension(R.dimen.ten);
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                imageView.setPadding(dp_10, 0, dp_10, 0);
                imageView.setImageResource(resID[i]);
                title_right_layout.addView(imageView, layoutParams);

                // The tag holds the item's index in resID, and the click handler passes that index
                // to rightClick.
                imageView.setTag(i);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightClick((int) v.getTag());
                    }
                });
            }
        } else {
            if (title_right_layout != null) {
                title_right_layout.removeAllViews();
            }

            title_right_layout.setVisibility(View.VISIBLE);
            int dp_10 = (int) resources.getDimension(R.dimen.ten);

            LinearLayout.LayoutParams layoutParams;
            // In the mixed case each index is checked again, so images and text keep their
            // original positions and indexes.
            for (int i = 0; i < size; i++) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (resID[i] >= 0x7f020000 && resID[i] <= 0x7f02ffff) {
                    ImageView imageView = new ImageView(this);
                    imageView.setPadding(dp_10, 0, dp_10, 0);
                    imageView.setImageResource(resID[i]);

                    imageView.setTag(i);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightClick((int) v.getTag());
                        }
                    });
                    title_right_layout.addView(imageView, layoutParams);
                } else {
                    TextView textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(dp_10, 0, dp_10, 0);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_small_14));
                    // This is setText with a resource id, so the string is resolved from resources
                    // here.
                    textView.setText(resID[i]);
                    textView.setTextColor(resources.getColor(R.color.green_i012));
                    textView.setTag(i);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightClick((int) v.getTag());
                        }
                    });
                    title_right_layout.addView(textView, layoutParams);
                }
            }
        }
    }

    public void resetTitleRightMenu(String[] res) {
        // A null or empty array clears the menu but leaves the layout's visibility unchanged.
        int size = res == null ? 0 : res.length;
        if (title_right_layout != null) {
            title_right_layout.removeAllViews();
        }
        if (size > 0) {
            title_right_layout.setVisibility(View.VISIBLE);
            int dp_10 = (int) resources.getDimension(R.dimen.ten);
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_normal_16));
                textView.setText(res[i]);
                textView.setTextColor(resources.getColor (R.color.white));
                textView.setPadding(dp_10, 0, dp_10, 0);

                title_right_layout.addView(textView, layoutParams);

                // The position is the index in res, so position 0 is the leftmost item.
                textView.setTag(i);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightClick((int) v.getTag());
                    }
                });
            }
        }
    }

    /**
     * 默认的onclick
     */
    @Override
    public void onClick(View v) {

    }


    /**
     * 左边按钮点击事件
     */
    protected void leftClick() {
        // The default left action closes the screen; subclasses override it to change that.
        finish();
    }

    /**
     * 右边按钮点击事件
     */
    protected void rightClick(int position) {

    }

    protected void middleBtnClick(int position) {

    }

    protected void bottomClick(int position) {

    }

    /**
     * This has no effect while bottom_layout is null.
     */
    protected void showBottonMenuClick(boolean isShow) {
        if (bottom_layout != null) {
            bottom_layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 刷新数据 重写次方法进行数据刷新
     */
    public void handleMessages(Message msg) {
        if (msg.obj != null) {

        }
    }

    /**
     * Created during construction, so it is bound to that thread's looper. Each message it
     * receives goes to handleMessages, which subclasses override.
     */
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleMessages(msg);
        }
    };

    @Override
    protected void onPause() {

        super.onPause();
        // Registered only while the screen is resumed, so APIConnection messages are not delivered
        // to a paused screen.
        APIConnection.removeHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed again on destroy as well as in onPause.
        APIConnection.removeHandler(handler);
        hideInputMethod(this);
    }

    public void hideInputMethod(Activity context) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and the given activity has a
        // focused view; a null activity does nothing.
        if (imm.isActive() && context != null && context.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        APIConnection.registerHandler(handler);
    }

    public void showKeyboard(EditText editText) {
        // The EditText is made focusable and given focus first, because showSoftInput opens the
        // keyboard for the view that holds focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
