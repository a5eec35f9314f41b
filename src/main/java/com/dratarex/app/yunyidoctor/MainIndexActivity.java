/*
 * Home tab fragment for a signed-in doctor. It shows the doctor's profile, six statistics
 * counters, up to four hospital articles and two pending-work badges, and it routes taps on its
 * tiles to other screens. initViews reads the doctor session and loads statistics; when a doctor
 * is already known it also loads the articles and caches the login record. onShow then refreshes
 * the ask count, the profile and the ongoing count each time the tab appears. When no doctor
 * session exists, loadDoctorInfo fetches it and then does the article load and caching that
 * initViews skipped. Both badge loaders push a combined pending total to the main activity's
 * message tab through getPendingTotal.
 */
package com.dratarex.app.yunyidoctor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Article2;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.bean.LoginRecord;
import com.dratarex.app.modules.common.GroupLinkListActivity;
import com.dratarex.app.modules.common.HospTerminalAcknowledgeActivity;
import com.dratarex.app.modules.common.qrcode.QrCodeActivity;
import com.dratarex.app.modules.common.qrcode.QrCodeTerminalAcknowledgeActivity;
import com.dratarex.app.modules.home.HospDingyueActivity;
import com.dratarex.app.modules.personal.EvaluateActivity;
import com.dratarex.app.modules.personal.Lecture.LectureActivity;
import com.dratarex.app.modules.personal.MyGiftActivity;
import com.dratarex.app.modules.personal.PersonalActivity;
import com.dratarex.app.modules.personal.ask.AskActivity;
import com.dratarex.app.modules.personal.ask.AskRecordActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.QrCodeHandler;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.components.ArrayLayout;
import com.dratarex.components.RoundBorderImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_index)
public class MainIndexActivity extends BaseFragment implements ArrayLayout.ArrayItemClickListener {
    /**
     * Set in initViews and cleared in onDestroy only if it still points to this fragment, so
     * destroying an older fragment cannot wipe a newer fragment's reference.
     */
    public static MainIndexActivity instance;
    /**
     * Page size passed to fetchHosArticles, which limits the home list to at most four articles.
     */
    private final int maxItems = 4;
    private final int defaultType = 1;
    @ViewInject(R.id.captionview)
    private View captionView;
    @ViewInject(R.id.iv_thumbnail)
    private RoundBorderImageView thumbnailView;
    @ViewInject(R.id.iv_sysmessages)
    private ImageView sysMessagesIcon;
    @ViewInject(R.id.doctor_name)
    private TextView doctorNameView;
    @ViewInject(R.id.doctor_rank)
    private TextView doctorRankView;
    @ViewInject(R.id.patient_total)
    private TextView patientTotalView;
    @ViewInject(R.id.guahao_total)
    private TextView guahaoTotalView;
    @ViewInject(R.id.zixun_total)
    private TextView zixunTotalView;
    @ViewInject(R.id.guanzhu_total)
    private TextView guanzhuTotalView;
    @ViewInject(R.id.meili_total)
    private TextView meiliTotalView;
    @ViewInject(R.id.evaluation_total)
    private TextView evaluationTotalView;
    @ViewInject(R.id.main_info_listview)
    private ArrayLayout mainInfoList;
    @ViewInject(R.id.tv_tab_askcount)
    private TextView askCountView;
    @ViewInject(R.id.tv_going_zh_count)
    private TextView goingCountView;

    @ViewInject(R.id.ll_main)
    private LinearLayout mainLayout;
    /**
     * Copy of the doctor session. Whether it is null decides if loadDoctorInfo binds the views or
     * fetches the profile, and scan handling and the hospital link both read it.
     */
    private DoctorInfo doctor;
    /**
     * Raw ask count from loadAskCount. It is kept uncapped because the badge text may read 99+,
     * while getPendingTotal needs the real number.
     */
    private int askTotal;
    private List<Article2> mainInfoItems = new ArrayList<>();

    /**
     * Stores only the doctor's id and name as a login record in the local chat database.
     */
    private void cacheDoctor(DoctorInfo doctor) {
        LoginRecord loginDoc = new LoginRecord();
        loginDoc.setDoctId(doctor.getDoctId());
        loginDoc.setDoctName(doctor.getDoctName());
        ChatDao.getInstance().saveLoginRecord(loginDoc);
    }

    private void loadStatistics() {
        //获取统计
        HttpApi.getStatistics(new UploadCallback<String>() {
            @Override
            public void onSuccess(final String jsonData) {
                final String data = ResponseParser.parseData(jsonData);
                int patientTotal = 0;
                int guahaoTotal = 0;
                int zixunTotal = 0;
                int guanzhuTotal = 0;
                int meiliTotal = 0;
                int evaTotal = 0;
                // optInt yields 0 for any missing key, so only data that cannot be parsed reaches
                // the catch. The catch returns and leaves every counter showing its previous text.
                try {
                    JSONObject json = new JSONObject(data);
                    patientTotal = json.optInt("UserCount");
                    guahaoTotal = json.optInt("RegCount");
                    zixunTotal = json.optInt("AskCount");
                    guanzhuTotal = json.optInt("FollowCount");
                    meiliTotal = json.optInt("Charm");
                    evaTotal = json.optInt("EvaluateCount");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                patientTotalView.setText(String.valueOf(patientTotal));
                guahaoTotalView.setText(String.valueOf(guahaoTotal));
                zixunTotalView.setText(String.valueOf(zixunTotal));
                guanzhuTotalView.setText(String.valueOf(guanzhuTotal));
                meiliTotalView.setText(String.valueOf(meiliTotal));
                evaluationTotalView.setText(String.valueOf(evaTotal));
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    @Event(R.id.ll_tab_myask)
    private void myAsk(View view) {
        Intent intent = new Intent(getActivity(), AskActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_tab_diesasemanager)
    private void goDm(View view) {
        Intent intent = new Intent(getActivity(), DiseaseManagerActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_tab_flup)
    private void flup(View view) {
        startActivity(new Intent(getActivity(), com.dratarex.app.flup.FlupActivity.class));
    }

    @Event(R.id.ll_tab_followup)
    private void followup(View view) {
        startActivity(new Intent(getActivity(), com.dratarex.app.modules.followup.FollowupActivity.class));
    }

    @Event(R.id.ll_tab_meili)
    private void meili(View view) {
        Intent intent = new Intent(getActivity(), MyGiftActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_tab_guanzhu)
    private void guanzhu(View view) {
    }

    @Event(R.id.ll_tab_guahao)
    private void guahao(View view) {
    }

    @Event(R.id.ll_tab_lecture)
    private void lecture(View view) {
        Intent intent = new Intent(getActivity(), LectureActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_zx)
    private void zixun(View view) {
        Intent intent = new Intent(getActivity(), AskRecordActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_zz)
    private void zhuanzhen(View view) {
        showToast("暂未开放");
    }


    @Event(R.id.ll_tab_evaluation)
    private void evaluation(View view) {
        Intent intent = new Intent(getActivity(), EvaluateActivity.class);
        putCaptionExtra(intent, getResources().getString(R.string.t_personal_evaluation));
        startActivity(intent);
    }


    /**
     * Opens the group link list with GROUP_TYPE 2 and the all-patients caption, the same launch
     * MainPatientActivity uses for its all-patients row.
     */
    @Event(R.id.ll_tab_patient)
    private void patient(View view) {
        Intent intent = new Intent(getActivity(), GroupLinkListActivity.class);
        putExtra(intent, "GROUP_TYPE", 2);
        putCaptionExtra(intent, getResources().getString(R.string.t_patient_all));
        startActivity(intent);
    }

    @Event(R.id.ll_more)
    private void more(View view) {
        // Ignored until a doctor is loaded, because the hospital id comes from it.
        if (doctor != null) {
            Intent intent = new Intent(getContext(), HospDingyueActivity.class);
            putExtra(intent, "HospId", doctor.getHospId());
            putCaptionExtra(intent, "医院动态");
            startActivity(intent);
        }
    }


    /// <summary>
    /// 扫一扫
    /// </summary>
    @Event(R.id.ll_saoyisao)
    private void saoyisao(View view) {
        // The scan result comes back with request code 1. Without the permission the user is told,
        // and on Android 6.0 and later the permission request also uses code 1 so
        // onRequestPermissionsResult can start this same scan once it is granted. Below 6.0 only
        // the toast is shown.
        if (hasCameraPermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
            startActivityForResult(intent, 1);
        } else {
            showToast("你不能使用相机功能，请同意授权");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /// <summary>
    /// 终端确认
    /// </summary>
    @Event(R.id.ll_zdqr)
    private void terminalAcknowledge(View view) {
        // Uses result code 2 but permission code 4. onRequestPermissionsResult maps code 4 back to
        // this terminal scan, so the two codes must change together.
        if (hasCameraPermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(getActivity(), QrCodeTerminalAcknowledgeActivity.class);
            startActivityForResult(intent, 2);
        } else {
            showToast("你不能使用相机功能，请同意授权");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            }
        }
    }

    /// <summary>
    /// 个人中心
    /// </summary>
    @Event(R.id.ll_usersinfo)
    private void personal(View view) {
        Intent intent = new Intent(getActivity(), PersonalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onShow() {
        // Runs on every show, so the badges and the profile follow the latest server and session
        // state.
        super.onShow();
        loadAskCount();
        loadDoctorInfo();
        loadOngoingCount();
    }

    /**
     * Checks against the host activity's application context, so the fragment must be attached
     * when this runs.
     */
    private boolean hasCameraPermission(String permision) {
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), permision) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                String result = data.getStringExtra("QRCODE_SCAN_RESULT_STRING");
                // The handler is a shared singleton, so it is given the current doctor, helper and
                // layout before each scan result is handled. A null data intent makes the next
                // call throw; the catch takes it and the scan is dropped.
                QrCodeHandler.getInstance().init(doctor, getHelper(), mainLayout);
                QrCodeHandler.getInstance().handleScanResult(getActivity(), result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                String result = data.getStringExtra("QRCODE_SCAN_RESULT_STRING");
                // A missing or empty card number opens nothing; otherwise the scanned text is
                // forwarded as CARD_NO.
                if (result != null && !TextUtils.isEmpty(result)) {
                    Intent intent = new Intent(getActivity(), HospTerminalAcknowledgeActivity.class);
                    putExtra(intent, "CARD_NO", result);
                    startActivity(intent);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4 belongs to terminalAcknowledge and code 1 to saoyisao. A denied request, or one
        // with an empty grantResults array, starts nothing.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), QrCodeTerminalAcknowledgeActivity.class);
            startActivityForResult(intent, 2);
        }
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), QrCodeActivity.class);
            startActivityForResult(intent, 1);
        }
    }


    /// <summary>
    /// 打开文章
    /// </summary>
    public void openArticle(Article2 article, int index, View view) {
        // A null article is ignored. Otherwise the detail page opens in WebViewActivity with load
        // type 0 and a URL built from the article id.
        if (article != null) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            putExtra(intent, "WEBVIEW_LOAD_TYPE", 0);
            putExtra(intent, "WEBVIEW_LOAD_URL", ApiUrls.CmsUrls.getCmsDetailUrl(article.getArticleId()));
            startActivity(intent);
        }
    }

    /// <summary>
    /// 刷新未读消息
    /// </summary>
    public void refreshUnreadBadge() {
        // Does nothing without a user session or before the icon is injected. Otherwise the icon
        // shows only when the unread system message count is above zero.
        if (AppContext.getUserSession() != null) {
            int unReads = ChatDao.getInstance().getUnreadSystemMessageCount(AppContext.getUserSession().getSysUserId());
            if (sysMessagesIcon != null) {
                sysMessagesIcon.setVisibility(unReads > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void initViews() {
        instance = this;

        setStatusBarPadding(captionView);

        // Statistics load regardless of the session. The articles and the login record need the
        // doctor's hospital id and name, so when the session is empty they wait for
        // loadDoctorInfo.
        doctor = AppContext.getDoctorSession();
        //获取统计
        loadStatistics();
        if (doctor != null) {
            loadMainInfo();
            cacheDoctor(doctor);
        }
    }

    /// <summary>
    /// 加载主页资讯
    /// </summary>
    private void loadMainInfo() {
        //加载主页
        HttpApi.fetchHosArticles(doctor.getHospId(), "", 0, maxItems, new UploadCallback<String>() {
            @Override
            public void onSuccess(final String jsonData) {
                List<Article2> listData = ResponseParser.parseHospitalArticles(jsonData);
                // A fetch that returns no articles keeps the current list, so articles already
                // shown stay on screen.
                if (listData.size() > 0) {
                    mainInfoItems.clear();
                    mainInfoItems.addAll(listData);
                    // Passing this fragment as the listener makes getSingleContentView build each
                    // row and onSingleItemClick handle taps.
                    mainInfoList.setItems(mainInfoItems, MainIndexActivity.this);
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    public void loadOngoingCount() {
        HttpApi.fetchCliRequestCount(new UploadCallback<String>() {
            @Override
            public void onSuccess(final String jsonData) {
                String data = ResponseParser.parseData(jsonData);
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                // The data is an array of integers that get summed; for example, [2, 0, 3] gives
                // 5. A null parse leaves the badge and the tab tips untouched.
                List<Integer> list = new Gson().fromJson(data, type);
                if (list != null) {
                    int count = 0;
                    for (Integer i : list) {
                        count += i;
                    }
                    // The badge holds the uncapped sum as plain digits because getPendingTotal
                    // parses this text back.
                    goingCountView.setText((String.valueOf(count)));
                    goingCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    goingCountView.bringToFront();
                    if (YunYiDoctorActivity.instance != null) {
                        // Both badge loaders push the total here, so whichever response arrives
                        // last sets the tab tips from the latest values of both.
                        YunYiDoctorActivity.instance.messageTab.setTips(getPendingTotal());
                    }
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Adds askTotal to the number parsed from the ongoing badge text. If that text does not parse
     * as an integer, the parse fails and counts as 0. With askTotal 120 and the badge reading 5,
     * the result is 125.
     */
    public int getPendingTotal() {
        int askCount = 0;
        int helpCount = 0;
        try {
            askCount = askTotal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helpCount = Integer.valueOf(goingCountView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return askCount + helpCount;
    }

    public void loadAskCount() {
        if (AppContext.getUserSession() != null) {
            HttpApi.fetchAskCount(1, new UploadCallback<String>() {
                @Override
                public void onSuccess(final String jsonData) {
                    if (ResponseParser.isSucceed(jsonData)) {
                        final String data = ResponseParser.parseData(jsonData);
                        int count = 0;
                        try {
                            // A missing or unparseable Count leaves count at 0, which hides the
                            // badge.
                            count = new JSONObject(data).getInt("Count");
                        } catch (Exception e) {
                        }
                        String showText = "";
                        // Counts above 99 show as 99+. For example, 150 gives 99+, 7 gives 7, and
                        // 0 gives empty text with the badge hidden.
                        if (count > 0) {
                            showText = count > 99 ? "99+" : String.valueOf(count);
                        }
                        askTotal = count;
                        askCountView.setText(showText);
                        askCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        if (YunYiDoctorActivity.instance != null) {
                            YunYiDoctorActivity.instance.messageTab.setTips(getPendingTotal());
                        }
                    }
                }

                @Override
                public void onError(String errMsg) {
                }
            });
        }
    }

    /// <summary>
    /// 绑定医生个人信息
    /// </summary>
    public void loadDoctorInfo() {
        // When a doctor is known, the session is read again on each call so the bound photo, name
        // and rank match the latest stored session.
        if (doctor != null) {
            doctor = AppContext.getDoctorSession();
            //加载头像
            if (doctor != null) {
                //image
                x.image().bind(thumbnailView, doctor.getDoctPhoto(), AppUtil.getNoUserImageOptions());
                doctorNameView.setText(doctor.getDoctName());
                doctorRankView.setText(doctor.getDoctRank());
            }
        } else {
            HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
                @Override
                public void onSuccess(final String jsonData) {
                    if (ResponseParser.isSucceed(jsonData)) {
                        // After storing the parsed session, this runs the article load and caching
                        // that initViews skipped. It then calls itself so that, with doctor now
                        // set, it takes the binding branch.
                        AppContext.setDoctorSession(ResponseParser.parseDoctorSession(jsonData));
                        doctor = AppContext.getDoctorSession();
                        loadMainInfo();
                        cacheDoctor(doctor);
                        loadDoctorInfo();
                    }
                }

                @Override
                public void onError(String errMsg) {
                }
            });
        }
    }

    @Override
    public View getSingleContentView(View convertView, List items, int index) {
        ArticleViewHolder viewHolder;
        // Holder reuse: a new row is inflated and its views injected once, and later calls reuse
        // the holder stored in the row's tag.
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_mainindex_medinfo, null);
            viewHolder = new ArticleViewHolder();
            //inject
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        }
        // The thumbnail's tag marks a row view whose image was already bound, so the bind runs
        // once per inflated view rather than on every call.
        if (viewHolder.thumbnailView.getTag() == null) {
            //image
            x.image().bind(viewHolder.thumbnailView, ((Article2) items.get(index)).getImgUrl(), AppUtil.getAvatarImageOptions());
            viewHolder.thumbnailView.setTag("loaded");
        }
        viewHolder.titleView.setText(((Article2) items.get(index)).getTitle());
        viewHolder.summaryView.setText(((Article2) items.get(index)).getSummary());
        return convertView;
    }

    @Override
    public void onSingleItemClick(Object item, int index, View view) {
        openArticle((Article2) item, index, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    class ArticleViewHolder {
        @ViewInject(R.id.iv_thumbnail)
        ImageView thumbnailView;
        @ViewInject(R.id.tv_title)
        TextView titleView;
        @ViewInject(R.id.tv_content)
        TextView summaryView;
    }
}
