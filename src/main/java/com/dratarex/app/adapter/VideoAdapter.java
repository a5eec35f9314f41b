/*
 * Binds VideoInfo entries to rows holding a VideoPreView and a delete button, reusing rows through
 * a ViewHolder kept in the row's tag. Select, play and delete taps go to an OnVideoActionListener,
 * and deletes go through only while deleteMode is 0. Items whose time is not yet known get it from
 * loadDuration asynchronously. The R.id.au_item tag set on the preview during binding lets that
 * callback tell whether the view still shows the item.
 */
package com.dratarex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.hyvarecording.media.VideoInfo;
import com.dratarex.hyvarecording.view.VideoPreView;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoAdapter extends BaseListAdapter<VideoInfo> {
    /**
     * Optional; each forwarding site checks it for null.
     */
    private OnVideoActionListener listener;
	private Activity activity;
    private int deleteMode = 0; //0:可删除模式，其他：不可删除模式

	public interface OnVideoActionListener {
        public void onChoice(VideoInfo item);

        public void onPlay(VideoInfo item);

        public void onDelete(VideoInfo item);
	}

	public VideoAdapter(Context context, List<VideoInfo> list,
			            Activity activity, OnVideoActionListener listener) {
		super(context, list);
        this.listener = listener;
		this.activity = activity;
	}

    /**
     * Posted through a Handler, so the lookup runs after the row is returned. On completion the
     * time goes into the item, and only the record time on the view is updated, not the whole
     * item, and only if that view is still bound to it.
     */
    private void loadDuration(final VideoPreView audioPlayerView, final VideoInfo item, final int position) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                item.refreshDuration(new VideoInfo.DurationListener() {
                    @Override
                    public void onDurationCompleted(int time) {
                        item.setTime(time);
                        if (audioPlayerView.getTag(R.id.au_item) == item) {
                            audioPlayerView.setRecordTime(time);
                        }
                    }
                });
            }
        });
    }

    /**
     * Storing the mode and notifying the adapter rebinds the visible rows, which recomputes the
     * delete button's visibility. Any value other than 0 hides the button and makes its click
     * handler ignore taps.
     */
    public void setDeleteMode(int mode) {
        this.deleteMode = mode;
        super.notifyDataSetChanged();
    }

	@Override
	public View getConvertView(final int position, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = adapterInflater.inflate(R.layout.listview_mp4choice, null);
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        VideoPreView videoPreView = viewHolder.videoPreview;
        TextView bntDelete = viewHolder.deleteButton;
        bntDelete.setVisibility(deleteMode==0?View.VISIBLE:View.GONE);

        // On each bind the record and choice buttons are hidden and select is shown, and the
        // matching onRecord and onChoiceFile callbacks below do nothing.
        videoPreView.setRecordButtonVisible(false);
        videoPreView.setChoiceButtonVisible(false);
        videoPreView.setSelectButtonVisible(true);
        videoPreView.setVideoPreViewListener(new VideoPreView.VideoPreViewListener() {
            @Override
            public void onRecord() {

            }

            @Override
            public void onChoiceFile() {

            }

            // Play and select both forward the list entry at the index captured at bind time, read
            // when the event fires, rather than the info passed to onPlay.
            @Override
            public void onPlay(VideoInfo info) {
                if (listener != null) {
                    listener.onPlay(adapterList.get(position));
                }
            }

            @Override
            public void onSelect() {
                if (listener != null) {
                    listener.onChoice(adapterList.get(position));
                }
            }
        });

        bntDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode == 0 && listener != null) { //可删除模式才能删除
                    listener.onDelete(adapterList.get(position));
                }
            }
        });

        // The tag has to be set before loadDuration, because its callback compares against it.
        // Once the view is reused and retagged, a late result for the old item updates only that
        // item and leaves the view alone.
        videoPreView.setTag(R.id.au_item, adapterList.get(position));
        // A time of zero or less counts as unknown. The row is still bound immediately below with
        // the current value.
        if (adapterList.get(position).getTime() <= 0) {
            loadDuration(videoPreView, adapterList.get(position), position);
        }

        videoPreView.setVideoRecord(adapterList.get(position));
		return view;
	}

    private class ViewHolder {
        @ViewInject(R.id.au_item)
        private VideoPreView videoPreview;

        @ViewInject(R.id.btn_delete)
        private TextView deleteButton;
    }
}
