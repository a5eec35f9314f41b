/*
 * Shows a single ImageItem in a zoomable PhotoView dialog. Edit mode offers a description box and
 * done/delete buttons, while view mode shows the description as read-only text. Callers construct
 * the dialog, then chain setPosition and bindItem before show. The done button writes the edit box
 * text into the item, then reports position and item. Delete reports without changing the item.
 * Both buttons dismiss the dialog, and tapping the photo dismisses it without any callback. show
 * sizes the window from the display on every call.
 */
package com.dratarex.components.imageselelctor;

import com.dratarex.components.R;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dratarex.components.photoview.PhotoView;
import com.dratarex.components.photoview.PhotoViewListeners;

import org.xutils.ImageManager;

public class ImageViewDialog extends Dialog {

    public interface OnDialogActionListener{
        void onCompleted(int position, ImageItem item);
        void onDelete(int position, ImageItem item);
    }

    private OnDialogActionListener listener;
    private PhotoView photoView;
    private EditText descriptionEdit;
    private TextView descriptionText;
    private ImageItem item;
    /**
     * Fractions of the display size used by show. A heightRatio of 0 or less leaves the window
     * height as it was.
     */
    private double widthRatio = 0.9;//占屏幕宽度比
    private double heightRatio = 0.9;//占屏幕高度比
    private boolean viewMode = false;
    private ImageManager imageManager;
    private boolean descriptionVisible = true;

    /**
     * Stays -1 until setPosition is called, and is passed to the listener as is.
     */
    private int position = -1;

    public ImageViewDialog(ImageManager imageManager, boolean viewMode,Context context, OnDialogActionListener listener){
        super(context, R.style.cp_components_dialogNoTitle);
        this.listener = listener;
        this.imageManager = imageManager;
        this.viewMode = viewMode;

        setContentView(R.layout.cp_layout_dialog_imageselectorview_imageview);
        photoView =(PhotoView) findViewById(R.id.iv_image);
        descriptionEdit = (EditText)findViewById(R.id.et_discription);
        descriptionText = (TextView)findViewById(R.id.tv_isviewmodel);

        // View mode hides the edit-only container.
        findViewById(R.id.ll_notviewmodel).setVisibility(viewMode?View.GONE:View.VISIBLE);
        // The read-only text needs both view mode and descriptionVisible, while the edit box
        // follows descriptionVisible alone. setDescriptionVisible repeats these same rules.
        descriptionText.setVisibility(viewMode && descriptionVisible?View.VISIBLE:View.GONE);
        descriptionEdit.setVisibility(descriptionVisible?View.VISIBLE:View.GONE);

        photoView.setOnPhotoTapListener(new PhotoViewListeners.OnPhotoTapListener(){
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismiss();
            }
        });
        this.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // bindItem must have run before this point, because item is dereferenced here.
                item.setDisc(descriptionEdit.getText().toString());
                if(listener != null){
                    listener.onCompleted(position, item);
                }
                dismiss();
            }
        });
        this.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The item and the list are left untouched. Removing the image is up to the
                    // listener.
                    listener.onDelete(position, item);
                }
                dismiss();
            }
        });
    }

    public ImageViewDialog setPosition(int position){
        this.position = position;
        return this;
    }

    /**
     * Loads the item's path into the PhotoView through xUtils ImageManager with
     * ImageSelectorView's shared options. It then puts the description into whichever widget the
     * current mode uses. The item must not be null, since its path is read right away.
     */
    public ImageViewDialog bindItem(ImageItem item){
        this.item = item;
        Log.e("image-view_path", item.getPath());
        imageManager.bind(photoView, item.getPath(), ImageSelectorView.getImageOptionsAds());
        if(!viewMode){
            descriptionEdit.setText(item.getDisc());
        }else{
            descriptionText.setText(item.getDisc());
        }
        return this;
    }

    /**
     * Can be called before or after bindItem, because it only changes visibility.
     */
    public ImageViewDialog setDescriptionVisible(boolean visible){
        this.descriptionVisible = visible;
        descriptionText.setVisibility(viewMode && descriptionVisible?View.VISIBLE:View.GONE);
        descriptionEdit.setVisibility(descriptionVisible?View.VISIBLE:View.GONE);
        return this;
    }

    @Override
    public void show() {
        final Window window = getWindow();
        //设置窗口出现和小时的动画效果
        window.setWindowAnimations(R.style.cp_dialogWindowAnim);
        final WindowManager windowManager = window.getWindowManager();
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        //设置窗口出现时的位置
        window.setGravity(Gravity.CENTER);
        //尺寸
        attributes.width = (int)(defaultDisplay.getWidth()*widthRatio);
        if(heightRatio > 0){
            attributes.height = (int)(defaultDisplay.getHeight()*heightRatio);
        }
        //将属性设置给window
        window.setAttributes(attributes);
        super.show();
    }
}
