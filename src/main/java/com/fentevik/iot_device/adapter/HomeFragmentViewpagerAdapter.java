/*
 * Pages a list of ad images in a ViewPager, one inflated image view per ad. Each page loads
 * pic_url through ImageLoader, sizes itself from the screen, and on tap opens MyWebActivity with
 * the ad's name and h5_url. setAds replaces the list and, because getItemPosition always returns
 * POSITION_NONE, every page is rebuilt.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.HomeDataBean;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.utils.image.ImageLoader;

import java.util.List;

/**
 * Ad banner pager. Tapping a page opens MyWebActivity with the ad's name as title and its h5_url.
 */
public class HomeFragmentViewpagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Overwritten on each instantiateItem, so it only ever refers to the most recently built page.
     */
    private ImageView imageView;
    private List<HomeDataBean.HomeDataDetailBean.Ad> ads;

    public HomeFragmentViewpagerAdapter(Context context, List<HomeDataBean.HomeDataDetailBean.Ad> ads) {
        this.context = context;
        this.ads = ads;
    }

    public List<HomeDataBean.HomeDataDetailBean.Ad> getAds() {
        return ads;
    }

    public void setAds(List<HomeDataBean.HomeDataDetailBean.Ad> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for an item before
        // ads are set.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every data change so images match the current ad list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity is the right test.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.item_fragmentviewpager, null);
        imageView = (ImageView) convertView.findViewById(R.id.img_fragmentviewpager);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.loadDefault(context, ads.get(position).pic_url, imageView);

        // The cast requires the image's parent in item_fragmentviewpager to be a LinearLayout; its
        // XML params are then overridden.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The banner height is a fixed fraction of the screen; on a 1920-pixel-tall screen 1920 /
        // 3.5 = 548.57, truncated to 548.
        llp.height = (int) (BGAPhotoPickerUtil.getScreenHeight() / 3.5);
        llp.width = BGAPhotoPickerUtil.getScreenWidth();
        imageView.setLayoutParams(llp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per page, so each click reads the ad at that index in the
                // list current at click time.
                Intent intent = new Intent(context, MyWebActivity.class).putExtra("type", "text");
                intent.putExtra("title", ads.get(position).name);
                intent.putExtra("url", ads.get(position).h5_url);
                context.startActivity(intent);
            }
        });
        // The view is added to the container before it is returned, as PagerAdapter requires;
        // destroyItem removes the same view.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
