/*
 * Shows one zoomable image whose source comes from the "image" argument. onCreateView binds the
 * PhotoView with ButterKnife, loads the image into it with Glide, and allows zooming out to half
 * size. onDestroyView releases the binding.
 */
package com.jalnelia.template.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.jalnelia.template.base.BaseFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalrivia.car.R;

public class ImageFragment extends BaseFragment {
    @BindView(R.id.iv_photo)
    PhotoView ivPhoto;

    Unbinder unbinder;
    private String image;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

       root = inflater.inflate(R.layout.fragment_image, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The fragment must be created with an arguments bundle, because getArguments is
        // dereferenced directly here.
        image = getArguments().getString("image");
        Glide.with(getActivity()).load(image).into(ivPhoto);
        ivPhoto.setMinimumScale(0.5f);
      return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view references once the view is gone.
        unbinder.unbind();
    }
}
