/*
 * Builds the absolute HTTP endpoint strings the app calls, by joining a host prefix with a fixed
 * path and a query string assembled from the arguments. Nearly every builder reads the static
 * serviceAddress at call time, so a call made after setServiceAddress targets the new host, while
 * strings built earlier keep the old one. Three builders instead read baseUrl, which is chosen
 * once during class initialization from a record fetched through ChatDao or from serviceAddress,
 * always ends in a slash, and is overwritten by setServiceAddress while customBaseUrl is empty.
 * Builders sit either directly on ApiUrls or in nested static classes that read the same outer
 * fields. A few free-text arguments are URL-encoded as UTF-8; all other strings are inserted as
 * given.
 */
package com.dratarex.app.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.dratarex.app.util.ChatDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * api 地址
 */
public class ApiUrls {
    // 启动时先问的服务地址；运行时可用系统属性 yunyi.server 指向别的服务器
    public static String serviceAddress = System.getProperty("yunyi.server", "http://core.vendor.example");
    /**
     * This is always empty when baseUrl is computed during class initialization, so that
     * computation takes the core record or serviceAddress. After that, only its emptiness is read,
     * in setServiceAddress, where any non-empty value stops baseUrl from following the service
     * address. Assigning text to it never copies that text into baseUrl.
     */
    public static String customBaseUrl = "";

    /**
     * Static fields initialize in textual order, and Java rejects a simple-name read of a field
     * declared further down, so this declaration must stay below serviceAddress and customBaseUrl.
     * hasCoreServer and the ternary each call findBaseUrlRecord, so the record is looked up twice,
     * and ChatDao must be usable as soon as ApiUrls is first touched. The format appends a slash:
     * a prefix P gives P/. That is why builders using baseUrl append "api/..." with no leading
     * slash.
     */
    public static String baseUrl = String.format(
            "%s/", TextUtils.isEmpty(customBaseUrl) ? (hasCoreServer() ? ChatDao.getInstance().findBaseUrlRecord().getCore() : serviceAddress) : customBaseUrl);

    /**
     * This is independent of serviceAddress: changing the service address leaves the WebSocket
     * endpoint as it was until setWsAddress replaces it.
     */
    public static String wsAddress = "ws://203.0.113.10:8122/wsNotify";

    //设置服务地址
    public static void setServiceAddress(String serviceAddress) {
        // Every builder reads this field afresh on each call, so URLs built after this point use
        // the new host, and strings already handed out are unchanged.
        ApiUrls.serviceAddress = serviceAddress;
        // baseUrl was computed at class load, before the addresses were synced: it follows too
        if (TextUtils.isEmpty(customBaseUrl)) {
            // This applies even when a core record exists, so after this call baseUrl no longer
            // holds the record's core address. For example, address P makes baseUrl P/.
            baseUrl = String.format("%s/", serviceAddress);
        }
        Log.e("tag", "SERVICE_ADDRESS_SWAGGER=" + ApiUrls.serviceAddress);
    }

    public static void setWsAddress(String wsAddress) {
        ApiUrls.wsAddress = wsAddress;
    }

    /**
     * ChatDao is queried on every call, with no caching, so the answer can differ from the one
     * given while baseUrl was being initialized.
     */
    public static boolean hasCoreServer() {
        return ChatDao.getInstance().findBaseUrlRecord() != null;
    }

    //获取门诊重复病例
    public static String getOutpatientConfirmListUrl(int hosId,String doctCode,String cardNos) {
        // hosId is rendered by Java as digits, so 12 gives "hospId=12". doctCode and cardNos are
        // inserted raw, so they must already be URL-safe, and a null string appears as the literal
        // text "null".
        String outUrl = serviceAddress + "/api/Hosp/GetOutpatientConfirmList?hospId=" + hosId + "&doctCode=" + doctCode +"&cardNo=" + cardNos;
        Log.e("out url",outUrl);

        return outUrl;
    }

    // 操作门诊重复病例
    public static String outpatientConfirmUrl(int hosId, String doctCode, String cardNo, String recioeNo) {
        // recioeNo is appended last under the same key name. Like the other three string
        // arguments, it is not encoded.
        String outUrl = serviceAddress + "/api/Hosp/OutpatientConfirm?hospId=" + hosId + "&doctCode=" + doctCode + "&cardNo=" + cardNo+"&recioeNo="+recioeNo;
        Log.e("out url",  outUrl);
        return outUrl;
    }

    //医生提问或者取消提问
    public static String setOpenStateUrl(int askId,boolean isOpen){
        // A boolean concatenates as "true" or "false", so askId 7 with isOpen false gives
        // "askId=7&isOpen=false".
        return serviceAddress + "/api/Ask/SetOpenState?askId="+askId+"&isOpen="+isOpen;
    }
    public static String getSelfLinkGroupsUrl(int groupType){
        // This targets the GetSelf path with only groupType, whereas getSysGroupsUrl sends
        // groupType plus haveToUserList to the non-self path.
        return serviceAddress + "/api/Sys/GetSelfSysLinkGorupByUserId?groupType="+groupType;
    }
    public static String deleteLinkGroupUrl(int groupId){
        return serviceAddress + "/api/Sys/DeleteSysLinkGorup?groupId="+groupId;
    }


    /**
     * 获取自己的就诊人信息
     */
    public static String getSelfMemberInfoUrl(int userId) {
        // The userId argument goes out under the sysUserId key.
        return serviceAddress + "/api/User/GetSelfMemberInfo?sysUserId=" + userId;
    }

    public static String getCaseSeePhotosUrl(int seeId) {
        return serviceAddress + "/api/User/GetUserCaseSeePhotos?seeId=" + seeId;
    }
    /**
     * This class holds only the two builders below. Its closing brace follows them, so the
     * builders after it are members of ApiUrls itself and are called as ApiUrls.name, not through
     * UserUrls.
     */
    public static class UserUrls{
        /**
         * 根据病历串码获取处方详情
         */
        public static String getPresDetailsByReg(String regId,int hospId, int pageIndex, int pageSize) {
            // regId is inserted raw, while the three ints are rendered as digits, so ("R1", 3, 1,
            // 20) gives "regId=R1&hospId=3&pageIndex=1&pageSize=20".
            return serviceAddress + "/api/User/GetPresDetailsByReg?regId=" + regId + "&hospId=" + hospId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        /**
         * 获取就诊人课程
         */
        public static String getUserCaseSeeCourses(int seeId) {
            return serviceAddress + "/api/User/GetUserCaseSeeCourses?seeId=" + seeId;
        }
    }

        /**
         * 获取系统用户的对应的chatUserId
         */
        public static String getSystemUserIdByMemberUrl(int memberId){
            return serviceAddress + "/api/User/GetSystemUserIdByMember?memberId="+memberId;
        }
        /**
         * 根据chatUserId获取医生信息
         */
        public static String getSysUserInfoUrl(int chatUserId){
            String url = serviceAddress + "/api/Sys/GetUserInfo?userId="+chatUserId;
            Log.e("without",url);
            return url;
        }
        /**
         * 根据chatUserId获取患者信息
         */
        public static String getMemberInfoUrl(int chatUserId){
            // The chatUserId argument is sent under the memberId key. The two-argument overload
            // below reaches the same path and adds a type key, so the caller picks the overload by
            // whether it has a type.
            return serviceAddress + "/api/User/GetMemberInfo?memberId="+chatUserId;
        }
        /**
         * 按用户类型获取就诊人信息
         */
        public static String getMemberInfoUrl(int memberId, int type) {
            return serviceAddress + "/api/User/GetMemberInfo?memberId=" + memberId + "&type=" + type;
        }
        /**
         * 根据chatUserId获取到添加状态
         */
        public static String getToUserInfoUrl(int chatUserId){
            // chatUserId goes out as userToId.
            return serviceAddress + "/api/Sys/GetToUserInfo?userToId="+chatUserId;
        }
        // 获取我的会诊请求数
        public static String getCliRequestCountUrl(){
            return serviceAddress + "/api/Diagnose/GetMyCliRequestCount";
        }
        /**获取系统消息最新条数*/
        public static String getNewSystemMessageCountUrl(){
            return serviceAddress + "/api/Message/GetNewSystemMessageCount";
        }
        /*
        *
        * 分组相关的Url
        */
        /**
         * 增加分组
         */
        public static String addLinkGroupUrl(int groupType,String groupName) {
            try {
                // URLEncoder turns spaces into "+" and reserved characters into %XX, so "a b&c"
                // becomes "a+b%26c" and a group name cannot split the query. groupName must be
                // non-null. UTF-8 is a charset every Java platform must support, so the
                // empty-string fallback below is not expected to run.
                return serviceAddress + "/api/Sys/AddSysLinkGorup?groupName=" + URLEncoder.encode(groupName, "utf-8") + "&groupType=" + groupType;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * 删除联系人
         */
        public static String deleteSysLinkUrl(int linkId) {
            String url = serviceAddress + "/api/Sys/DeleteSysLink?linkId=" + linkId;
            Log.e("deleteSysLink", url);
            return url;
        }

        /**
         * 更新分组
         */
        public static String updateLinkGroupNameUrl(int groupId,String groupName) {
            try {
                // Only groupName is encoded, with the same UTF-8 rules as addLinkGroupUrl. Here it
                // is the last key, after the int groupId.
                return serviceAddress + "/api/Sys/UpdateSysLinkGorupName?groupId=" + groupId + "&groupName=" + URLEncoder.encode(groupName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * 更新备注
         */
        public static String modifyRemarkUrl(int linkId,String remark) {
            try {
                // Because remark is encoded, an empty remark yields "remark=" and a remark
                // containing "&" stays a single value. Callers get "" rather than a partial URL if
                // encoding fails.
                String url = serviceAddress + "/api/Sys/ModifyRemark?linkId=" + linkId + "&remark=" + URLEncoder.encode(remark, "utf-8");
                Log.e("modifyRemark", url);
                return url;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
        /**
         * 修改分组的Url
         */
        public static String updateUserGroupUrl(int userToId,int groupId){
            return serviceAddress + "/api/Sys/UpdateUserGroupByUserToId?userToId="+userToId+"&groupId="+groupId;
        }
        /**
         * 添加联系人
         */
        public static String addSysLinkUrl(int userToId,int groupId,int memberId){
            // The same string is built twice, once for the log and once for the return value, so a
            // change to the path or keys must be made in both expressions or the log will stop
            // matching what is sent.
            Log.e("TAG",serviceAddress+"/api/Sys/AddSysLink?userToId="+userToId+"&groupId="+groupId+"&memberId="+memberId);
            return serviceAddress + "/api/Sys/AddSysLink?userToId="+userToId+"&groupId="+groupId+"&memberId="+memberId;
        }
        /**
         * 获取联系人分组情况
         */
        public static String getSysGroupsUrl(int groupType,int haveLinkList){
            // The haveLinkList argument is sent under the haveToUserList key.
            String url = serviceAddress + "/api/Sys/GetSysLinkGorupByUserId?groupType="+groupType+"&haveToUserList="+haveLinkList;
            Log.e("url getsysGroup",url);
            return url;
        }
        public static String getRelationIdUrl(int sysUserId,int type){
            return serviceAddress + "/api/Sys/GetRelationId?sysUserId="+sysUserId+"&type="+type;
        }
        /**
         * 根据病历串码查询门诊或者住院处方
         */
        public static String queryInpatientOrderUrl(String type,int hospId, String patientNo) {
            // type and patientNo are strings inserted raw, in the order type, hospId, patientNo.
            return serviceAddress + "/api/Hosp/QueryInpatientOrder?type=" + type + "&hospId=" + hospId + "&patientNo=" + patientNo;
        }

        // 拒绝申请
        public static String rejectApplyUrl(int userLinkId, int msgId) {
            // userLinkId goes out as userId and msgId as messageId. agreeApplyUrl sends the same
            // two keys and adds groupId.
            return serviceAddress + "/api/Linker/RejectApply?userId=" + userLinkId + "&messageId=" + msgId;
        }
        // 同意申请
        public static String agreeApplyUrl(int userLinkId, int msgId, int groupId) {
            // As in addSysLinkUrl, the logged and returned strings are separate expressions that
            // must be edited together.
            Log.e("TAG", serviceAddress + "/api/Linker/AgreeApply?userId=" + userLinkId + "&messageId=" + msgId + "&groupId=" + groupId);
            return serviceAddress + "/api/Linker/AgreeApply?userId=" + userLinkId + "&messageId=" + msgId + "&groupId=" + groupId;
        }

        /**
         * 发送方案内容
         */
        @SuppressLint("LongLogTag")
        public static String sendPatientPlanMessageUrl(int hosId, int pntId) {
            // This logs under the same tag as getPatientSubmitFormUrl, so filtering logcat on that
            // tag shows both kinds of URL. String.valueOf renders the ints exactly as plain
            // concatenation would.
            String sendUrl = serviceAddress + "/api/Flup/SendMessage?hospId=" + String.valueOf(hosId) + "&pntPlanId=" + String.valueOf(pntId);
            Log.e("getPatientSubmitFormByPntPId", sendUrl);
            return sendUrl;
        }

        /**
         * This fetches audio by message id, while downloadAudioByPathUrl fetches by server path.
         * MessageUrls.downloadAudio builds the identical id-based string.
         */
        public static String downLoadAudio(int messageId) {
            return serviceAddress + "/api/Message/DownloadAudio?messageId=" + messageId;
        }

        /**
         * 下载音频
         */
        public static String downloadAudioByPathUrl(String path) {
            // path is inserted without encoding, so characters such as & or # must already be
            // escaped by the caller. MessageUrls.downloadAudioByPath builds the same string.
            return serviceAddress + "/api/Message/DownloadAudio1?path=" + path;
        }

        /**
         * 获取题目分类树
         */
        public static String getSubjectCategoryTree(int subjectType) {
            return serviceAddress + "/api/Flup/GetSubjectCategoryTree?subjectType=" + subjectType;
        }

        /**
         * 获取科室模版列表
         */
        public static String getDeptCmsList() {
            return serviceAddress + "/api/Flup/GetDeptCmsList";
        }

        /**
         * 保存患者随访计划明细
         */
        public static String insertOrUpdatePatientPlanDetailUrl() {
            return serviceAddress + "/api/Flup/InsertOrUpdatePatientFlupPlanDetail";
        }

        /**
         * 保存随访方案明细
         */
        public static String insertOrUpdateVisitPlanDetailUrl() {
            return serviceAddress + "/api/Flup/InsertOrUpdateVisitFlupPlanDetail";
        }

        /**
         * 获取随访的出院患者（state：0未随访 1已随访 空为全部；keyword：姓名或住院号）
         */
        public static String getFollowupInpatientsUrl(int hospId, String doctCode, String state, String keyword) {
            // Unlike most encoding builders here, the catch is empty, so a failure leaves keyword
            // raw without any trace. keyword must be non-null. An empty keyword gives "keyword=",
            // and an empty state gives "state=", which the Javadoc describes as meaning all.
            try {
                keyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return serviceAddress + "/api/Flup/GetFollowupInpatients?hospId=" + hospId + "&doctCode=" + doctCode + "&state=" + state + "&keyword=" + keyword;
        }

        /**
         * 获取患者的随访计划
         */
        public static String getFollowUpPlanByPatientUrl(int hospId, String doctCode, int medRegMemId, int type) {
            // medRegMemId goes out under the patientId key. doctCode is raw.
            return serviceAddress + "/api/Flup/GetFollowUpPlanByPatient?hospId=" + hospId + "&doctCode=" + doctCode + "&patientId=" + medRegMemId + "&type=" + type;
        }

        /**
         * 保存患者随访计划
         */
        public static String savePatientFollowupPlanUrl() {
            return serviceAddress + "/api/Flup/SavePatientFollowupPlan";
        }

        public static String uploadPhotoUrl() {
            return serviceAddress + "/api/Doct/UploadPhoto";
        }

        public static String modifyServiceUrl() {
            return serviceAddress + "/api/Doct/ModifyService";
        }

        public static String getValidateImageUrl() {
            return serviceAddress + "/api/Sms/GetValidateImage";
        }

        public static String saveRegUrl() {
            // Path segment casing is sent exactly as written and is not normalized: this one uses
            // "/api/Cons" while its neighbours use "/api/cons", and resolveIdCardUrl uses
            // "/api/base" where others use "/api/Base".
            return serviceAddress + "/api/Cons/SaveReg";
        }

        public static String resolveIdCardUrl() {
            return serviceAddress + "/api/base/ResolveIDCard";
        }

        public static String saveConsultApplyUrl() {
            return serviceAddress + "/api/cons/SaveConsultApply";
        }

        public static String getDirectionUrl() {
            return serviceAddress + "/api/cons/GetDirection";
        }

        public static String saveReferralApplyUrl() {
            return serviceAddress + "/api/cons/SaveReferralApply";
        }

        public static String getMyGiftsUrl() {
            return serviceAddress + "/api/Member/GetMyGifts";
        }

        public static String deleteVisitFlupPlanByPlanIdUrl() {
            return serviceAddress + "/api/Flup/DeleteVisitFlupPlanByPlanId";
        }

        public static String deleteVisitFlupPlanDetailUrl() {
            return serviceAddress + "/api/Flup/DeleteVisitFlupPlanDetail";
        }

        public static String saveVisitFlupPlanBaseInfoUrl() {
            return serviceAddress + "/api/Flup/SaveVisitFlupPlanBaseInfo";
        }

        /**
         * 保存转诊信息
         */
        public static String saveMedTransfer() {
            return serviceAddress + "/api/Flup/SaveMedTransfer";
        }

        public static String sendGuideMsgUrl() {
            return serviceAddress + "/api/Flup/SendGuideMsg";
        }

        public static String getKbDeptListUrl() {
            return serviceAddress + "/api/Flup/GetKbDeptList";
        }

        public static String getCmsEditHtmlUrl() {
            return serviceAddress + "/api/Flup/GetCmsEditHtmlUrl";
        }

        public static String sendCmsContentUrl() {
            return serviceAddress + "/api/Flup/SendCmsContent";
        }

        public static String savePatientsVisitFlupPlanUrl() {
            return serviceAddress + "/api/Flup/SavePatientsVisitFlupPlan";
        }

        public static String modifyMessageUrl() {
            return serviceAddress + "/api/Ask/ModifyMessage";
        }

        public static String logExceptionUrl() {
            return serviceAddress + "/api/Base/LogException";
        }

        public static String getApplyFriendMessagesUrl() {
            return serviceAddress + "/api/Message/GetApplyFriendMessages";
        }

        public static String loginUrl() {
            return serviceAddress + "/api/Doct/Login";
        }

        public static String getDoctInfoUrl() {
            return serviceAddress + "/api/Doct/GetDoctInfo";
        }

        public static String modifyDoctInfoUrl() {
            return serviceAddress + "/api/Doct/ModifyDoctInfo";
        }

        public static String getSystemUserListByPhoneNoUrl() {
            return serviceAddress + "/api/Sys/GetSystemUserListByPhoneNo";
        }

        public static String checkAskIsFinishedUrl(int askId) {
            return serviceAddress + "/api/Ask/CheckAskIsFinished?askId=" + String.valueOf(askId);
        }

        /**
         * 获取问诊数量
         */
        public static String getAskCountUrl(int askType) {
            return serviceAddress + "/api/Ask/GetAskCount?askType=" + askType;
        }

        /**
         * 获取就诊人剩余提问次数
         */
        public static String getAskRemainCountUrl(int memId) {
            return serviceAddress + "/api/Ask/GetRemainCount?memId=" + memId;
        }

        public static String getAskInfoUrl(int askId) {
            return serviceAddress + "/api/Ask/GetAskInfo?askId=" + String.valueOf(askId);
        }

        /**
         * The int goes out under the key name "key". MessageUrls.uploadVoice builds this same
         * string, and MessageUrls.uploadImage matches uploadImageUrl below.
         */
        public static String uploadAudioUrl(int key) {
            return serviceAddress + "/api/Message/UploadAudio?key=" + String.valueOf(key);
        }

        public static String uploadImageUrl(int key) {
            return serviceAddress + "/api/Message/UploadImage?key=" + String.valueOf(key);
        }

        /**
         * This builds the same string as MessageUrls.getNewMsgSenders, with senderType rendered as
         * digits.
         */
        public static String getNewMsgSendersUrl(int senderType) {
            return serviceAddress + "/api/Message/GetNewMsgSenders?senderType=" + String.valueOf(senderType);
        }

        /**
         * This reaches /api/Hosp/GetDoctInfo with a doctId, a different endpoint from
         * getDoctInfoUrl, which calls /api/Doct/GetDoctInfo with no arguments.
         */
        public static String getHospDoctInfoUrl(int doctId) {
            return serviceAddress + "/api/Hosp/GetDoctInfo?doctId=" + String.valueOf(doctId);
        }

        public static String getUserInfoUrl(int userId) {
            return serviceAddress + "/api/User/GetUserInfo?userId=" + String.valueOf(userId);
        }

        public static String getGraphicCostUrl(int doctId) {
            return serviceAddress + "/api/Ask/GetGraphicCost?doctId=" + String.valueOf(doctId);
        }

        public static String getConsultAttacheUrl(int attId) {
            return serviceAddress + "/api/cons/GetConsultAttache?attId=" + attId;
        }

        public static String getConsultAttachesUrl(int conId) {
            return serviceAddress + "/api/cons/GetConsultAttaches?conId=" + conId;
        }

        public static String getConsultUrl(int conId) {
            return serviceAddress + "/api/cons/getConsult?conId=" + conId;
        }

        public static String getReferralAttacheUrl(int attId) {
            return serviceAddress + "/api/cons/GetReferralAttache?attId=" + attId;
        }

        public static String getReferralAttachesUrl(int refId) {
            return serviceAddress + "/api/cons/GetReferralAttaches?refId=" + refId;
        }

        public static String getReferralUrl(int refId) {
            return serviceAddress + "/api/cons/GetReferral?refId=" + refId;
        }

        public static String getConsultDeptsUrl(int hospId) {
            return serviceAddress + "/api/cons/GetDepts?hospId=" + hospId;
        }

        public static String getVisitFlupPlanBaseInfoUrl(int planId) {
            return serviceAddress + "/api/Flup/GetVisitFlupPlanBaseInfoByPlanId?planId=" + planId;
        }

        public static String getCopiedNewPlanIdUrl(int planId) {
            return serviceAddress + "/api/Flup/GetCopiedNewPlanId?planId=" + planId;
        }

        public static String stopPatientFlupPlanUrl(int pntPId) {
            return serviceAddress + "/api/Flup/StopPatientFlupPlanExecute?pntPId=" + pntPId;
        }

        public static String recoverPatientFlupPlanUrl(int pntPlanId) {
            return serviceAddress + "/api/Flup/RecoverPatientFlupPlanDetail?pntPlanId=" + pntPlanId;
        }

        public static String cancelPatientFlupPlanUrl(int pntPlanId) {
            return serviceAddress + "/api/Flup/CancelPatientFlupPlanDetail?pntPlanId=" + pntPlanId;
        }

        public static String getResponseInfoUrl(int contentId) {
            return serviceAddress + "/api/Flup/GetResponseInfoByContentId?contentId=" + contentId;
        }

        public static String getKbCmsListByDeptIdUrl(int deptId) {
            return serviceAddress + "/api/Flup/GetKbCmsListByDeptId?deptId=" + deptId;
        }

        public static String canOperMessageUrl(int messageId) {
            return serviceAddress + "/api/Ask/CanOperMessage?messageId=" + String.valueOf(messageId);
        }

        public static String cancelMessageUrl(int messageId) {
            return serviceAddress + "/api/Ask/CancelMessage?messageId=" + messageId;
        }

        public static String getEarningChartsUrl(int index) {
            return serviceAddress + "/api/Doct/GetEarningCharts?index=" + index;
        }

        public static String getEarningDetailsUrl(int index) {
            return serviceAddress + "/api/Doct/GetEarningDetails?index=" + index;
        }

        public static String getQuestionUrl(int questionId) {
            return serviceAddress + "/api/Ask/GetQuestion?questionId=" + String.valueOf(questionId);
        }

        public static String getUserPhotoUrl(int sysUserId) {
            return serviceAddress + "/api/User/GetUserPhoto?sysUserId=" + String.valueOf(sysUserId);
        }

        public static String setMessageReceivedUrl(int msgId) {
            return serviceAddress + "/api/Ask/SetMessageReceived?msgId=" + msgId;
        }

        /**
         * This and the Ex variant below send the same doctUser key and differ only in path.
         */
        public static String getNewQuestionMessagesUrl(int doctUser) {
            return serviceAddress + "/api/Ask/GetNewQuestionMessages?doctUser=" + doctUser;
        }

        public static String getNewQuestionMessagesExUrl(int doctUser) {
            return serviceAddress + "/api/Ask/GetNewQuestionMessagesEx?doctUser=" + doctUser;
        }

        /**
         * getUserCaseSeeRecordsUrl calls this same path with memberId and paging keys instead of
         * seeId, so the two share an endpoint and differ only in their query keys.
         */
        public static String getUserCaseSeeRecordUrl(int seeId) {
            return serviceAddress + "/api/User/GetUserCaseSeeRecord?seeId=" + String.valueOf(seeId);
        }

        public static String getConsultDoctorsUrl(int hospId, int deptId) {
            return serviceAddress + "/api/cons/GetDoctors?hospId=" + hospId + "&deptId=" + deptId;
        }

        public static String getJoinConsultsUrl(int pageIndex, int pageSize) {
            return serviceAddress + "/api/cons/GetJoinConsults?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getApplyConsultsUrl(int pageIndex, int pageSize) {
            return serviceAddress + "/api/cons/GetApplyConsults?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getJoinReferralsUrl(int pageIndex, int pageSize) {
            return serviceAddress + "/api/cons/GetJoinReferrals?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String immediatelySendPatientFlupPlanUrl(int medId, int pntPlanId) {
            return serviceAddress + "/api/Flup/ImmediatelySendPatientFlupPlanDetail?medId=" + medId + "&pntPlanId=" + pntPlanId;
        }

        public static String getCmsOrSubjectInfoUrl(int articleId, int type) {
            return serviceAddress + "/api/Flup/GetCmsOrSubjectInfoUrlById?articleId=" + articleId + "&type=" + type;
        }

        public static String solveQuestionUrl(int questionId, int success) {
            return serviceAddress + "/api/Ask/SolveQuestion?questionId=" + String.valueOf(questionId) + "&success=" + String.valueOf(success);
        }

        /**
         * thumb is an int sent as digits. MessageUrls.downloadImageByMsgId builds the identical
         * string.
         */
        public static String downloadImageUrl(int messageId, int thumb) {
            return serviceAddress + "/api/Message/DownloadImage?messageId=" + String.valueOf(messageId) + "&thumb=" + String.valueOf(thumb);
        }

        public static String getBeKnowedDoctsUrl(int pageIndex, int pageSize) {
            return serviceAddress + "/api/Doct/GetBeKnowedDocts?pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(pageSize);
        }

        public static String getFollowUpPlanDetailByPlanIdUrl(int hospId, int planId) {
            return serviceAddress + "/api/Flup/GetFollowUpPlanDetailByPlanId?hospId=" + String.valueOf(hospId) + "&planId=" + String.valueOf(planId);
        }

        /**
         * The suppression covers the log tag below: Android lint flags tags longer than 23
         * characters, and this one has 28. sendPatientPlanMessageUrl uses the same tag.
         */
        @SuppressLint("LongLogTag")
        public static String getPatientSubmitFormUrl(int hospId, int patientPlanDetailId) {
            String url = serviceAddress + "/api/Flup/GetPatientSubmitFormByPntPId?hospId=" + hospId + "&patientPlanDetailId=" + patientPlanDetailId;
            Log.e("getPatientSubmitFormByPntPId", url);
            return url;
        }

        public static String getGiftLogsUrl(int giftId, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Member/GetGiftLogs?giftId=" + giftId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getLectureSalesUrl(int topicId, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Cms/GetLectureSales?topicId=" + topicId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getLectureDiscussesUrl(int topicId, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Cms/GetLectureDiscusses?topicId=" + topicId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getQuestionMessagesUrl(int questionId, int userDoctId, int doctUser) {
            return serviceAddress + "/api/Ask/GetQuestionMessages?questionId=" + questionId + "&userDoctId=" + userDoctId + "&doctUser=" + doctUser;
        }

        public static String getUserCaseSeeRecordsUrl(int memberId, int pageIndex, int pageCount) {
            return serviceAddress + "/api/User/GetUserCaseSeeRecord?memberId=" + String.valueOf(memberId) + "&pageIndex=" + String.valueOf(pageIndex) + "&pageCount=" + String.valueOf(pageCount);
        }

        public static String isMyLinkUrl(int userToId, int type, int memberId) {
            // String.valueOf and direct concatenation render ints the same way, so (5, 1, 9) gives
            // "userToId=5&type=1&memberId=9". The URL is logged before it is returned.
            String url = serviceAddress + "/api/Sys/IsMyLink?userToId=" + String.valueOf(userToId) + "&type=" + String.valueOf(type) + "&memberId=" + memberId;
            Log.e("isMyLink", url);
            return url;
        }

        public static String getDoctRefundAsksUrl(int doctId, int askType, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Doct/GetDoctRefundAsks?doctId=" + doctId + "&askType=" + askType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getDoctFinishAsksUrl(int doctId, int askType, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Doct/GetDoctFinishAsks?doctId=" + doctId + "&askType=" + askType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        /**
         * The refund, finish and general ask lists share the doctId, askType and paging keys. Only
         * this one adds askState, placed between doctId and askType.
         */
        public static String getDoctAsksUrl(int doctId, int askState, int askType, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Doct/GetDoctAsks?doctId=" + doctId + "&askState=" + askState + "&askType=" + askType + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        public static String getPatientFollowupPlanDetailsUrl(int hospId, int patientId, int type, String smsSendState, int visitType) {
            // smsSendState is a raw string, so null appears as "null" and an empty string as
            // "smsSendState=".
            return serviceAddress + "/api/Flup/GetPatientFollowupPlanDetails?hospId=" + hospId + "&patientId=" + patientId + "&type=" + type + "&smsSendState=" + smsSendState + "&visitType=" + visitType;
        }

        public static String getHospDeptsUrl(int hospId, int type, String keyword) {
            String url;
            try {
                String encoded = URLEncoder.encode(keyword, "utf-8");
                // keyword must be non-null. Only keyword is encoded; hospId and type are ints.
                url = serviceAddress + "/api/Hosp/GetHospDepts?hospId=" + String.valueOf(hospId) + "&type=" + type + "&keyword=" + encoded;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = "";
            }
            // On the fallback path url is "", and it is still logged and returned, so the DEPT-URL
            // log shows an empty value in that case.
            Log.e("DEPT-URL", url);
            return url;
        }

        public static String getHospDoctsExcludeMeUrl(int hospId, int deptId, String keyword, int pageIndex, int pageSize) {
            try {
                // On failure the stack trace is printed and the raw keyword is kept, so unlike
                // getHospDeptsUrl this builder never returns an empty string. keyword must be
                // non-null.
                keyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The paging keys come first in this query, ahead of hospId, deptId and keyword.
            return serviceAddress + "/api/Hosp/GetHospDoctsExcludeMe?pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(pageSize) + "&hospId=" + String.valueOf(hospId) + "&deptId=" + String.valueOf(deptId) + "&keyword=" + keyword;
        }

        public static String getNewMessagesUrl(int sender, long timestamp) {
            // This builds the same string as MessageUrls.getNewMessages. timestamp is a long, so
            // values beyond the int range keep all their digits.
            return serviceAddress + "/api/Message/GetNewMessages?sender=" + String.valueOf(sender) + "&timestamp=" + String.valueOf(timestamp);
        }

        public static String getFollowUpByVisitItemCodeUrl(int hospId, String doctCode, String itemCode) {
            // This uses the lowercase "/api/flup" prefix. doctCode and itemCode are inserted raw.
            return serviceAddress + "/api/flup/GetFollowUpByVisitItemCode?hospId=" + String.valueOf(hospId) + "&doctCode=" + doctCode + "&itemCode=" + itemCode;
        }

        public static String agreeRegNumberUrl(int msgId, String cardNo, String schemaCode, int questionId, String sign) {
            // msgId is the first parameter but is appended last. cardNo, schemaCode and sign go in
            // raw.
            return serviceAddress + "/api/Ask/AgreeRegNumber?cardNo=" + cardNo + "&schemaCode=" + schemaCode + "&questionId=" + String.valueOf(questionId) + "&sign=" + sign + "&msgId=" + String.valueOf(msgId);
        }

        public static String getNearHospsUrl(String areaCode, double lat, double lon, String keyword, String netHosp, int pageIndex, int pageSize) {
            // url starts as "", so the catch branch returns an empty string rather than a partial
            // URL.
            String url = "";
            try {
                // lat and lon use Double's text form: 30.25 gives "lat=30.25", while magnitudes
                // below 0.001, such as 0.0001, switch to exponent form "1.0E-4". Only keyword is
                // encoded; areaCode and netHosp are raw.
                url = serviceAddress + "/api/hosp/GetNearHosps?areaCode=" + areaCode + "&lat=" + lat + "&lon=" + lon + "&keyword=" + URLEncoder.encode(keyword, "utf-8") + "&netHosp=" + netHosp + "&pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(pageSize);
                Log.e("TAG", url);
                return url;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return url;
            }
        }

        public static String isMobileRegistedUrl(String mobile, int type) {
            // mobile is inserted raw and type is rendered as digits.
            return serviceAddress + "/api/User/IsMobileRegisted?mobile=" + mobile + "&type=" + String.valueOf(type);
        }

        public static String getApplyReferralsUrl(String refType, int pageIndex, int pageSize) {
            // refType is appended after the paging keys, so a null refType still leaves the paging
            // keys intact and ends the URL with "refType=null".
            return serviceAddress + "/api/cons/GetApplyReferrals?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&refType=" + refType;
        }

        public static String modifyPasswordUrl(String oldPwd, String newPwd) {
            return serviceAddress + "/api/Doct/ModifyPassword?oldPwd=" + oldPwd + "&newPwd=" + newPwd;
        }

        public static String regValicodeUrl(String mobile, String key, String vcode) {
            // This sends the same three keys as findPwdValicodeUrl and changeMobileValicodeUrl;
            // only the path differs. All three values are raw.
            return serviceAddress + "/api/Sms/RegValicode?mobile=" + mobile + "&key=" + key + "&vcode=" + vcode;
        }

        public static String findPasswordUrl(String mobile, String newPwd, String code, String sign) {
            return serviceAddress + "/api/Doct/FindPassword?mobile=" + mobile + "&newPwd=" + newPwd + "&code=" + code + "&sign=" + sign;
        }

        public static String applyMedNoUrl(String name, String idCard, String sex, String tel, String birthday, int hospId) {
            // the name is Chinese text: sent URL-encoded, as getSchedules sends its date
            try {
                name = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only name is encoded. idCard, sex, tel and birthday go in raw, and a failed encode
            // leaves name raw as well.
            return serviceAddress + "/api/cons/ApplyMedNo?name=" + name + "&idCard=" + idCard + "&sex=" + sex + "&tel=" + tel + "&birthday=" + birthday + "&hospId=" + hospId;
        }

        public static String getConsultDictItemsUrl(String typeCode) {
            // This reaches the cons dictionary path with a typeCode key, unlike
            // BaseUrls.getDictItems, which sends its typeCode under the key name "key".
            return serviceAddress + "/api/cons/GetDictItems?typeCode=" + typeCode;
        }

        public static String downloadImageByPathUrl(String path, int thumb) {
            // This builds the same string as MessageUrls.downloadImageByPath. path is not encoded,
            // so it must already be URL-safe.
            return serviceAddress + "/api/Message/DownloadImage1?path=" + path + "&thumb=" + String.valueOf(thumb);
        }

        public static String getEvaluatesUrl(String busType, int pageIndex, int pageSize) {
            return serviceAddress + "/api/doct/GetEvaluates?busType=" + busType + "&pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(pageSize);
        }

        public static String findPwdValicodeUrl(String mobile, String key, String vcode) {
            return serviceAddress + "/api/Sms/FindPwdValicode?mobile=" + mobile + "&key=" + key + "&vcode=" + vcode;
        }

        public static String modifyMobileUrl(String password, String mobile, String code, String sign) {
            return serviceAddress + "/api/Doct/ModifyMobile?password=" + password + "&mobile=" + mobile + "&code=" + code + "&sign=" + sign;
        }

        public static String getConsultHospsUrl(String refType) {
            return serviceAddress + "/api/cons/GetHosps?refType=" + refType;
        }

        public static String changeMobileValicodeUrl(String mobile, String key, String vcode) {
            return serviceAddress + "/api/Sms/ChangeMobileValicode?mobile=" + mobile + "&key=" + key + "&vcode=" + vcode;
        }

        public static String askContractUrl(String uid) {
            // This path lies under /cmsview rather than /api, and uid is inserted raw.
            return serviceAddress + "/cmsview/AskContract?uid=" + uid;
        }

        public static String validatePasswordUrl(String password) {
            return serviceAddress + "/api/Doct/ValidatePassword?password=" + password;
        }

    /**
     * Every builder here uses serviceAddress except querySign, which is built on baseUrl.
     */
    public static class ConsultUrls
    {
        /**
         * 获取服务端地址.
         */
        public static String getBaseUrl() {
            // Despite its name, this does not return baseUrl. It builds the GetUrls endpoint on
            // serviceAddress, the same string as BaseUrls.getUrls.
            return serviceAddress + "/api/Base/GetUrls";
        }

        /**
         * 查询签约状态
         */
        public static String querySign(int hospId, int medRegMemId) {
            // This is built on baseUrl, which already ends in "/", hence "api/..." with no leading
            // slash. It follows the class-load core choice until setServiceAddress replaces
            // baseUrl. The first argument is sent under doctId and the second under memberId.
            return baseUrl + "api/Health/Sign?doctId=" + String.valueOf(hospId) + "&memberId=" + String.valueOf(medRegMemId);
        }

        /**
         * 获取排班科室
         */
        public static String getHospRegDepts(int hospId) {
            return serviceAddress + "/api/cons/GetScheduleDepts?hospId=" + String.valueOf(hospId);
        }

        /**
         * 获取医院挂号设置
         */
        public static String getHospServiceEx(int hospId) {
            return serviceAddress + "/api/Hosp/GetHospServiceEx?hospId=" + String.valueOf(hospId);
        }

        /**
         * 获取所有周末排班时间
         */
        public static String getWeekendSchedule(int hospId) {
            return serviceAddress + "/api/Hosp/GetWeekendSchedule?hospId=" + String.valueOf(hospId);
        }

        /**
         * 获取排班日期
         */
        public static String getScheduleDays(int hospId) {
            return serviceAddress + "/api/cons/GetScheduleDays?hospId=" + hospId;
        }

        /**
         * 查询就诊人住院记录
         */
        public static String getInPatientList(int hospId, int memberId) {
            return serviceAddress + "/api/hosp/GetInPatientList?hospId=" + String.valueOf(hospId) + "&memberId=" + String.valueOf(memberId);
        }

        /**
         * 查询就诊人Lis
         */
        public static String queryLis(int hospId, String caseNo, String startTime, String endTime, String clinicno) {
            // queryLisCase calls this same QueryLis path and appends patType. caseNo is sent under
            // cardNo, and the date strings and clinicno are raw.
            return serviceAddress + "/api/Hosp/QueryLis?hospId=" + String.valueOf(hospId) + "&cardNo=" + caseNo + "&startDate=" + startTime + "&endDate=" + endTime + "&clinicNo=" + clinicno;
        }

        /**
         * 查询就诊人病案首页LIS
         */
        public static String queryLisCase(int hospId, String caseNo, String startTime, String endTime, String clinicno, int patientType) {
            return serviceAddress + "/api/Hosp/QueryLis?hospId=" + String.valueOf(hospId) + "&cardNo=" + caseNo + "&startDate=" + startTime + "&endDate=" + endTime + "&clinicNo=" + clinicno + "&patType=" + String.valueOf(patientType);
        }

        /**
         * 查询就诊人Pacs
         */
        public static String queryPacs(int hospId, String caseNo, String startTime, String endTime, String clinicno) {
            // This mirrors queryLis for the QueryPacs path, and queryPacsCase adds patType in the
            // same way. caseNo again goes out as cardNo.
            return serviceAddress + "/api/Hosp/QueryPacs?hospId=" + String.valueOf(hospId) + "&cardNo=" + caseNo + "&startDate=" + startTime + "&endDate=" + endTime + "&clinicNo=" + clinicno;
        }

        /**
         * 查询就诊人病案首页Pacs
         */
        public static String queryPacsCase(int hospId, String caseNo, String startTime, String endTime, String clinicno, int patientType) {
            return serviceAddress + "/api/Hosp/QueryPacs?hospId=" + String.valueOf(hospId) + "&cardNo=" + caseNo + "&startDate=" + startTime + "&endDate=" + endTime + "&clinicNo=" + clinicno + "&patType=" + String.valueOf(patientType);
        }

        /**
         * 获取联合门诊排班地点
         */
        public static String getUnionSchedulePoints(int hospId, String pointId) {
            // pointId is a string inserted raw after hospId.
            return serviceAddress + "/api/cons/GetSchedulePoints?hospId=" + hospId + "&pointId=" + pointId;
        }

        /**
         * 获取系统时间
         */
        public static String getScheduleTime(int hospId) {
            // This reaches the GetSystemTime endpoint for the given hospital, rendering hospId as
            // digits.
            return serviceAddress + "/api/cons/GetSystemTime?hospId=" + String.valueOf(hospId);
        }

        /**
         * 查询排班
         */
        public static String getSchedules(int hospId, String deptCode, String date) {
            try {
                // Only date is encoded: a space becomes "+" and ":" becomes "%3A". deptCode is
                // raw. An encoding failure returns "" instead of a URL.
                return serviceAddress + "/api/cons/GetSchedules?hospId=" + String.valueOf(hospId) + "&deptCode=" + deptCode + "&date=" + URLEncoder.encode(date, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }

        //咨询记录接口地址
        public static String GetAllMessages(int chatUserId,int pageIndex,int pageSize){
            String getMsgUrl=serviceAddress + "/api/message/GetAllMessages?chatUserId="+chatUserId+"&pageIndex="+pageIndex+"&pageSize="+pageSize;
            // The logged string is a separate copy of the returned one, so edits to the query must
            // be made in both places.
            Log.e("TAG",  serviceAddress + "/api/message/GetAllMessages?chatUserId="+chatUserId+"&pageIndex="+pageIndex+"&pageSize="+pageSize);

            return getMsgUrl;
        }

        //系统消息接口地址
        public static String GetAllSystemMessages(int pageIndex,int pageSize){
            return serviceAddress + "/api/message/GetAllSystemMessages?pageIndex="+pageIndex+"&pageSize="+pageSize;
        }

        /**
         * 实名认证
         */
        public static String centifyMemberCard() {
            return serviceAddress + "/api/doct/IdCardCertificate";
        }
    }

    /**
     * Each of the nine builders here returns the same string as a member declared directly on
     * ApiUrls (for example, downloadAudio matches downLoadAudio and uploadVoice matches
     * uploadAudioUrl), so a path change must be made in both places.
     */
    public static final class MessageUrls {
        /**
         * 获取最新消息
         */
        public static String getNewMessages(int sender, long timestamp) {
            return serviceAddress + "/api/Message/GetNewMessages?sender=" + String.valueOf(sender) + "&timestamp=" + String.valueOf(timestamp);
        }

        /**
         * 获取所有最新消息发送者
         */
        public static String getNewMsgSenders(int type) {
            return serviceAddress + "/api/Message/GetNewMsgSenders?senderType=" + String.valueOf(type);
        }

        /**
         * 获取系统消息最新条数
         */
        public static String getNewSystemMessageCount() {
            return serviceAddress + "/api/Message/GetNewSystemMessageCount";
        }

        /**
         * 下载图片
         */
        public static String downloadImageByMsgId(int msgId, int thumb) {
            return serviceAddress + "/api/Message/DownloadImage?messageId=" + String.valueOf(msgId) + "&thumb=" + String.valueOf(thumb);
        }

        /**
         * 下载图片
         */
        public static String downloadImageByPath(String path, int thumb) {
            return serviceAddress + "/api/Message/DownloadImage1?path=" + path + "&thumb=" + String.valueOf(thumb);
        }

        /**
         * 下载音频
         */
        public static String downloadAudioByPath(String path) {
            return serviceAddress + "/api/Message/DownloadAudio1?path=" + path;
        }

        /**
         * 下载音频
         */
        public static String downloadAudio(int msgId) {
            return serviceAddress + "/api/Message/DownloadAudio?messageId=" + String.valueOf(msgId);
        }

        /**
         * 上传图片
         */
        public static String uploadImage(int sender) {
            return serviceAddress + "/api/Message/UploadImage?key=" + String.valueOf(sender);
        }

        /**
         * 上传音频
         */
        public static String uploadVoice(int sender) {
            return serviceAddress + "/api/Message/UploadAudio?key=" + String.valueOf(sender);
        }
    }

    public static final class DiagnoseUrls {
        // 同意会诊
        public static String agreeCliRequest(int reqId) {
            return serviceAddress + "/api/Diagnose/AgreeCliRequest?reqId=" + reqId;
        }
        // 申请会诊
        public static String applyCliRequest() {
            return serviceAddress + "/api/Diagnose/ApplyCliRequest";
        }
        // 获取会诊请求申请
        public static String getCliRequest(int type, int state, int pageIndex, int pageSize) {
            // getCliRequest and getMyCliRequest send identical query keys in the same order and
            // differ only in path. type is concatenated directly and the rest through
            // String.valueOf, which renders them identically.
            return serviceAddress + "/api/Diagnose/GetCliRequest?type="
                    + type + "&state=" + String.valueOf(state) + "&pageIndex=" + String.valueOf(pageIndex)
                    + "&pageSize=" + String.valueOf(pageSize);
        }

        // 获取我的会诊请求
        public static String getMyCliRequest(int type, int state, int pageIndex, int pageSize) {
            return serviceAddress + "/api/Diagnose/GetMyCliRequest?type="
                    + type + "&state=" + String.valueOf(state) + "&pageIndex=" + String.valueOf(pageIndex)
                    + "&pageSize=" + String.valueOf(pageSize);
        }
    }


    public static final class CmsUrls {
        /**
         * 专家申请接口
         */
        public static String requestLecture() {
            return serviceAddress + "/api/Cms/RequestLecture";
        }

        /**
         * 获取专家信息接口
         */
        public static String getMyLectures() {
            return serviceAddress + "/api/Cms/GetMyLectures";
        }

        /**
         * 修改专家信息接口
         */
        public static String modifyLecture() {
            return serviceAddress + "/api/Cms/ModifyLecture";
        }

        /**
         * 获取医院分类
         */
        public static String getCategories(String hosId) {
            // hosId is a String here and is inserted raw. The logged and returned strings are
            // separate expressions.
            Log.e("TAG",serviceAddress + "/api/Cms/GetCategories?hospId=" + hosId);
            return serviceAddress + "/api/Cms/GetCategories?hospId=" + hosId;
        }

        /**
         * 查询是否已有专家信息
         */
        public static String hasLecture() {
            return serviceAddress + "/api/Cms/HasLecture";
        }

        /**
         * 获取所有课程课程
         */
        public static String getAllLectureClasses() {
            return serviceAddress + "/api/Cms/GetAllLectureClasses";
        }

        /**
         * 获取广告地址
         */
        public static String getAds(String siteCode, int count) {
            return serviceAddress + "/api/Cms/GetAds?siteCode=" + siteCode + "&count=" + String.valueOf(count);
        }

        //得到置顶新闻的接口地址
        public static String getTopArticles(int pageIndex,int pageCount){
            // The path and query are separate literals joined by concatenation, giving
            // "GetTopArticles?pageIndex=..&pageCount=..". The log repeats the expression, so both
            // copies must be edited together.
            Log.e("TAG",serviceAddress + "/api/Cms/GetTopArticles"+"?pageIndex="+pageIndex+"&pageCount="+pageCount);
            return serviceAddress + "/api/Cms/GetTopArticles"+"?pageIndex="+pageIndex+"&pageCount="+pageCount;
        }
        //获取详情内容的分享链接
        public static String getCmsDetailUrl(int cmsId){
            // The id is appended as a path segment, not a query key, and the path lies under
            // /cmsview rather than /api, so 15 gives ".../cmsview/newsdetailnew/15".
            return serviceAddress + "/cmsview/newsdetailnew/"+cmsId;
        }

        //获取新闻的列表信息
        public static String getHosArticles(int hosId,String categoryId,int pageIndex,int pageCount){
            // categoryId is a string inserted raw. As with getTopArticles, the logged copy must be
            // kept in step with the returned one.
            Log.e("TAG",serviceAddress + "/api/Cms/GetArticles"+"?hospId="+hosId+"&categoryId="+categoryId+"&pageIndex="+pageIndex+"&pageCount="+pageCount);
            return serviceAddress + "/api/Cms/GetArticles"+"?hospId="+hosId+"&categoryId="+categoryId+"&pageIndex="+pageIndex+"&pageCount="+pageCount;
        }

        //获取话题审核原因
        public static String getTopicAuditReason(int topicId){
            return serviceAddress + "/api/Cms/GetTopicAuditReason?topicId="+topicId;
        }
        //获取专家审核原因
        public static String getLectureAuditReason(int lectureId) {
            return serviceAddress + "/api/Cms/GetLectureAuditReason?lectureId="+lectureId;
        }
        //获取专家的话题列表
        public static String getDoctLectureTopics(int lectureId,int state,int pageIndex,int pageSize){
            return serviceAddress + "/api/Cms/GetDoctLectureTopics?lectureId="+lectureId+"&state="+state+"&pageIndex="+pageIndex+"&pageSize="+pageSize;
        }
        public static String uploadTopicFile(){
            return serviceAddress + "/api/Cms/UploadTopicFile";
        }
        public static String deleteLectureTopic(int topicId){
            return serviceAddress + "/api/Cms/DeleteLectureTopic?topicId="+topicId;
        }
        //保存话题
        public static String saveLectureTopic(){
            return serviceAddress + "/api/Cms/SaveLectureTopic";
        }

        //设置直播的状态
        public static String setLectureTopicState(int topicId,int state){
            return serviceAddress + "/api/Cms/SetLectureTopicState?topicId="+topicId+"&state="+state;
        }
    }

    public static final class DoctorUrls {

        public static String getHomeStatInfo() {
            return serviceAddress + "/api/Doct/GetHomeStatInfo";
        }

        public static String getEarnings() {
            return serviceAddress + "/api/Doct/GetEarnings";
        }

        public static String getRecommendCode() {
            return serviceAddress + "/api/Doct/GetRecommendCode";
        }

        public static String getHotSubjects(int hospId, int pageIndex
                , int pageCount) {
            return serviceAddress + "/api/Doct/GetHotSubjects?hospId=" + hospId
                    + "&pageIndex=" + pageIndex + "&pageCount=" + pageCount;
        }

        public static String register() {
            return serviceAddress + "/api/Doct/Register";
        }

        public static String isAgreedAskContract() {
            return serviceAddress + "/api/Doct/IsAgreedAskContract";
        }

        public static String agreeAskContract() {
            return serviceAddress + "/api/Doct/AgreeAskContract";
        }

        /**
         * 设置在线时间段
         */
        public static String setOnlineTimes(String startTime,String endTime) {
            // startTime and endTime are inserted raw. ":" is legal in a query, but characters such
            // as & or a space must be avoided by the caller.
            return serviceAddress + "/api/Doct/SetOnlineTimes?startTime="+startTime+"&endTime="+endTime;
        }

        /**
         * 注册医生
         */
        public static String registerDoct() {
            return serviceAddress + "/api/Doct/RegisterDoct";
        }

    }

    /**
     * 基础API
     */
    public static final class BaseUrls {
        // 检查软件更新.
        public static String checkUpdate(int softType, int curVersion) {
            // softType goes out as type and curVersion as version, both as decimal digits, so (2,
            // 105) gives "type=2&version=105".
            return serviceAddress + "/api/Base/CheckUpdate?type=" + String.valueOf(softType) + "&version=" + String.valueOf(curVersion);
        }

        // 获取最新配置地址
        public static String getUrls() {
            return serviceAddress + "/api/Base/GetUrls";
        }

        // 获取字典数据
        public static String getDictItems(String typeCode) {
            // typeCode is sent under the key name "key", unlike getConsultDictItemsUrl, which uses
            // typeCode.
            return serviceAddress + "/api/Base/GetDictItems?key=" + typeCode;
        }

        public static String feedback() {
            return serviceAddress + "/api/base/Feedback";
        }

        public static String getIcds(String query, int pageIndex, int pageSize) {
            try {
                // The catch is empty, so a failure leaves query raw without any trace. query must
                // be non-null. An empty query still yields "keyword=" followed by the paging keys.
                query = URLEncoder.encode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return serviceAddress + "/api/Base/GetIcds?keyword=" + query + "&pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(pageSize);
        }
    }

    /**
     * Two builders here, getSignDoctLists and getPatientBaseAndDiseaseInfo, are built on baseUrl
     * and follow its core-record choice. The rest use serviceAddress, with the path prefix cased
     * "/api/flup" or "/api/Flup" as written.
     */
    public static final class FlupUrls {
        /**
         * 获取待办任务数
         */
        public static String getFlupPendingTaskCount() {
            return serviceAddress + "/api/flup/GetFlupPendingTaskCount";
        }

        /**
         * 根据科室获取知识库随访列表
         */
        public static String getKbVisitFlupListByDeptId(int deptId) {
            return serviceAddress + "/api/flup/GetKbVisitFlupListByDeptId?deptId=" + deptId;
        }

        /**
         * 获取随访项目
         */
        public static String getVisitItems() {
            return serviceAddress + "/api/flup/GetVisitItems";
        }

        /**
         * 随访名称查询
         */
        public static String getVisitFlupPlanListByTitle(String title) {
            try {
                // The catch takes any Exception, so a null title does not propagate: the
                // NullPointerException from encode is printed, and the URL ends in "keyword=null".
                title = URLEncoder.encode(title, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serviceAddress + "/api/Flup/GetVisitFlupPlanListByTitle?keyword=" + title;
        }

        /**
         * 获取随访方案详情
         */
        public static String getVisitFlupPlanDetailByPlanId(int planId) {
            return serviceAddress + "/api/flup/GetVisitFlupPlanDetailByPlanId?planId=" + planId;
        }

        /**
         * 获取随访方案树
         */
        public static String getVisitFlupPlansTree() {
            return serviceAddress + "/api/flup/GetVisitFlupPlansTree";
        }

        /**
         * 获取知识库随访科室列表
         */
        public static String getVisitFlupKbDeptList() {
            return serviceAddress + "/api/flup/GetVisitFlupKbDeptList";
        }

        /**
         * 获取知识库由科室Id得到的列表
         */
        public static String getSubjectListByDeptId(int deptId) {
            return serviceAddress + "/api/Flup/GetSubjectListByDeptId?deptId=" + deptId;
        }

        /**
         * 按标题查询题目
         */
        public static String getSubjectListByTitle(String title) {
            try {
                // As in getVisitFlupPlanListByTitle, the broad catch turns a null title into a
                // printed stack trace and "keyword=null" instead of an exception.
                title = URLEncoder.encode(title, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serviceAddress + "/api/Flup/GetSubjectListByTitle?keyword=" + title;
        }

        /**
         * 获取知识库科室目录
         */
        public static String getSubjectKbDeptList() {
            return serviceAddress + "/api/Flup/GetSubjectKbDeptList";
        }

        /**
         * 获取题目编辑页面
         */
        public static String getSubjectEditHtml() {
            return serviceAddress + "/api/Flup/GetSubjectEditHtml";
        }

        /**
         * 获取题目模块树
         */
        public static String getSubjectModuleTree() {
            return serviceAddress + "/api/Flup/GetSubjectModuleTree";
        }

        /**
         * 获取医生的签约列表
         */
        public static String getSignDoctLists(int doctId) {
            // This is built on baseUrl, so "api/" carries no leading slash and the host is the one
            // chosen at class load or set by setServiceAddress.
            return baseUrl + "api/Health/GetDoctSigneds?doctId=" + doctId;
        }

        /**
         * 查询患者信息
         */
        public static String getPatientBaseInfoById(int medId) {
            return serviceAddress + "/api/flup/GetPatientBaseInfoById?medId=" + medId;
        }

        /**
         * 查询患者病历
         */
        public static String getPatientMedRecordsById(int medId) {
            return serviceAddress + "/api/flup/GetPatientMedRecordsById?medId=" + medId;
        }

        /**
         * 查询住院患者信息
         */
        public static String getInPatientInfoForEditById(int infoId) {
            return serviceAddress + "/api/flup/GetInPatientInfoForEditById?infoId=" + infoId;
        }

        /**
         * 保存住院患者基础信息
         */
        public static String saveInpatientBaseInfo() {
            return serviceAddress + "/api/flup/SaveInpatientBaseInfo";
        }

        /**
         * 查询患者健康信息
         */
        public static String getPatientBaseAndDiseaseInfo(int memId) {
            // This is built on baseUrl like getSignDoctLists. The logged copy is a separate
            // expression that must change together with the returned one.
            Log.e("TAG", baseUrl + "api/Health/GetHealthMem?memId=" + memId);
            return baseUrl + "api/Health/GetHealthMem?memId=" + memId;
        }

        /**
         * 查询住院患者未完成计划和已完成的计划列表
         */
        public static String getInPatientFlupPlanList(int infoId) {
            return serviceAddress + "/api/flup/getInPatientFlupPlanList?infoId=" + infoId;
        }

        /**
         * 获取模版分类树
         */
        public static String getCmsModuleCategoryTree() {
            return serviceAddress + "/api/Flup/GetCmsModuleCategoryTree";
        }

        /**
         * 根据分类获取模版列表
         */
        public static String getCmsListByCategoryId(int categoryId) {
            return serviceAddress + "/api/Flup/GetCmsListByCategoryId?categoryId=" + categoryId;
        }

        /**
         * 删除模版分类
         */
        public static String deleteCmsCategory(int categoryId) {
            return serviceAddress + "/api/Flup/DeleteCmsCategory?categoryId=" + categoryId;
        }

        /**
         * 设置题目启用状态
         */
        public static String setSubjectUseStatus(int subId, boolean isEnable) {
            // isEnable concatenates as "true" or "false", so (8, true) gives
            // "subId=8&isEnable=true".
            return serviceAddress + "/api/Flup/SetSubjectUseStatus?subId=" + subId + "&isEnable=" + isEnable;
        }

        /**
         * 保存模版分类
         */
        public static String insertOrUpdateCmsCategory() {
            return serviceAddress + "/api/Flup/InsertOrUpdateCmsCategory";
        }

        /**
         * 获取模版分类列表
         */
        public static String getCmsCategoryList() {
            return serviceAddress + "/api/Flup/GetCmsCategoryList";
        }

        /**
         * 获取模版分类树
         */
        public static String getCmsCategoryTree() {
            return serviceAddress + "/api/Flup/GetCmsCategoryTree";
        }

        /**
         * 删除模版内容
         */
        public static String deleteCmsContentInfo(int cmsId) {
            return serviceAddress + "/api/Flup/DeleteCmsContentInfo?cmsId=" + cmsId;
        }

        /**
         * 获取出院患者
         */
        public static String getLeaveHospInpatients() {
            return serviceAddress + "/api/flup/GetLeaveHospInpatients";
        }

        /**
         * 按标题查询模版
         */
        public static String getCmsListByTitle(String query) {
            try {
                // The same broad catch applies here: a null query is printed and sent as
                // "keyword=null".
                query = URLEncoder.encode(query, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serviceAddress + "/api/Flup/GetCmsListByTitle?keyword=" + query;
        }

        /**
         * 按日期获取随访统计数据
         */
        public static String GetFlupStatisticsDataByDate(String beginDate, String endDate) {
            // beginDate and endDate go out under the beginTime and endTime keys, both raw.
            return serviceAddress + "/api/flup/GetFlupStatisticsDataByDate?beginTime=" + beginDate + "&endTime=" + endDate;
        }

        /**
         * 复制模版
         */
        public static String getCopiedNewCmsId(int cmsId, int categoryId) {
            return serviceAddress + "/api/Flup/GetCopiedNewCmsId?cmsId=" + cmsId + "&categoryId=" + categoryId;
        }

        /**
         * 复制题目
         */
        public static String getCopiedNewSubjectId(int subId) {
            return serviceAddress + "/api/Flup/GetCopiedNewSubjectId?subId=" + subId;
        }

    }

}
