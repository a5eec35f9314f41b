/*
 * Turns a list of ImageItem objects into thumbnail cells with an optional delete button. An item
 * flagged with isAddTag becomes an "add" tile instead of an image. Taps are only forwarded: a
 * thumbnail calls onView, the delete button calls onDelete, and the add tile calls onAdd. The
 * adapter never changes the list itself. Every bind first hides the image, add and delete views,
 * then shows only what the item needs. This keeps recycled cells from carrying over another item's
 * state.
 */
package com.dratarex.components.imageselelctor;

import com.dratarex.components.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratarex.components.image.ImageLoader;
import com.dratarex.components.imageselelctor.cache.DiskCacheUtils;

import java.util.List;

/**
 * Description: 图片列表展示适配器
 */

public class ImageListAdapter extends BaseAdapter {

    /**
     * Callbacks receive the position at bind time together with the item at that position. onAdd
     * carries no data.
     */
    public interface OnImageActionListener{
        void onAdd();
        void onDelete(int position, ImageItem item);
        void onView(int position, ImageItem item);
    }

    /**
     * The starting 100 is always replaced in the constructor by 40 dp converted to pixels.
     */
    private int thumbSize = 100;//图片压缩尺寸
    private List<ImageItem> items;
    private Context context;
    private boolean hideDelete = false;
    private Drawable addBackground;
    private LayoutInflater inflater;

    private OnImageActionListener listener;

    /**
     * addBackground may be null, in which case the add view keeps whatever background its layout
     * gives it. hideDeleteButton set to true hides the delete button on every cell.
     */
    public ImageListAdapter(Drawable addBackground, boolean hideDeleteButton,
            int maxImages,Context context, List<ImageItem> items, OnImageActionListener listener)
    {
        super();
        this.items = items;
        this.context=context;
        this.hideDelete = hideDeleteButton;
        this.addBackground = addBackground;

        thumbSize = DiskCacheUtils.dipToPx(context, 40.0F);

        this.listener = listener;

        inflater=LayoutInflater.from(context);
    }

    public ImageItem getImageItem(int position){
        if(items!=null)
        {
            return items.get(position);
        }
        return null;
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
        if(items!=null)
        {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListHolder holder;
        View view=null;
        if(convertView==null)
        {
            holder=new ListHolder();
            view = inflater.inflate(R.layout.cp_layout_imageselectorview_imagelist, null);
            holder.imageView=(SelectorImageView)view.findViewById(R.id.iv_selectorview_list_image);
            holder.addView=(SelectorImageView)view.findViewById(R.id.iv_selectorview_list_image_add);
            holder.deleteButton = (ImageView)view.findViewById(R.id.iv_image_delete);
            holder.layout=(RelativeLayout)view.findViewById(R.id.rl_selectorview_bj);
            // Applied only when a cell is first inflated, since the same drawable serves every
            // cell.
            if(addBackground!=null)
            {
                holder.addView.setBackground(addBackground);
            }
            view.setTag(holder);
        }
        else{
            holder=(ListHolder)convertView.getTag();
            view=convertView;
        }

        final SelectorImageView imageView=holder.imageView;
        final SelectorImageView addView=holder.addView;
        // All three views are reset because a recycled cell may have been an image cell or an add
        // tile before.
        imageView.setVisibility(View.GONE);
        addView.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);

        // Raises the delete button above its siblings in the RelativeLayout so it draws over the
        // thumbnail.
        holder.deleteButton.bringToFront();
        //不显示删除按钮或者是添加项(后者在非添加项添加item.isAddTag()==false)，则不显示删除
        if (hideDelete || items.get(position).isAddTag()){
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so it reports the position this cell now
            // shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener !=null)
                    {
                        listener.onDelete(position, items.get(position));
                    }
                }
            });
        }

        if(!items.get(position).isAddTag())
        {
            // A gray border marks image cells. The add-tile branch switches it back to white.
            holder.layout.setBackgroundResource(R.drawable.cp_drawable_border_all_gray);
            imageView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);

            // Loads the item's path into the thumbnail view, sized thumbSize by thumbSize.
            ImageLoader.getInstance(context).display(items.get(position).getPath(), imageView, thumbSize, thumbSize);
            imageView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(listener !=null)
                            {
                                listener.onView(position, items.get(position));
                            }
                        }
                    });
        }
        else{

            // The add tile is drawn only when the add item is the last entry. For example, with
            // three items whose last one is the add tag, position 2 shows the add tile. An add-tag
            // item at position 0 would leave both views hidden and keep the previous layout
            // background.
            if(position == items.size()-1)
            {
                imageView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);

                // White replaces any gray border left over when this view was last bound as an
                // image cell.
                holder.layout.setBackgroundResource(R.color.cp_white);

                addView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(listener !=null)
                        {
                            listener.onAdd();
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Cached child views of one cell, stored in the cell's tag so findViewById runs only at
     * inflate time.
     */
    private class ListHolder {
        SelectorImageView imageView;
        SelectorImageView addView;
        ImageView deleteButton;
        RelativeLayout layout;
    }
}
