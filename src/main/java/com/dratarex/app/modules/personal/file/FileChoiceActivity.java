/*
 * Lets the user pick a slide, word-processor or PDF file from external storage and hands the pick
 * back to the caller. initViews first builds the adapter over fileList and attaches it, then
 * scanFiles walks the storage root on an AsyncTask worker and collects matching files. On the UI
 * thread the results are copied into that same fileList, and the adapter is notified. Choosing a
 * row returns it as the "FILE_RECORD_ITEM" extra with RESULT_OK, while playing a row hands it to
 * whatever app accepts a VIEW intent for its MIME type.
 */
package com.dratarex.app.modules.personal.file;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Toast;

import com.dratarex.app.adapter.PptChoiceAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.model.FilePreviewItem;
import com.dratarex.app.modules.photopicker.utils.DisplayUtils;
import com.dratarex.app.yunyidoctor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pptchoice)
public class FileChoiceActivity extends BaseActivity {

    @ViewInject(R.id.listview_file)
    private ListView listView;
    private PptChoiceAdapter adapter;

    /**
     * The adapter is built on this same list instance, so showFileList refills it in place rather
     * than replacing it.
     */
    private List<FilePreviewItem> fileList = new ArrayList<>();
    /**
     * Set in initViews with a trailing separator. It stays null when no SD card is found, but
     * scanFiles is not reached in that case.
     */
    private String storageRoot;

    private void scanFiles() {
        showLoading();
        new AsyncTask() {

            // Filled only by the worker thread in doInBackground and read back in onPostExecute
            // once the scan has returned.
            private List<FilePreviewItem> files = new ArrayList<FilePreviewItem>();

            // Walks the tree depth-first, recursing into every subdirectory. A path that is
            // missing or is not a directory adds nothing.
            private void scanDirectory(String path) {
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    File[] children = file.listFiles();
                    // unreadable directories yield null
                    if (children == null) {
                        return;
                    }
                    for (File f : children) {
                        if (f.isDirectory()) {
                            scanDirectory(f.getPath());
                        } else {
                            // Suffix matching is case-sensitive, so "A.PPT" is skipped. Each file
                            // is dated from lastModified in yyyy-MM-dd form, for example
                            // "2020-03-05".
                            if (f.getName().endsWith(".ppt") || f.getName().endsWith(".pptx")) {
                                String fileDate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.lastModified()));
                                FilePreviewItem item = new FilePreviewItem();
                                item.setDate(fileDate);
                                item.setFileSize(f.length());
                                item.setFullPath(f.getPath());
                                item.setName(f.getName());
                                item.setFileType("ppt");
                                files.add(item);
                            }
                            // The three checks are independent, but the suffixes differ, so a file
                            // name matches at most one of them and is added at most once.
                            if(f.getName().endsWith(".doc") || f.getName().endsWith(".docx")){
                                String fileDate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.lastModified()));
                                FilePreviewItem item = new FilePreviewItem();
                                item.setDate(fileDate);
                                item.setFileSize(f.length());
                                item.setFullPath(f.getPath());
                                item.setName(f.getName());
                                item.setFileType("word");
                                files.add(item);
                            }
                            if(f.getName().endsWith(".pdf") || f.getName().endsWith(".pdf")){
                                String fileDate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.lastModified()));
                                FilePreviewItem item = new FilePreviewItem();
                                item.setDate(fileDate);
                                item.setFileSize(f.length());
                                item.setFullPath(f.getPath());
                                item.setName(f.getName());
                                item.setFileType("pdf");
                                files.add(item);
                            }
                        }

                    }
                }
            }


            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the UI thread, because a full recursive walk of external storage can be
                // slow.
                scanDirectory(storageRoot);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // AsyncTask calls onPostExecute on the UI thread, which is where the adapter may
                // be touched.
                dismissLoadingDelayed();
                showFileList(files);
            }
        }.execute();
    }

    /**
     * Clears and refills the list the adapter holds, then notifies it, so the ListView redraws
     * from the new contents.
     */
    private void showFileList(List<FilePreviewItem> fileList0) {
        fileList.clear();
        fileList.addAll(fileList0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        // Returns before the adapter exists, so the list stays empty and no scan starts.
        if (!DisplayUtils.isSdCardAvailable()) {
            Toast.makeText(this, "未找到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        storageRoot = Environment.getExternalStorageDirectory().toString() + File.separator;

        adapter = new PptChoiceAdapter(this, fileList, this, new PptChoiceAdapter.OnFileActionListener() {

            @Override
            public void onSelect(FilePreviewItem file) {
                // The item travels as a Serializable under "FILE_RECORD_ITEM", the key
                // LectureFileAddActivity reads back in onActivityResult.
                if (file != null) {
                    Intent intent = new Intent();
                    putSerializableExtra(intent, "FILE_RECORD_ITEM", file);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onPlay(FilePreviewItem file) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // NEW_TASK lets the viewer app start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(file.getFullPath()));
                    String path = file.getFullPath();
                    // The type comes from the path suffix: ".pdf" gives application/pdf, ".doc" or
                    // ".docx" gives application/msword, and anything else, such as ".pptx", falls
                    // through to the PowerPoint type.
                    String type = path.endsWith(".pdf") ? "application/pdf"
                            : (path.endsWith(".doc") || path.endsWith(".docx")) ? "application/msword"
                            : "application/vnd.ms-powerpoint";
                    intent.setDataAndType(uri, type);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("没有找到打开该文件的应用程序");
                }
            }
        });
        listView.setAdapter(adapter);
        // Runs only after the adapter is set on the list, so the notify in showFileList has a view
        // to refresh.
        scanFiles();
    }
}
