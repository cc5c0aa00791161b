/*
 * Turns a business's picture entries into their thumbnail urls and hands those to
 * PotentialShowPicAdapter, which draws one image cell per url.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.potential.PotentialShowPicAdapter;
import com.fentevik.iot_device.bean.BusinessDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a business, shown by their thumbnails.
 */
public class ShowPictureAdapter extends PotentialShowPicAdapter {

    public ShowPictureAdapter(Context context, List<BusinessDetailBean.BusinessDetail.BusinessDetailInfo.BusinessPic> pics) {
        super(context, thumbUrls(pics));
    }

    /**
     * Keeps the order of pics, so cell i shows pics.get(i); an empty list gives no cells.
     */
    private static List<String> thumbUrls(List<BusinessDetailBean.BusinessDetail.BusinessDetailInfo.BusinessPic> pics) {
        List<String> urls = new ArrayList<>();
        for (BusinessDetailBean.BusinessDetail.BusinessDetailInfo.BusinessPic pic : pics) {
            urls.add(pic.thumbUrl);
        }
        return urls;
    }
}
