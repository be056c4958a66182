/*
 * Binds the user's own car listings, loading the photo from MyApplication.imagePah plus the file
 * id and showing name, price in 万, deadline and status. The status decides which action icons
 * appear. The delete, list and unlist icons each open a CommonDialog whose confirm button sends a
 * "user" request through APIConnection; only delete also removes the row from the adapter. Edit
 * opens PulishCarActivity and view opens NewCarDetailsActivity, each with the car id as the "id"
 * extra. The hideWatch flag, set by the owner, is checked last, so it can hide the view icon
 * whatever the status.
 */
package com.jalnelia.template.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.PulishCarActivity;
import com.jalnelia.template.bean.MyGarageBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.List;

public class MyGarageAdapter extends BaseQuickAdapter<MyGarageBean.CarinfoBean, BaseViewHolder> {
    /**
     * When true, convert hides iv_car_look on every row after the status rules have run; it
     * defaults to false. The setter does not refresh the list, so a change only shows on rows
     * bound afterwards.
     */
    private boolean hideWatch;

    public MyGarageAdapter(int layoutResId, @Nullable List<MyGarageBean.CarinfoBean> data) {
        super(layoutResId, data);
    }

    public boolean isHideWatch() {
        return hideWatch;
    }

    public void setHideWatch(boolean hideWatch) {
        this.hideWatch = hideWatch;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyGarageBean.CarinfoBean item) {
        ImageView iv_photo = helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(MyApplication.imagePah + item.getFid()).into(iv_photo);
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_price, item.getPrice() + "万");
        helper.setText(R.id.tv_dealline, item.getDeadline());
        helper.setText(R.id.tv_state, item.getStatus());
        final ImageView iv_car_look = helper.getView(R.id.iv_car_look);
        final ImageView iv_car_down = helper.getView(R.id.iv_car_down);
        final ImageView iv_car_up = helper.getView(R.id.iv_car_up);
        // All three icons start hidden on each bind because row views are reused, and the status
        // branches below reveal only what applies. For example, "上架" shows view and unlist, "下架"
        // shows view and list, and pending and rejected rows show none.
        iv_car_down.setVisibility(View.GONE);
        iv_car_look.setVisibility(View.GONE);
        iv_car_up.setVisibility(View.GONE);
        if ("待审核".equals(item.getStatus())) {
            // Colours are ARGB literals with full alpha, given by the 0xff prefix.
            helper.setTextColor(R.id.tv_state, 0xff51b79b);
        } else if ("上架".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff5f9ac9);
            helper.setVisible(R.id.iv_car_down, true);
            helper.setVisible(R.id.iv_car_look, true);
            iv_car_look.setVisibility(View.VISIBLE);
            iv_car_down.setVisibility(View.VISIBLE);
        } else if ("下架".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff424242);
            iv_car_look.setVisibility(View.VISIBLE);
            iv_car_up.setVisibility(View.VISIBLE);
        } else if ("审核拒绝".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xffd53333);
        }
        // Delete asks for confirmation first; cancelling only dismisses the dialog.
        helper.setOnClickListener(R.id.iv_car_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog commonDialog = new CommonDialog(mContext);
                commonDialog.setLeftText("取消");
                commonDialog.setRightText("确定");
                commonDialog.setLeftBtnVisiable(true);
                commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
                    @Override
                    public void leftClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void rightClick() {
                        // Confirm sends act "cardelete" with the car id, then removes the row at
                        // getAdapterPosition(). That position is read at click time, so it
                        // accounts for rows removed earlier. No server reply is checked before the
                        // row is removed.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("obj", "user");
                        params.put("act", "cardelete");
                        params.put("id", item.getId());
                        APIConnection.send(new JSONObject(params));
                        commonDialog.dismiss();
                        remove(helper.getAdapterPosition());
                    }
                });
                commonDialog.show();
            }
        });
        // Listing confirm sends act "carupdown" with sell "上架". Neither the row nor its item is
        // changed here, so the shown status and icons stay as they were bound.
        helper.setOnClickListener(R.id.iv_car_up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog commonDialog = new CommonDialog(mContext);
                commonDialog.setLeftText("取消");
                commonDialog.setRightText("确定");
                commonDialog.setLeftBtnVisiable(true);
                commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
                    @Override
                    public void leftClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void rightClick() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("obj", "user");
                        params.put("act", "carupdown");
                        params.put("sell", "上架");
                        params.put("id", item.getId());
                        APIConnection.send(new JSONObject(params));
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
            }
        });
        // Same request as the list action, but with sell "下架".
        helper.setOnClickListener(R.id.iv_car_down, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog commonDialog = new CommonDialog(mContext);
                commonDialog.setLeftText("取消");
                commonDialog.setRightText("确定");
                commonDialog.setLeftBtnVisiable(true);
                commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
                    @Override
                    public void leftClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void rightClick() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("obj", "user");
                        params.put("act", "carupdown");
                        params.put("sell", "下架");
                        params.put("id", item.getId());
                        APIConnection.send(new JSONObject(params));
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
            }
        });
        // Edit is wired on every row, and its visibility is not changed in this method.
        helper.setOnClickListener(R.id.iv_car_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PulishCarActivity.class);
                intent.putExtra("id", item.getId());
                mContext.startActivity(intent);
            }
        });
        // The listener is set even while iv_car_look is GONE, but a GONE view receives no clicks.
        helper.setOnClickListener(R.id.iv_car_look, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewCarDetailsActivity.class);
                intent.putExtra("id", item.getId());
                mContext.startActivity(intent);
            }
        });

        // Runs after the status rules, so hideWatch overrides the "上架" and "下架" cases that show
        // the icon.
        if (isHideWatch()) {
            iv_car_look.setVisibility(View.GONE);
        }
    }

}
