/*
 * Shows FilePreviewItem entries in a list where each row is a FilePreView, forwarding its select
 * and play events to the OnFileActionListener given to the constructor. Rows are reused through an
 * injected ViewHolder kept in the view's tag.
 */
package com.dratarex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratarex.app.model.FilePreviewItem;
import com.dratarex.app.modules.personal.file.FilePreView;
import com.dratarex.app.yunyidoctor.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PptChoiceAdapter extends BaseListAdapter<FilePreviewItem> {
    private OnFileActionListener listener;
    private Activity activity;

    public interface OnFileActionListener {
        public void onSelect(FilePreviewItem item);

        public void onPlay(FilePreviewItem item);
    }

    public PptChoiceAdapter(Context context, List<FilePreviewItem> list,
                            Activity activity, OnFileActionListener listener) {
        super(context, list);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public View getConvertView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = adapterInflater.inflate(R.layout.listview_pptchoice, null);
            viewHolder = new ViewHolder();
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The visibility flags are reapplied on every bind: the choice control is hidden, while
        // select, preview and date are shown.
        viewHolder.pptItem.setChoiceVisible(false);
        viewHolder.pptItem.setSelectVisible(true);
        viewHolder.pptItem.setPreviewVisible(true);
        viewHolder.pptItem.setDateVisible(true);
        // A new listener is set on each bind. The choice-file event does nothing here, while
        // select and play pass on the item the preview reports, and only when a listener was
        // given.
        viewHolder.pptItem.setFilePreViewListener(new FilePreView.FilePreViewListener() {
            @Override
            public void onChoiceFile() {

            }

            @Override
            public void onSelect(FilePreviewItem item) {
                if (listener != null) {
                    listener.onSelect(item);
                }
            }

            @Override
            public void onPlay(FilePreviewItem item) {
                if (listener != null) {
                    listener.onPlay(item);
                }
            }
        });

        viewHolder.pptItem.bind(adapterList.get(position));
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.ppt_item)
        private FilePreView pptItem;
    }
}
