/*
 * Lets the user pick images from the device's media store and returns their file paths to the
 * caller. initViews reads the launch extras and clamps the selection limit. It then binds the grid
 * adapter to the shared photos list and starts loadPhotos, whose background query refills that
 * list. A tap takes one of three paths: the path-less camera tile starts takePhoto, a photo in
 * single mode returns at once, and a photo in multi mode opens the preview screen, whose reply
 * comes back through onActivityResult. The selected list is shared by setChecked, the adapter's
 * check marks and the done button, and returnResult hands out a copy of it.
 */
package com.dratarex.app.modules.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.modules.photopicker.model.PhotoItem;
import com.dratarex.app.modules.photopicker.utils.DisplayUtils;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.FileUriUtils;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片选择器：网格列出本机图片（新的在前）。
 * 参数："select_mode" 0 单选（点图即返回）、1 多选；"max_num" 多选的上限；"is_show_camera" 第一格为拍照。
 * 多选时点图片右上角的勾选中/取消，点图片打开大图（PhotoPickerSingleChoiceActivity）在那里选择。
 * 结果：RESULT_OK，"picker_result"为选中图片路径的ArrayList&lt;String&gt;。
 */
@ContentView(R.layout.activity_common_photopicker)
@CustomTitleView(0)
public class PhotoPickerActivity extends BaseActivity {

    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_RESULT = "picker_result";

    /**
     * Values of EXTRA_SELECT_MODE. A value other than 0 or 1 still opens the preview on tap, as
     * multi mode does, but it shows neither the done button nor check marks, because those test
     * for MODE_MULTI exactly.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Used when the caller passes no max_num, and in multi mode when max_num is zero or less.
     */
    private static final int DEFAULT_MAX_NUM = 9;
    /**
     * onActivityResult uses these codes to tell a preview reply from a camera reply.
     */
    private static final int REQUEST_PREVIEW = 65301;
    private static final int REQUEST_CAMERA = 65302;

    @ViewInject(R.id.captionview)
    private View captionView;
    @ViewInject(R.id.tv_caption)
    private TextView captionText;
    @ViewInject(R.id.btn_photopicker_done)
    private Button doneButton;
    @ViewInject(R.id.gv_photopicker)
    private GridView gridView;
    @ViewInject(R.id.tv_photopicker_empty)
    private TextView emptyText;

    private boolean showCamera;
    private int selectMode;
    private int maxNum;
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, which returns
     * the photo only if a file exists at this path.
     */
    private String cameraPath;

    /** 适配器持有这两个列表，原地更新 */
    private final List<PhotoItem> photos = new ArrayList<PhotoItem>();
    /**
     * Paths of checked photos in the order they were checked; setChecked tests contains before
     * adding, so each path appears at most once.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    /**
     * Created in initViews; setChecked refreshes it, so it has to exist before any check change.
     */
    private PhotoAdapter adapter;

    @Event(R.id.btn_photopicker_done)
    private void done(View view) {
        // The button is disabled while nothing is selected, so this normally returns a non-empty
        // list.
        returnResult(selected);
    }

    @Event(R.id.iv_photopicker_back)
    private void goBack(View view) {
        close();
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        // The paths are copied into a new list, so later changes to selected cannot reach the
        // caller's result.
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the button only in multi mode and enables it once something is selected; with 3 of 9
     * chosen, the label becomes the done text followed by (3/9).
     */
    private void updateDoneButton() {
        doneButton.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        doneButton.setEnabled(selected.size() > 0);
        String text = getString(R.string.photopicker_done);
        doneButton.setText(selected.size() > 0 ? text + "(" + selected.size() + "/" + maxNum + ")" : text);
    }

    /** 选中或取消一张图片；多选超出上限时提示并不选中。返回操作后是否选中 */
    private boolean setChecked(PhotoItem photo, boolean checked) {
        String path = photo.getPath();
        if (checked) {
            // Checking a path that is already selected changes nothing but the refresh, so it
            // never counts twice toward the limit.
            if (!selected.contains(path)) {
                // The limit is tested before adding: with maxNum 9 and 9 selected, a tenth path is
                // refused and false is returned, with no refresh.
                if (selected.size() >= maxNum) {
                    Toast.makeText(this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                    return false;
                }
                selected.add(path);
            }
        } else {
            selected.remove(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
        // Reaching this line means the request was applied, so the requested state is now the
        // actual state.
        return checked;
    }

    private void takePhoto() {
        File dir = new File(AppUtil.getCameraDir());
        dir.mkdirs();
        // The timestamp gives each capture a new file name; the path is stored first because
        // onActivityResult has no other way to find the photo.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is given a URI from FileUriUtils for the file, and the grant flag lets it
        // write there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(this, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Passes the photo and whether it is currently checked; the preview reports the chosen state
     * back under the same extra names.
     */
    private void openPreview(PhotoItem photo) {
        Intent intent = new Intent(this, PhotoPickerSingleChoiceActivity.class);
        intent.putExtra("imageUrl", photo.getPath());
        intent.putExtra("IMAGE_PHOTOPICKER_PHOTO", photo);
        intent.putExtra("IMAGE_PHOTOPICKER_PHOTO_CHECKED", selected.contains(photo.getPath()));
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /** 在后台查询媒体库里的图片，按加入时间倒序；只保留文件还在的 */
    private void loadPhotos() {
        // The media query runs off the main thread; onPostExecute then changes photos on the main
        // thread, where the adapter reads it.
        new AsyncTask<Void, Void, List<PhotoItem>>() {
            @Override
            protected List<PhotoItem> doInBackground(Void... params) {
                List<PhotoItem> result = new ArrayList<PhotoItem>();
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(column);
                            // Rows with a null path, or whose file no longer exists, are dropped,
                            // so no tile points at a missing file.
                            if (path != null && new File(path).exists()) {
                                result.add(new PhotoItem(path));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<PhotoItem> result) {
                // Clearing and refilling the same list object keeps the adapter's reference to it
                // valid.
                photos.clear();
                if (showCamera) {
                    // The camera tile is an item without a path.
                    photos.add(new PhotoItem());
                }
                photos.addAll(result);
                adapter.notifyDataSetChanged();
                // The empty notice depends on the query result, not on photos, so it still shows
                // when the camera tile is the only item.
                emptyText.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture ends the picker at once, returning the current selection plus the new file. In
        // single mode selected stays empty, so the result is just the new photo. If adding it
        // would pass maxNum, a toast is shown and the picker stays open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A cancelled or failed capture leaves no file at cameraPath, so nothing is returned.
            if (cameraPath != null && new File(cameraPath).exists()) {
                ArrayList<String> result = new ArrayList<String>(selected);
                if (!result.contains(cameraPath)) {
                    if (result.size() >= maxNum) {
                        Toast.makeText(this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    result.add(cameraPath);
                }
                returnResult(result);
            }
        }
        // In single mode only a checked reply returns the photo; an unchecked reply leaves the
        // picker open.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            PhotoItem photo = (PhotoItem) data.getSerializableExtra("IMAGE_PHOTOPICKER_PHOTO");
            boolean checked = data.getBooleanExtra("IMAGE_PHOTOPICKER_PHOTO_CHECKED", false);
            if (photo != null) {
                if (selectMode == MODE_SINGLE) {
                    if (checked) {
                        ArrayList<String> result = new ArrayList<String>();
                        result.add(photo.getPath());
                        returnResult(result);
                    }
                } else {
                    // Multi-mode replies go through setChecked, so the preview obeys the same
                    // limit as the grid's check marks.
                    setChecked(photo, checked);
                }
            }
        }
    }

    @Override
    public void initViews() {
        setViewImmersion(captionView);
        captionText.setText(R.string.photopicker_caption);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        selectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);
        // Single mode always forces the limit to 1, and multi mode replaces a limit of zero or
        // less with the default; for example, max_num -1 becomes 9.
        if (selectMode == MODE_SINGLE || maxNum <= 0) {
            maxNum = selectMode == MODE_SINGLE ? 1 : DEFAULT_MAX_NUM;
        }
        // Runs before any photo loads, so the button starts hidden in single mode and disabled in
        // multi mode.
        updateDoneButton();

        adapter = new PhotoAdapter(this, photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem photo = photos.get(position);
                // A null path marks the camera tile added in onPostExecute.
                if (photo.getPath() == null) {
                    takePhoto();
                } else if (selectMode == MODE_SINGLE) {
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(photo.getPath());
                    returnResult(result);
                } else {
                    openPreview(photo);
                }
            }
        });

        // The missing-storage notice is only a toast; loading still goes ahead.
        if (!DisplayUtils.isSdCardAvailable()) {
            Toast.makeText(this, "未找到SD卡", Toast.LENGTH_SHORT).show();
        }
        loadPhotos();
    }

    /**
     * Draws the grid cells. Each photo cell reads selected for its check mark, so every selection
     * change must be followed by notifyDataSetChanged.
     */
    private class PhotoAdapter extends BaseListAdapter<PhotoItem> {

        private final ImageOptions options;

        PhotoAdapter(android.content.Context context, List<PhotoItem> list) {
            super(context, list);
            // Each thumbnail is decoded as a square one third of the screen width wide and
            // center-cropped; one stub drawable covers both loading and failure.
            int size = DisplayUtils.getScreenWidth(context) / 3;
            options = new ImageOptions.Builder()
                    .setSize(size, size)
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.mipmap.cp_icon_image_stub)
                    .setFailureDrawableId(R.mipmap.cp_icon_image_stub)
                    .build();
        }

        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {
            PhotoHolder holder;
            // A new cell gets a holder that is injected once and kept in the view tag; a recycled
            // cell reuses it.
            if (convertView == null) {
                convertView = adapterInflater.inflate(R.layout.gridview_photopicker_item, parent, false);
                holder = new PhotoHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
            }
            final PhotoItem photo = adapterList.get(position);
            // The camera tile changes the scale type and hides the check view. Because cells are
            // recycled, photo cells set the visibility of the check view and the camera text
            // themselves.
            if (photo.getPath() == null) {
                holder.photoView.setImageResource(android.R.drawable.ic_menu_camera);
                holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                holder.checkView.setVisibility(View.GONE);
                holder.cameraText.setVisibility(View.VISIBLE);
                return convertView;
            }
            holder.cameraText.setVisibility(View.GONE);
            x.image().bind(holder.photoView, photo.getPath(), options);
            if (selectMode == MODE_MULTI) {
                // The checked state is captured when the cell is bound, so a tap asks for the
                // opposite; the refresh in setChecked rebinds the cell with the new state.
                final boolean checked = selected.contains(photo.getPath());
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(checked ? R.mipmap.cp_icon_imageselector_checked
                        : R.mipmap.cp_icon_imageselector_unchecked);
                holder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChecked(photo, !checked);
                    }
                });
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class PhotoHolder {
            @ViewInject(R.id.iv_photopicker_photo)
            ImageView photoView;
            @ViewInject(R.id.iv_photopicker_check)
            ImageView checkView;
            @ViewInject(R.id.tv_photopicker_camera)
            TextView cameraText;
        }
    }
}
