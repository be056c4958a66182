/*
 * Lets the user pick up to five photos one at a time, compress and upload each, then submit the
 * collected file ids for the record named by the "id" extra. The grid starts with a single
 * placeholder tile, and tapping the last tile opens the image picker. onActivityResult passes the
 * first chosen image to upArrayImages, which compresses it with Luban and posts it with xUtils to
 * the "upload_to" address in APIConnection.server_info. A reply carrying a "fid" becomes a new
 * tile at the front of the list. Submitting sends a "pollpicset" request, and mHandler closes the
 * screen when the reply has an empty "ustr".
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.AddPhotoAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalnelia.template.i052.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.jalrivia.car.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ShowPicActivity extends BaseActivity {


    /**
     * Request code for the picker; onActivityResult only handles results that come back with this
     * code.
     */
    private final int ADD_OTHER = 277;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Backing list handed to the adapter. The placeholder entry stays last because uploads are
     * inserted at index 0.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();
    private AddPhotoAdapter addPhotoAdapter;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);
        ButterKnife.bind(this);
        // With cropping off, the picker returns the chosen file's own path.
        ImagePicker.getInstance().setCrop(false);
        // Server replies reach mHandler only while it is registered; onDestroy removes it so a
        // closed screen stops receiving them.
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("晒图");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Record id sent as "id" with the submit request.
        id = getIntent().getStringExtra("id");
        // Placeholder "add" tile. Its thumb value "add" is how sumbit tells it apart from uploaded
        // photos.
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        rvAddPhoto.setAdapter(addPhotoAdapter);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The limit check runs before the position check. With five uploads plus the
                // placeholder the count is 6, so any tap, even on a photo, only shows the limit
                // toast.
                if (adapter.getItemCount() == 6) {
                    ToastUtil.showShortToast(getApplicationContext(), "最多能选择5张图片");
                } else if (position == adapter.getItemCount() - 1) {
                    Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                    startActivityForResult(intent, ADD_OTHER);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out of the picker, is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == ADD_OTHER) {
                // This local list shadows the field of the same name; it holds the picker's
                // results, not the grid's items.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used, so each picker round adds at most one
                // photo.
                String path = images.get(0).path;
                upArrayImages(path, 0);


            }
        }
    }

    /**
     * Compresses the file and uploads it asynchronously; the grid only changes once the upload
     * reply arrives, and nothing is added on failure.
     */
    public void upArrayImages(String filepath, final int posion) {

        // ignoreBy(100) makes Luban leave files under about 100 KB uncompressed.
        Luban.with(this).load(filepath).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                HttpUtils http = new HttpUtils();
                RequestParams req = new RequestParams();
                // Multipart body: the compressed file plus the "proj" value taken from
                // server_info.
                req.addBodyParameter("local_file", file);
                req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));


                http.send(HttpRequest.HttpMethod.POST,
                        APIConnection.server_info.optString("upload_to"), req,
                        new RequestCallBack<Object>() {

                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                // A reply without a "fid" is dropped with no message, and no tile
                                // is added.
                                JSONObject jb = new JSONObject(responseInfo.result.toString());
                                String fid = jb.optString("fid");
                                if (TextUtils.isEmpty(fid)) {
                                    return;
                                }
                                // The thumb is filled from "fid" as well, so upload entries differ
                                // from the placeholder only because their value is not "add".
                                String thumb = jb.optString("fid");
                                AddPhotoBean addPhotoBean = new AddPhotoBean();
                                addPhotoBean.setFid(fid);
                                addPhotoBean.setThumb(thumb);
                                // Inserting at 0 keeps the placeholder last, which the picker
                                // check in onItemClick relies on.
                                addPhotoAdapter.add(0, addPhotoBean);
                                addPhotoAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Log.i("Test", s);
                                // Upload failure: the grid is unchanged, so the user can try again
                                // from the placeholder.
                                ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                            }
                        });

            }

            @Override
            public void onError(Throwable e) {
                Log.i("Test", String.valueOf(e));
                // Compression failure: nothing is uploaded.
                ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
            }
        }).launch();

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // Matches the reply to sumbit's request by its "obj" and "act" fields. A reply
                // with a non-empty "ustr" leaves the screen open and shows nothing.
                if (jo.s("obj").equals("user") && jo.s("act")
                        .equals("pollpicset")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        finish();
                        ToastUtil.showShortToast(getApplicationContext(), "晒图成功");

                    }
                }
            }
        }
    };

    @OnClick({R.id.btn_submit, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                sumbit();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void sumbit() {
        // A count of 1 means only the placeholder is present, so no request is sent.
        if (addPhotoAdapter.getItemCount() <= 1) {
            ToastUtil.showShortToast(getApplicationContext(), "至少选择一张提车图片");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("obj", "user");
            params.put("act", "pollpicset");
            JSONArray jsImage = new JSONArray();
            for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
                // Skips the placeholder so that only uploaded fids go into "pollpic".
                if (!"add".equals(addPhotoBean.getThumb())) {
                    jsImage.put(addPhotoBean.getFid());
                }
            }
            params.put("id", id);
            JSONObject jsonObject = new JSONObject(params);
            jsonObject.xput("pollpic", jsImage);
            // The reply comes back through mHandler, which closes the screen on success.
            APIConnection.send(jsonObject);
        }


    }
}
