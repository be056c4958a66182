/*
 * Binds photo items for a RecyclerView. An item whose fid is "add" shows a fixed add-photo image
 * with no delete icon; any other item loads its thumbnail from MyApplication.imagePah plus its
 * thumb path. Tapping a delete icon removes that item from the adapter.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalrivia.car.R;

import java.util.List;

public class AddPhotoAdapter extends BaseQuickAdapter<AddPhotoBean,BaseViewHolder> {
    /**
     * When false, delete icons stay hidden on photo items; convert reads it, so only rows bound
     * after a change reflect it.
     */
    private boolean isSave = true;
    public AddPhotoAdapter(int layoutResId, @Nullable List<AddPhotoBean> data) {
        super(layoutResId, data);
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    @Override
    protected void convert(BaseViewHolder helper, AddPhotoBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_photo);
        if("add".equals(item.getFid())){
            imageView.setImageResource(R.mipmap.rect_add_photo);
            helper.setVisible(R.id.iv_del_photo,false);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            Glide.with(mContext).load(MyApplication.imagePah + item.getThumb()).into(imageView);
            helper.setVisible(R.id.iv_del_photo,true);
            if(!isSave){
                helper.setVisible(R.id.iv_del_photo,false);
            }
        }

        helper.setOnClickListener(R.id.iv_del_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier removals shift rows; a holder
                // no longer in the adapter gives NO_POSITION, and nothing is removed.
                int position = helper.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                remove(position);
            }
        });

    }
}
