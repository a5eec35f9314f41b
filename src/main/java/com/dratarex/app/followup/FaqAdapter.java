/*
 * Binds FAQ items to list rows, each showing a question, an optional warning icon and an answer
 * shown either as joined text or as a grid of images. getConvertView reuses a row's view holder
 * through the view tag, fills it from adapterList at the given position, and switches on
 * isImageSub so that exactly one of the text answer and the image selector is visible per row.
 */
package com.dratarex.app.followup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.FaqItem;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.imageselelctor.ImageItem;
import com.dratarex.components.imageselelctor.ImageSelectorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：常见问题回答的Adapter
 */

public class FaqAdapter extends BaseListAdapter<FaqItem> {
    public FaqAdapter(Context context, List<FaqItem> list){
        super(context, list);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        FaqViewHolder viewHolder;
        // A new row is inflated and its annotated fields are filled by xUtils injection only once;
        // recycled rows get the same holder back from the tag.
        if(convertView==null){
            viewHolder=new FaqViewHolder();
            convertView=adapterInflater.inflate(R.layout.listview_flup_faq,null);
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(FaqViewHolder)convertView.getTag();
        }

        FaqItem faqItem=adapterList.get(position);
        String question=faqItem.getHeadTitle();
        boolean isUnusual=faqItem.isUnusual();
        // Visibility is set in both branches because a recycled row may still carry the state of a
        // previous item.
        if(isUnusual){
            viewHolder.errorIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.errorIcon.setVisibility(View.GONE);
        }
        viewHolder.questionView.setText(question);
        if(!faqItem.isImageSub()) {
            viewHolder.answerView.setVisibility(View.VISIBLE);
            viewHolder.imageSelector.setVisibility(View.GONE);
            String answer="";
            // Joins items with a newline between them but not after the last: items "A", "B", "C"
            // give "A\nB\nC", and an empty list gives an empty answer.
            for(int i=0;i<=faqItem.getItems().size()-1;i++){
                if(i!=faqItem.getItems().size()-1){
                    answer+=faqItem.getItems().get(i)+"\n";
                }else{
                    answer+=faqItem.getItems().get(i);
                }
            }
            viewHolder.answerView.setText(answer);
        }else{
            //如果是图片，用ImageSelectorView显示
            viewHolder.answerView.setVisibility(View.GONE);
            viewHolder.imageSelector.setVisibility(View.VISIBLE);
            viewHolder.imageSelector.setShowDisc(false);
            // The selector is initialised on every bind, recycled rows included, with the adapter
            // context cast to Activity, so the adapter must be built with an Activity context.
            viewHolder.imageSelector.init((Activity)adapterContext, x.image(), AppUtil.getAvatarImageOptions());
            List<ImageItem> imageItems=new ArrayList<ImageItem>();
            for(String path: faqItem.getItems()){
                ImageItem imageItem=new ImageItem();
                imageItem.setPath(path);
                // Each item string is used as an image path, and the add tag is turned off so the
                // grid shows only these images.
                imageItem.setIsAddTag(false);
                imageItems.add(imageItem);
            }
            viewHolder.imageSelector.setSelectorData(imageItems);
        }
        return convertView;
    }

    private class FaqViewHolder{
        @ViewInject(R.id.tv_question)
        private TextView questionView;
        @ViewInject(R.id.tv_answer)
        private TextView answerView;
        @ViewInject(R.id.iv_error)
        private ImageView errorIcon;
        @ViewInject(R.id.selectorview_img)
        private ImageSelectorView imageSelector;
    }
}
