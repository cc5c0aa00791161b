/*
 * Supplies the image pages of a product detail ViewPager. Each page is inflated on demand, filled
 * from its picture's url and removed again when the pager discards it. A tap on a page reports
 * that page's position to the listener given at construction.
 */
package com.fentevik.iot_device.function.crm.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.bean.ProductDetailBean;
import com.fentevik.iot_device.utils.image.ImageLoader;

import java.util.List;

public class ProductDetailViewPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Overwritten by each instantiateItem call, so it refers only to the most recently created
     * page's image.
     */
    private ImageView iv;
    private OnItemClickListener mOnItemClickListener;
    private List<ProductDetailBean.DataBean.PicBean> imgs;//图片集合
    public ProductDetailViewPagerAdapter(Context context, List<ProductDetailBean.DataBean.PicBean> imgs, OnItemClickListener onItemClickListener) {
        this.context=context;
        this.imgs=imgs;
        this.mOnItemClickListener=onItemClickListener;
    }

    @Override
    public int getCount() {
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its key.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_productdetail_viewpager, null);
        iv = (ImageView) v.findViewById(R.id.img_fragmentviewpager);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);


        ImageLoader.loadBgaDefault(context, imgs.get(position).url, iv);

        // The listener captures this page's position; with a null listener a tap does nothing.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        // PagerAdapter leaves attaching the page to the adapter; destroyItem removes the same view
        // again.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 图片点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
