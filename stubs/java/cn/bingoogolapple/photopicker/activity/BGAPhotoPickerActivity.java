// Small working replacement for BGAPhotoPicker's BGAPhotoPickerActivity: written from this app's
// calls. Lists the image files in the take-photo folder (when given), Pictures and DCIM, newest
// first, three to a row; tapping marks up to maxChooseCount of them, "拍照" (when a take-photo
// folder is given) adds a camera shot saved there, and "完成" returns the marked paths.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BGAPhotoPickerActivity extends Activity {
    static final String EXTRA_SELECTED_IMAGES = "EXTRA_SELECTED_IMAGES";
    private static final String EXTRA_TAKE_PHOTO_DIR = "EXTRA_TAKE_PHOTO_DIR";
    static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final int REQUEST_TAKE_PHOTO = 1;
    private final List<File> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private File takePhotoDir;
    private int maxChooseCount;
    private BaseAdapter adapter;
    private Button done;

    /** The list scrolls the same whether images load while it moves or not; the flag is not used. */
    public static Intent newIntent(Context context, File takePhotoDir, int maxChooseCount,
                                   ArrayList<String> selectedImages, boolean pauseOnScroll) {
        return new Intent(context, BGAPhotoPickerActivity.class)
                .putExtra(EXTRA_TAKE_PHOTO_DIR, takePhotoDir)
                .putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount)
                .putStringArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
    }

    public static ArrayList<String> getSelectedImages(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        takePhotoDir = (File) getIntent().getSerializableExtra(EXTRA_TAKE_PHOTO_DIR);
        maxChooseCount = getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        if (getSelectedImages(getIntent()) != null) {
            selected.addAll(getSelectedImages(getIntent()));
        }
        collect(takePhotoDir);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (takePhotoDir != null) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
                }
            });
            bar.addView(camera);
        }
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_IMAGES, selected));
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);

        final int border = (int) (4 * getResources().getDisplayMetrics().density);
        final int side = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position).getPath();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(BGAPhotoPickerActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(side, side));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean marked = selected.contains(getItem(position));
                int padding = marked ? border : 0;
                image.setPadding(padding, padding, padding, padding);
                image.setBackgroundColor(marked ? 0xFF1E88E5 : 0);
                Glide.with(BGAPhotoPickerActivity.this).load(images.get(position)).centerCrop().into(image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position).getPath());
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    /** Adds the image files under dir (and its folders) to the list. */
    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                images.add(file);
            }
        }
    }

    private void toggle(String path) {
        choose(this, selected, path, maxChooseCount);
        showCount();
    }

    /** Unmarks a marked path, else marks it unless max are marked already (then says so). */
    static void choose(Context context, List<String> selected, String path, int max) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < max) {
            selected.add(path);
        } else {
            Toast.makeText(context, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCount() {
        done.setText("完成(" + selected.size() + "/" + maxChooseCount + ")");
        adapter.notifyDataSetChanged();
    }

    /** The camera's picture comes back in the result and is saved as a JPEG in the take-photo folder. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object shot = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && shot instanceof Bitmap) {
            File file = new File(takePhotoDir, System.currentTimeMillis() + ".jpg");
            try {
                takePhotoDir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            images.add(0, file);
            toggle(file.getPath());
        }
    }
}
