/*
 * Binds a list of ImageItem objects to checkable thumbnail cells, reusing recycled cells through a
 * holder kept in each view's tag. Each bind redraws the check mark and the dark overlay from the
 * item's own flag, then starts a thumbnail load. A tap does not change anything. It only reports
 * the opposite of the current flag to OnChoiceListener. The item's flag and the cell's look change
 * only through updateCheckState, which takes the same container view and position that onChoice
 * hands out.
 */
package com.dratarex.components.imageselelctor;

import com.dratarex.components.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratarex.components.image.ImageLoader;
import com.dratarex.components.imageselelctor.cache.DiskCacheUtils;

import java.util.List;

public class ImageChoiceAdapter extends BaseAdapter {

    /**
     * Receives the tapped cell's container, its position, the state the item would have after the
     * tap, and the item itself.
     */
    public interface OnChoiceListener{
        void onChoice(View view, int position, boolean isChecked, ImageItem item);
    }

    /**
     * Held by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged. When it is null, getCount reports 0, so getView is asked for no
     * position.
     */
    private List<ImageItem> items;
    private Context context;
    private LayoutInflater inflater;
    private int imageSize;

    private OnChoiceListener listener;

    public ImageChoiceAdapter(Context context, List<ImageItem> items, OnChoiceListener listener)
    {
        super();
        this.items = items;
        this.context=context;
        this.listener = listener;


        inflater=LayoutInflater.from(context);

        // 20 dp converted to pixels for this screen, and passed to ImageLoader.display as both the
        // target width and the target height.
        imageSize = DiskCacheUtils.dipToPx(context, 20.0F);
    }

    public ImageItem getImageItem(int position){
        if(items!=null)
        {
            return items.get(position);
        }
        return null;
    }

    /**
     * The container must be a cell inflated by getView, so that both ids resolve, and position
     * must be in range for items.
     */
    public void updateCheckState(View container,int position,boolean isChecked)
    {
        if(isChecked)
        {
            // Same look as the checked branch in getView: the checked icon plus a translucent
            // black color filter that dims the thumbnail.
            container.findViewById(R.id.chk_selectorview_checkbox).setBackgroundResource(R.mipmap.cp_icon_imageselector_checked);
            ((SquareImageView)(container.findViewById(R.id.iv_selectorview_list_image))).setColorFilter(Color.parseColor("#70000000"));
        }
        else{
            container.findViewById(R.id.chk_selectorview_checkbox).setBackgroundResource(R.mipmap.cp_icon_imageselector_unchecked);
            ((SquareImageView)(container.findViewById(R.id.iv_selectorview_list_image))).setColorFilter(null);
        }

        // Storing the flag in the item is what lets getView redraw the same state when this cell
        // is recycled and bound again.
        items.get(position).setIsChecked(isChecked);
    }

    @Override
    public int getCount() {
        if(items!=null)
        {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        if(items!=null)
        {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChoiceHolder holder;
        View view=null;
        if(convertView==null)
        {
            holder=new ChoiceHolder();
            // Inflated without a parent, so layout params from the layout's root element are not
            // applied here.
            view = inflater.inflate(R.layout.cp_layout_imageselectorview_imagechoice, null);
            holder.imageView=(SquareImageView)view.findViewById(R.id.iv_selectorview_list_image);
            holder.checkBox=(ImageView) view.findViewById(R.id.chk_selectorview_checkbox);
            holder.container=(FrameLayout)view.findViewById(R.id.imageselector_wrap_layout);
            view.setTag(holder);
        }
        else{
            holder=(ChoiceHolder)convertView.getTag();
            view=convertView;
        }
        // The stub is set first so that a recycled cell does not keep showing the previous picture
        // while the new load runs.
        holder.imageView.setImageResource(R.mipmap.cp_icon_image_stub);

        final ImageView checkBox=holder.checkBox;
        final SquareImageView imageView=holder.imageView;
        final FrameLayout container=holder.container;

        // The state is reapplied on every bind because a recycled view may still carry another
        // item's check look.
        boolean isChecked = items.get(position).isChecked();
        if (isChecked){
            checkBox.setBackgroundResource(R.mipmap.cp_icon_imageselector_checked);
            imageView.setColorFilter(Color.parseColor("#70000000"));
        }else{
            checkBox.setBackgroundResource(R.mipmap.cp_icon_imageselector_unchecked);
            imageView.setColorFilter(null);
        }
        ImageLoader.getInstance(context).display(items.get(position).getPath(), imageView, imageSize, imageSize);

        // Each bind replaces the listener, so a recycled cell always reports its current position.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an unchecked item makes this call onChoice with true. The item
                // itself stays unchanged until updateCheckState runs.
                boolean is = !items.get(position).isChecked();

                if(listener!=null)
                {
                    listener.onChoice(container,position,is, items.get(position));
                }
            }
        });
        return view;
    }

    private class ChoiceHolder {
        SquareImageView imageView;
        ImageView checkBox;
        private FrameLayout container;
    }
}
