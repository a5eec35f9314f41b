/*
 * Shows a sample ID-photo screen: initViews sets the caption and uses the boolean extra isInput to
 * pick one of two hint strings and one of two sample images.
 */
package com.dratarex.app.modules.login;

import android.widget.ImageView;
import android.widget.TextView;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.yunyidoctor.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.avtivity_register_viewdemo)
public class RegisterPicDemoActiivty extends BaseActivity {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.mark)
    private TextView markView;
    @ViewInject(R.id.iv)
    private ImageView imageView;
    @Override
    public void initViews() {
        captionView.setText("证件照示例");
        // The extra defaults to false, so the regular hint and sample show unless the caller
        // passes true, as RegisterUserInfoActivity.viewDemo does after its request-102 result sets
        // isInput.
        if(getBooleanExtra("isInput",false)) {
            markView.setText(getResources().getString(R.string.t_select_photo_input));
            imageView.setBackgroundResource(R.mipmap.view_demo_input);
        }else{
            markView.setText(getResources().getString(R.string.t_select_photo));
            imageView.setBackgroundResource(R.mipmap.view_demo);
        }
    }
}
