/*
 * Shows a swipeable guide made of four images. initView calls loadGuideView, which decodes each
 * drawable in mImgIds into a bitmap, keeping the same order, and hands the array to a
 * GuideViewAdapter on the ViewPager. Clicks and data loading do nothing.
 */
package com.jalsavik.zhaimao.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.GuideViewAdapter;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.io.InputStream;

public class LoadingActivity extends BaseActivity {

    private SharedPreferenceUtil settings;

    private ViewPager vp;
    private int[] mImgIds = {R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three, R.drawable.guide_four};
    private Bitmap[] bitmaps;
    private LinearLayout mLn;
    private boolean isLoadGuide = true;


    private void loadGuideView() {
        vp = (ViewPager) findViewById(R.id.guideView);
        bitmaps = new Bitmap[mImgIds.length];
        for (int i = 0; i < mImgIds.length; i++) {
            bitmaps[i] = readBitMap(this, mImgIds[i]);
        }
        vp.setAdapter(new GuideViewAdapter(this, bitmaps));
    }

    /**
     * Decodes a raw drawable resource with RGB_565, two bytes per pixel instead of four, so a
     * 1080x1920 image takes about 4.1 MB instead of 8.3 MB. inPurgeable and inInputShareable let
     * older Android versions reclaim the pixels and decode them again from the input. A resource
     * that cannot be decoded gives null.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public Object getContentResView() {
        return R.layout.activity_loading;
    }


    @Override
    public void initView() {
        loadGuideView();
    }

    @Override
    public void initData() {
    }


    @Override
    public void getNetData() {

    }
}
