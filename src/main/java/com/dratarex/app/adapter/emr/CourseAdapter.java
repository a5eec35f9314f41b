/*
 * Lists clinical course records, each row showing its type name, date, description and, when the
 * record has photos, an ImageSelectorView filled with ImageItems converted from its
 * MedicalRecordImage entries. A tap on a row's content area passes its position and record to an
 * optional OnCourseSelectListener. Rows are recycled via holders in the view tag, so photo
 * visibility and the click handler are set on every bind.
 */
package com.dratarex.app.adapter.emr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.model.MedicalRecordImage;
import com.dratarex.app.model.record.CourseRecord;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;
import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseAdapter extends BaseListAdapter<CourseRecord> {
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnCourseSelectListener listener;

    public CourseAdapter(Context context, List<CourseRecord> adapterList) {
        super(context, adapterList);
    }

    /**
     * Builds display items from the record's photos: a null description or URL becomes an empty
     * string, each item is marked as not an add tag, and the photo id is kept as the image id. A
     * null record yields an empty list.
     */
    private List<ImageItem> buildPhotoList(int position) {
        List<ImageItem> photos = new ArrayList<>();

        CourseRecord course = adapterList.get(position);

        if (course != null) {
            for (MedicalRecordImage photo : course.getPhotos()) {
                ImageItem image = new ImageItem();
                image.setDisc(photo.getPhotoDesc() == null ? "" : photo.getPhotoDesc());
                image.setPath(photo.getPhotoUrl() == null ? "" : photo.getPhotoUrl());
                image.setIsAddTag(false);
                image.setImgId(photo.getPhotoId());

                photos.add(image);
            }
        }

        return photos;
    }

    public void setListener(OnCourseSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getConvertView(final int position, View rowView, ViewGroup parent) {
        CourseHolder holder = null;
        if (rowView == null) {
            holder = new CourseHolder();
            rowView = adapterInflater.inflate(R.layout.listview_course, null);
            x.view().inject(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (CourseHolder) rowView.getTag();
        }

        holder.type.setText(adapterList.get(position).getCouseTypeName());
        holder.time.setText(DateTime.parse(adapterList.get(position).getAddTime(), "yyyy-MM-dd").toDateString());
        holder.content.setText(adapterList.get(position).getDescription());

        // A record with no photos hides the selector; otherwise the selector is re-initialised
        // with the image loader and avatar image options, descriptions are hidden, and a freshly
        // built list replaces whatever a recycled row held.
        if (adapterList.get(position).getPhotos().size() <= 0) {
            holder.photos.setVisibility(View.GONE);
        } else {
            holder.photos.setVisibility(View.VISIBLE);
            holder.photos.setShowDisc(false);
            holder.photos.init(adapterContext, x.image(), AppUtil.getAvatarImageOptions());
            holder.photos.setSelectorData(buildPhotoList(position));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The record is read from the list at tap time using the captured position, so
                    // it reflects the list contents then rather than at bind time.
                    listener.onSelect(position, adapterList.get(position));
                }
            }
        });

        return rowView;
    }

    private class CourseHolder {
        @ViewInject(R.id.ll_content)
        private LinearLayout container;
        @ViewInject(R.id.tv_coursetype)
        private TextView type;
        @ViewInject(R.id.tv_coursetime)
        private TextView time;
        @ViewInject(R.id.tv_content)
        private TextView content;
        @ViewInject(R.id.imageselector_course)
        private ImageSelectorView photos;
    }

    public interface OnCourseSelectListener {
        public void onSelect(int position, CourseRecord course);
    }
}
