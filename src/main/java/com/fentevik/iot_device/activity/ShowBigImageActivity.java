/*
 * Shows the image URLs passed in the launching intent as swipeable full-screen pages. It opens at
 * a requested index and titles each page as a 1-based "n/total" counter. onCreate builds every
 * page up front: a LinearLayout holding a FIT_CENTER ImageView whose picture Glide loads. The
 * inner pager adapter only attaches and detaches those prebuilt views. A page-change listener
 * keeps currentPosition and the counter in step with the pager, and the back icon finishes the
 * screen.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShowBigImageActivity extends Activity {

    @ViewInject(R.id.show_image_vp)
    private ViewPager        viewPager;
    @ViewInject(R.id.show_image_del)
    private TextView         deleteText;
    @ViewInject(R.id.show_image_title)
    private TextView         titleText;
    @ViewInject(R.id.show_image_back)
    private ImageView        backImage;
    /**
     * Adapter over pageViews; it is created once in onCreate and never rebuilt.
     */
    private ImagePagerAdapter pagerAdapter;
    /**
     * Holds one prebuilt page per entry of imageUrls, in the same order, so a page index is also
     * an index into imageUrls.
     */
    private ArrayList<View>   pageViews;
    /**
     * startPosition comes from the intent; the page listener updates currentPosition on each page
     * change.
     */
    private int               startPosition, currentPosition;
    private ArrayList<String> imageUrls;
    private RequestManager    glideManager;               // Glide library

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bigimage);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);

        // The "images" extra must be present, because the loop below and the title both read its
        // size.
        imageUrls = getIntent().getStringArrayListExtra("images");
        // Defaults to the first page when the intent has no "position" extra.
        startPosition = getIntent().getIntExtra("position", 0);

        // Glide requests made through this manager are tied to this activity's lifecycle.
        glideManager = Glide.with(ShowBigImageActivity.this);

        getLayoutInflater();
        pageViews = new ArrayList<View>();
        // All pages are built now rather than on demand: with 3 URLs, 3 layouts are created and 3
        // Glide loads start here.
        for (int i = 0; i < imageUrls.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads asynchronously, so the view stays blank until the image arrives.
            glideManager.load(imageUrls.get(i)).into(imageView);

            linearLayout.addView(imageView, imageParams);
            pageViews.add(linearLayout);
        }

        pagerAdapter = new ImagePagerAdapter(ShowBigImageActivity.this, pageViews);
        viewPager.setAdapter(pagerAdapter);
        // This must come after setAdapter, since the pager can only move to a page its adapter
        // provides.
        viewPager.setCurrentItem(startPosition);
        // The counter is 1-based: startPosition 2 with 5 URLs shows "3/5".
        titleText.setText((startPosition + 1) + "/" + imageUrls.size());
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binding listener event
     */
    private void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPosition = arg0;
                // Uses the same 1-based format as onCreate, so the title follows every swipe.
                titleText.setText((arg0 + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * getCount reads the list handed to the constructor, while instantiateItem and destroyItem
     * read the activity's pageViews; both are the same list built in onCreate.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private Context         context;

        public ImagePagerAdapter(Context context, ArrayList<View> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so a page matches only by
            // identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // Returning the view makes it its own key for isViewFromObject.
            return pageViews.get(position);
        }

        /**
         * Removes the page from the pager but keeps it in pageViews, so the same view can be added
         * again when the user swipes back to it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }
}
