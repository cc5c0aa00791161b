// Small working replacement for glide-transformations 2.x CropCircleTransformation (Glide 3):
// written from this app's calls. Its one live use is
// ImageLoader.loadRounded with an angle of 360 (the round company logo), so it crops the image to
// a circle: the centred square of the shorter side with fully rounded corners.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropCircleTransformation extends RoundedCornersTransformation {
    public CropCircleTransformation(Context context) {
        super(context, 0, 0);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int side = Math.min(source.getWidth(), source.getHeight());
        return draw(pool, source, side, side, side / 2f);
    }

    @Override
    public String getId() {
        return "CropCircleTransformation";
    }
}
