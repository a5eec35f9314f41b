/*
 * Shows chosen images in a non-scrolling grid with an optional caption above it. items is the one
 * list behind the grid adapter; every change removes the shared addItem, edits the list and calls
 * refresh, which puts addItem back at the end when a listener is set and fewer than maxImages
 * images are held. Adding goes out to the page as an intent plus request code and comes back
 * through setImageFromCamera; deleting goes out through onDelete and comes back through
 * removeImage. Tapping an image opens ImageViewDialog, and the grid is redrawn when the dialog
 * completes.
 */
package com.dratarex.components.imageselelctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.util.FileUriUtils;
import com.dratarex.components.NeverScrollGridView;
import com.dratarex.components.R;

import org.xutils.ImageManager;
import org.xutils.image.ImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：网格显示已选图片，末尾一格“添加”。
 * 点添加时选拍照或相册，由ImageSelectorListener.onChoice交给页面startActivityForResult
 * （相册REQUEST_ALBUM，拍照REQUEST_CAMERA，照片写到onChoice给出的路径），页面拿到结果后调用setImageFromCamera；
 * 点图片打开大图（可编辑描述、删除）。没有设置监听时为只读，只显示setSelectorData给的图片。
 */
public class ImageSelectorView extends LinearLayout implements ImageListAdapter.OnImageActionListener {

    /** 相册选图的请求码 */
    public static final int REQUEST_ALBUM = 65281;
    /** 拍照的请求码 */
    public static final int REQUEST_CAMERA = 65282;

    public interface ImageSelectorListener {
        /** 请页面用requestCode启动intent；拍照时imagePath是照片将写入的文件 */
        void onChoice(Intent intent, int requestCode, String imagePath);

        /** 用户删除了第position张图（页面调用removeImage） */
        void onDelete(int position, ImageItem item);
    }

    private final TextView descriptionView;
    private final GridView gridView;
    private final List<ImageItem> items = new ArrayList<>();
    private ImageListAdapter adapter;
    private final int maxImages;
    /**
     * A single shared placeholder; ImageItem does not override equals, so items.remove(addItem)
     * removes exactly this instance.
     */
    private final ImageItem addItem = new ImageItem();

    /**
     * Context used for dialogs; getHost falls back to the view's own context when init was not
     * called.
     */
    private Context host;
    private ImageManager imageManager;
    private ImageSelectorListener listener;
    private boolean showDisc = true;
    /**
     * Editability the current adapter was built with; refresh compares it to decide whether to
     * rebuild.
     */
    private boolean adapterEditable;

    public ImageSelectorView(Context context) {
        this(context, null);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageSelectorView);
        // Defaults are 9 images and 4 columns when the attributes are not set.
        maxImages = a.getInt(R.styleable.ImageSelectorView_is_maxImages, 9);
        int columns = a.getInt(R.styleable.ImageSelectorView_is_columns, 4);
        a.recycle();

        descriptionView = new TextView(context);
        descriptionView.setVisibility(GONE);
        addView(descriptionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        gridView = new NeverScrollGridView(context);
        gridView.setNumColumns(columns);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 4 dp converted to pixels and truncated; a density of 2 gives 8 px.
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The placeholder is flagged before the first refresh; with no listener yet, that refresh
        // shows a read-only grid without an add cell.
        addItem.setIsAddTag(true);
        refresh();
    }

    /** 大图查看用的图片加载选项 */
    public static ImageOptions getImageOptionsAds() {
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setUseMemCache(true)
                .build();
    }

    /**
     * 设置所在页面（弹窗用它的Context）和大图加载器（imageOptions为页面的缩略图选项，网格缩略图由ImageLoader按格子大小加载）；返回自身以便接着设置监听
     */
    public ImageSelectorView init(Context host, ImageManager imageManager, ImageOptions imageOptions) {
        this.host = host;
        this.imageManager = imageManager;
        return this;
    }

    /** 设置监听后可以添加、删除图片 */
    public void setImageSelectorViewListener(ImageSelectorListener listener) {
        this.listener = listener;
        // Refreshing here adds the add cell and rebuilds the adapter in editable mode.
        refresh();
    }

    /** 点开大图时是否显示描述 */
    public void setShowDisc(boolean showDisc) {
        this.showDisc = showDisc;
    }

    /** 图片上方的说明文字 */
    public void setDiscription(String text) {
        descriptionView.setText(text);
        // Null or empty text hides the caption so no blank row remains.
        descriptionView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** 用list替换当前图片 */
    public void setSelectorData(List<ImageItem> list) {
        items.clear();
        if (list != null) {
            for (ImageItem item : list) {
                // Placeholder-flagged entries are skipped so the grid never holds more than one
                // add cell.
                if (!item.isAddTag()) {
                    items.add(item);
                }
            }
        }
        refresh();
    }

    /** 加入一张图片（拍照或相册选出的文件） */
    public void setImageFromCamera(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Removing the placeholder first makes the size count real images only; with maxImages 9
        // and 9 images held, the new path is dropped and refresh just restores the grid.
        items.remove(addItem);
        if (items.size() >= maxImages) {
            refresh();
            return;
        }
        ImageItem item = new ImageItem();
        item.setPath(path);
        // New images start with an empty description rather than null.
        item.setDisc("");
        items.add(item);
        refresh();
    }

    /** 删除第index张图片 */
    public void removeImage(int index) {
        // The index counts real images only, since the add cell is always removed first; an
        // out-of-range index changes nothing but still refreshes.
        items.remove(addItem);
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
        refresh();
    }

    /** 已选的图片（不含添加格） */
    public List<ImageItem> getFinalImageList() {
        // Returns a new list, so changes to it do not touch the list backing the grid.
        List<ImageItem> list = new ArrayList<>();
        for (ImageItem item : items) {
            if (!item.isAddTag()) {
                list.add(item);
            }
        }
        return list;
    }

    /** 可编辑且未满时末尾放“添加”格；只读时不显示删除按钮 */
    private void refresh() {
        // Removing and then re-adding keeps the placeholder last and present at most once.
        items.remove(addItem);
        boolean editable = listener != null;
        if (editable && items.size() < maxImages) {
            items.add(addItem);
        }
        // The adapter is handed the same items list, so later changes only need
        // notifyDataSetChanged; it is rebuilt just when editability flips, since that flag is a
        // constructor argument.
        if (adapter == null || editable != adapterEditable) {
            adapterEditable = editable;
            adapter = new ImageListAdapter(null, !editable, maxImages, getContext(), items, this);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private Context getHost() {
        return host != null ? host : getContext();
    }

    @Override
    public void onAdd() {
        if (listener == null) {
            return;
        }
        // Item 0 is the camera choice, anything else is the album choice.
        new AlertDialog.Builder(getHost())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // An album pick has no target file, so imagePath is null.
                            listener.onChoice(intent, REQUEST_ALBUM, null);
                        }
                    }
                })
                .show();
    }

    private void takePhoto() {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // internal files directory is used.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each capture a new file name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the URI from FileUriUtils, with write permission granted on it; the
        // plain file path is what the page later passes to setImageFromCamera.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(getContext(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        listener.onChoice(intent, REQUEST_CAMERA, file.getPath());
    }

    @Override
    public void onDelete(int position, ImageItem item) {
        // Without a listener the view is read-only, so the request is dropped.
        if (listener != null) {
            listener.onDelete(position, item);
        }
    }

    @Override
    public void onView(int position, ImageItem item) {
        // No viewer opens until init has supplied an ImageManager.
        if (imageManager == null) {
            return;
        }
        // Without a listener the dialog opens in view mode.
        boolean viewMode = listener == null;
        new ImageViewDialog(imageManager, viewMode, getHost(), new ImageViewDialog.OnDialogActionListener() {
            @Override
            public void onCompleted(int position, ImageItem item) {
                // Redraws the cells so changes made to the bound item in the dialog are shown.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDelete(int position, ImageItem item) {
                // Dialog deletions take the same route as grid deletions; the image is removed
                // only when the page calls removeImage.
                ImageSelectorView.this.onDelete(position, item);
            }
        }).setPosition(position).bindItem(item).setDescriptionVisible(showDisc).show();
    }
}
