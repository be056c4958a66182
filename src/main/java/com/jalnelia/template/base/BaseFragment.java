/*
 * Base fragment with three jobs. Its handler is registered with APIConnection while resumed and
 * passes each message to handleMessages. A one-shot hook, fistUserLoad, fires the first time the
 * fragment has finished onActivityCreated, is not hidden and has a true user-visible hint. A
 * static field remembers the last fragment built by newInstance until release is called or that
 * fragment is destroyed.
 */
package com.jalnelia.template.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelia.sdk.APIConnection;
import com.google.gson.Gson;

public class BaseFragment extends Fragment {

    public String TAG = this.getClass().getSimpleName();
    /**
     * Static and shared by every subclass: it holds the last fragment created by newInstance until
     * release is called or that fragment is destroyed.
     */
    private static BaseFragment fragment = null;
    protected Gson baseGson = new Gson();
    protected Activity baseActivity;
    /**
     * Acts as a latch that has not yet fired: it starts true and is set false just before
     * fistUserLoad runs, so the hook runs at most once per instance.
     */
    public boolean isVisibleToUser = true;
    /**
     * Becomes true in onActivityCreated. Calls made before that, such as from onAttach, cannot
     * fire the first-load hook.
     */
    public boolean isLoad = false;
    protected View root;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws.
        baseActivity = (Activity) context;
    }

    /**
     * newInstance builds subclasses through Class.newInstance, which needs this public no-argument
     * constructor in each subclass.
     */
    public BaseFragment() {
    }

    //以后创建Fragment，就用此种方法
    public static <T extends BaseFragment> BaseFragment newInstance(Bundle args, Class<T> clazz) throws InstantiationException, IllegalAccessException, java.lang.InstantiationException {
        // Every call replaces the shared static field, so getBaseFragment returns only the most
        // recent instance.
        fragment = clazz.newInstance();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fistUserVisable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLoad = true;
        fistUserVisable();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The parameter shadows the field of the same name. fistUserVisable reads
        // getUserVisibleHint, which super has just updated.
        super.setUserVisibleHint(isVisibleToUser);
        fistUserVisable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fistUserVisable();
    }

    public void fistUserVisable() {
        // Example in a pager: a fragment off screen gets a false hint and does not load; when
        // swiped in, it gets a true hint and fistUserLoad runs once, provided isLoad is already
        // true.
        if (!isHidden() && getUserVisibleHint() && isVisibleToUser && isLoad) {
            isVisibleToUser = false;
            fistUserLoad();
        }
    }

    public void fistUserLoad() {
    }

    //释放
    public void release() {
        // Clears the shared field whichever instance it holds, not only this one.
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        APIConnection.registerHandler(handler);
    }

    /**
     * 页面不可以见时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        APIConnection.removeHandler(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(handler);
        // The shared field is cleared only when it still points to this instance, so destroying an
        // older fragment keeps a newer one registered.
        if (fragment == this) {
            fragment = null;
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
     * 初始化view
     */
    public void initViews() {

    }

    /**
     * 初始化数据
     */
    public void initDatas() {

    }

    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handleMessages(msg);
        }
    };

    //获得fragment
    public static BaseFragment getBaseFragment() {
        if (fragment != null) {
            return fragment;
        } else {
            return null;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


}
