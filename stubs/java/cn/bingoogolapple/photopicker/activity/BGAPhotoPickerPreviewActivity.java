// Small working replacement for the (forked) BGAPhotoPicker's BGAPhotoPickerPreviewActivity:
// written from this app's calls. The photo preview with a "选择" box per photo (at most
// maxChooseCount chosen) and a "完成" button; however it is left, it returns the chosen photos in
// preview order (getSelectedImages) and the ones it started with that were unchosen
// (getDeletedImages).
package cn.bingoogolapple.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends BGAPhotoPreviewActivity {
    private static final String EXTRA_DELETED_IMAGES = "EXTRA_DELETED_IMAGES";
    private ArrayList<String> original;
    private ArrayList<String> selected;
    private CheckBox choose;

    /** isFromTakePhoto told the library the photo came from its camera; it changes nothing here. */
    public static Intent newIntent(Context context, int maxChooseCount, ArrayList<String> selectedImages,
                                   ArrayList<String> previewImages, int currentPosition, boolean isFromTakePhoto) {
        return new Intent(context, BGAPhotoPickerPreviewActivity.class)
                .putExtra(BGAPhotoPickerActivity.EXTRA_MAX_CHOOSE_COUNT, maxChooseCount)
                .putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES, selectedImages)
                .putStringArrayListExtra(EXTRA_PHOTOS, previewImages)
                .putExtra(EXTRA_POSITION, currentPosition);
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        return BGAPhotoPickerActivity.getSelectedImages(intent);
    }

    public static ArrayList<String> getDeletedImages(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_DELETED_IMAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        original = getIntent().getStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES);
        if (original == null) {
            original = new ArrayList<>();
        }
        selected = new ArrayList<>(original);
        choose = new CheckBox(this);
        choose.setText("选择");
        choose.setTextColor(Color.WHITE);
        super.onCreate(savedInstanceState);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String photo = photos.get(pager.getCurrentItem());
                BGAPhotoPickerActivity.choose(BGAPhotoPickerPreviewActivity.this, selected, photo,
                        getIntent().getIntExtra(BGAPhotoPickerActivity.EXTRA_MAX_CHOOSE_COUNT, 1));
                choose.setChecked(selected.contains(photo));
            }
        });
        bar.addView(choose);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(done);
    }

    @Override
    protected void onPhotoShown(int position) {
        super.onPhotoShown(position);
        choose.setChecked(position < photos.size() && selected.contains(photos.get(position)));
    }

    @Override
    public void finish() {
        ArrayList<String> chosen = new ArrayList<>();
        for (String photo : photos) {
            if (selected.contains(photo)) {
                chosen.add(photo);
            }
        }
        ArrayList<String> deleted = new ArrayList<>(original);
        deleted.removeAll(chosen);
        setResult(RESULT_OK, new Intent()
                .putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_IMAGES, chosen)
                .putStringArrayListExtra(EXTRA_DELETED_IMAGES, deleted));
        super.finish();
    }
}
