/*
 * Renders followed-up patients as checkable rows showing avatar, personal and ward details and
 * contact-channel icons, and passes row actions to a PatientActionListener. Selection is stored on
 * each Patient through setCheck, while allChecked records whether select-all mode is on.
 * toggleAllChecked flips that mode, writes it to every patient, tells the listener and redraws.
 * Unchecking a single row ends select-all mode and tells the listener, while checking a row only
 * marks that patient. getCheckedPatients then gathers the checked patients in list order.
 */
package com.dratarex.app.followup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.yunyidoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatientListAdapter extends BaseListAdapter<Patient> {
    /**
     * Receives add-friend taps and select-all changes; it may be left null, in which case those
     * events are simply dropped.
     */
    private PatientActionListener listener;
    /**
     * While true, every row drawn in getConvertView forces its patient to checked, so this flag
     * outranks the per-patient state.
     */
    private boolean allChecked = false;

    /**
     * Writes the flag onto every patient and does nothing for a null or empty list; it does not
     * redraw, so callers must call notifyDataSetChanged afterwards.
     */
    private void setAllChecked(boolean allChecked) {
        if (adapterList != null && adapterList.size() > 0) {
            for (Patient patient : adapterList) {
                patient.setCheck(allChecked);
            }
        }
    }

    /**
     * Always returns a new list, empty when nothing is checked or the data list is null, holding
     * the same Patient objects in adapter order.
     */
    public List<Patient> getCheckedPatients() {
        List<Patient> patients = new ArrayList<>();
        if (adapterList != null && adapterList.size() > 0) {
            for (Patient patient : adapterList) {
                if (patient.getCheck()) {
                    patients.add(patient);
                }
            }
        }
        return patients;
    }

    /**
     * Views of one row, filled by xUtils injection from the row layout once per inflated view and
     * then reused through the view tag.
     */
    class PatientViewHolder {
        @ViewInject(R.id.check)
        ImageView checkIcon;
        @ViewInject(R.id.ll_check)
        LinearLayout checkLayout;

        @ViewInject(R.id.patient_actor)
        ImageView headIcon;

        @ViewInject(R.id.patient_name)
        TextView nameText;
        @ViewInject(R.id.patient_age)
        TextView ageText;
        @ViewInject(R.id.patient_sex)
        ImageView sexIcon;
        @ViewInject(R.id.patient_bed)
        TextView bedText;

        @ViewInject(R.id.weixin)
        ImageView weixinIcon;
        @ViewInject(R.id.yunyizx)
        ImageView yunyizxIcon;
        @ViewInject(R.id.phone)
        ImageView phoneIcon;

        @ViewInject(R.id.patient_dept)
        TextView deptText;

        @ViewInject(R.id.patient_inhospital_no)
        TextView inhNoText;

        @ViewInject(R.id.patient_diagnosis)
        TextView diagnosisText;

        @ViewInject(R.id.flup_patient_out_hospital_time)
        TextView outDateText;
        @ViewInject(R.id.patient_in_hospital_days)
        TextView inDaysText;

        @ViewInject(R.id.add_friend)
        LinearLayout addFriendLayout;


    }

    public PatientListAdapter(Context context, List<Patient> listData) {
        super(context, listData);
    }

    public void setListener(PatientListAdapter.PatientActionListener listener) {
        this.listener = listener;
    }

    /**
     * Turning select-all off also unchecks every patient, because setAllChecked(false) clears the
     * flag on all of them, not only on the rows checked by select-all.
     */
    public void toggleAllChecked() {
        allChecked = !allChecked;
        setAllChecked(allChecked);
        if (listener != null) {
            listener.onAllCheckChanged(allChecked);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        PatientViewHolder holder;
        if (convertView == null) {
            holder = new PatientViewHolder();
            // The holder is stored as the view tag so a recycled row skips inflation and injection
            // and only rebinds data.
            convertView = adapterInflater.inflate(R.layout.listview_flup_patient, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (PatientViewHolder) convertView.getTag();
        }
        final Patient patient = adapterList.get(position);
        // 头像
        final String headUrl = patient.getHeadUrl();
        ImageView headImageView = holder.headIcon;
        // The tag remembers the URL last bound to this ImageView, so scrolling does not reload an
        // unchanged avatar; a recycled view showing another patient has a different tag and is
        // rebound.
        if (headImageView.getTag() == null || !headImageView.getTag().toString().equals(headUrl)) {
            x.image().bind(headImageView, headUrl, AppUtil.getNoUserImageOptions());
            headImageView.setTag(headUrl);
        }
        // Select-all mode wins over row state: a patient that was unchecked is checked again when
        // drawn while the mode is on.
        if (allChecked) {
            patient.setCheck(true);
        }
        if (patient.getCheck()) {
            holder.checkIcon.setBackgroundResource(R.mipmap.collection_item_select);
        } else {
            holder.checkIcon.setBackgroundResource(R.mipmap.collection_item_check);
        }
        // A new listener is attached on every bind because it captures the current patient, so a
        // recycled row always acts on the patient it now shows.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking must also end select-all mode, otherwise the next redraw would check
                // this patient again; checking a row never turns the mode on, even when it makes
                // every row checked.
                if (patient.getCheck()) { //  切换行为
                    allChecked = false;
                    patient.setCheck(false);
                    if (listener != null) {
                        listener.onAllCheckChanged(allChecked);
                    }
                } else {
                    patient.setCheck(true);
                }
                // Redraws all rows so the check icon reflects the new state.
                notifyDataSetChanged();
            }
        });
        //姓名
        holder.nameText.setText(patient.getPatientName());
        //年龄
        holder.ageText.setText(patient.getAge());
        //性别
        if (patient.getSex().equals("男")) {
            // Only the exact value 男 gets the men icon; every other value, including an empty one,
            // falls to the women icon.
            holder.sexIcon.setBackgroundResource(R.mipmap.flup_men);
        } else {
            holder.sexIcon.setBackgroundResource(R.mipmap.flup_women);
        }
        //床位
        holder.bedText.setText(TextUtils.isEmpty(patient.getBedNo()) ? "" : patient.getBedNo() + "床");
        //病区
        holder.deptText.setText(patient.getDeptName());
        //住院号
        holder.inhNoText.setText(patient.getInhCode());
        //诊断
        holder.diagnosisText.setText(patient.getMainDiagnose());
        //出院时间
        holder.outDateText.setText(patient.getOutDate());
        //住院天数
        holder.inDaysText.setText(patient.getHospitalDays());
        // The add-friend button appears only when the patient has the app and is not yet bound;
        // without the app it is hidden whatever the bind state.
        if (patient.getHaveApp()) {                    // 显示安装
            holder.yunyizxIcon.setBackgroundResource(R.mipmap.flup_patient_yunyizx);
            if (patient.getBind()) {    // 已经加好友,隐藏按钮
                holder.addFriendLayout.setVisibility(View.GONE);
            } else {
                holder.addFriendLayout.setVisibility(View.VISIBLE);
            }
        } else { // 隐藏安装
            holder.addFriendLayout.setVisibility(View.GONE);
            holder.yunyizxIcon.setBackgroundResource(R.mipmap.flup_patient_yunyizx_disable);
        }

        // Chooses the enabled or the disabled WeChat icon; the icon itself is never hidden.
        if (patient.getHaveWeChat()) {                    // 显示安装
            holder.weixinIcon.setBackgroundResource(R.mipmap.flup_patient_weixn);
        } else { // 隐藏安装
            holder.weixinIcon.setBackgroundResource(R.mipmap.flup_patient_weixn_disable);
        }

        // Same pattern for the phone icon.
        if (patient.getHaveTel()) {                    // 显示电话
            holder.phoneIcon.setBackgroundResource(R.mipmap.flup_patient_phone);
        } else { // 隐藏
            holder.phoneIcon.setBackgroundResource(R.mipmap.flup_patient_phone_disable);
        }
        // The click only hands the bound patient to the listener; nothing in the adapter changes.
        holder.addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddFriend(patient);
                }
            }
        });


        return convertView;
    }


    /**
     * Implemented by the hosting screen; onAllCheckChanged receives true only from
     * toggleAllChecked, and false either from that toggle or from unchecking a single row.
     */
    public interface PatientActionListener {

        void onAddFriend(Patient item);

        void onAllCheckChanged(boolean isCheck);
    }
}
