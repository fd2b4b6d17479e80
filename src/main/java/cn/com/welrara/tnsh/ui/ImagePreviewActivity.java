/*
 * Shows one image in a zoomable PhotoView. showImagePrivew starts the activity with the image
 * string as an intent extra, and onCreate reads it back and has Glide load it into the view.
 */
package cn.com.welrara.tnsh.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.welrara.tnsh.R;
import cn.com.welrara.tnsh.base.BaseActivity;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewActivity extends BaseActivity {

    private PhotoView photoView;
    private String mImageUrl;

    /**
     * The extra key shared by the launcher method and onCreate.
     */
    public static final String BUNDLE_KEY_IMAGE = "bundle_key_image";

    public static void showImagePrivew(Context context, String image) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGE, image);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        photoView = (PhotoView) findViewById(R.id.photoView);
        mImageUrl = getIntent().getStringExtra(BUNDLE_KEY_IMAGE);
        Log.e("TAG", mImageUrl);
        // with(this) ties the load to this activity's lifecycle, so Glide drops the request when
        // the activity is destroyed.
        Glide.with(this).load(mImageUrl).into(photoView);
    }
}
