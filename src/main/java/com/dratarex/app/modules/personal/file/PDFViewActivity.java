/*
 * Displays the project's PDF, passed in under the intent key "Bean". initViews builds a local path
 * in the app's lecture file directory from the last path segment of the URL. If a file already
 * exists at that path, it is shown directly; otherwise it is downloaded to that path and shown
 * once the download succeeds. When the document loads, the screen orientation is chosen from the
 * page shape, and the title bar is hidden in landscape. Each page change updates a page counter
 * label.
 */
package com.dratarex.app.modules.personal.file;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.LectureProject;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pdf_view)
@CustomTitleView(0)
public class PDFViewActivity extends BaseActivity {
    @ViewInject(R.id.tile)
    private View titleView;
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    @ViewInject(R.id.pdfView)
    private PDFView pdfView;

    @ViewInject(R.id.mark)
    private TextView markView;


    private void showPdf(File pdfFile) {
        pdfView.fromFile(pdfFile)
                .defaultPage(1)
                .showMinimap(false)
                .enableSwipe(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // A page whose width is equal to or greater than its height counts as
                        // landscape, and the title bar is then hidden to give the page more room.
                        if (pdfView.getPageWidth() >= pdfView.getPageHeight()) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            titleView.setVisibility(View.GONE);
                        } else {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        markView.setVisibility(View.VISIBLE);
                        // Shown as page, a slash and the page count, for example "3/10".
                        markView.setText(page + "/" + pageCount);
                    }
                }).load();
    }

    private String fileName;

    private String localPath;

    private void downloadPdf(String url) {
        showLoading();

        HttpApi.downloadFile(HttpMethod.GET, url, localPath, new UploadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // If the downloaded file does not exist, nothing is shown.
                if (file.exists()) {
                    showPdf(file);
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }

            @Override
            public void onFinished() {
                // Hides the loading indicator when the request finishes.
                dismissLoadingDelayed();
            }
        });
    }

    public void setOrientation(int vectoin) {
        // The orientation is requested only when it differs from the current request.
        int ori = getRequestedOrientation();
        if (ori != vectoin) {
            setRequestedOrientation(vectoin);
        }
    }

    private LectureProject project;

    @Override
    public void initViews() {
        captionView.setText(getString(R.string.t_lecture_see_file));
        applyImmersiveTop(titleView);
        // Set by LectureFileDetailActivity.seeFile; the URL is used without a null check.
        project = (LectureProject) getSerializableExtra("Bean");
        String url = project.getUrl();
        // The substring keeps the leading slash: for ".../docs/a.pdf", fileName is "/a.pdf" and
        // localPath ends in "//a.pdf". A URL with no slash gives lastIndexOf -1, and substring
        // then throws StringIndexOutOfBoundsException.
        fileName = url.substring(url.lastIndexOf("/"));
        localPath = AppUtil.getLectureFileDir() + "/" + fileName;
        File file = new File(localPath);
        // Any existing file with the same name is reused without being downloaded again, even if
        // it came from a different URL.
        if (file.exists()) {
            showPdf(file);
            return;
        }
        downloadPdf(url);
    }

    @Override
    public TitleBarConfig getActivityHelper() {
        TitleBarConfig config = ViewConfigBuilder.createViewConfig(this);
        config.setBackVisible(true);
        return config;
    }
}
