/*
 * Holds process-wide state for the doctor app: the logged-in doctor, the session text, shared
 * network and image-loader instances, navigation targets for returning after login, cached entity
 * lists, and the server endpoint strings. Every endpoint is built once, when the class is first
 * initialized, by joining domain with a fixed path. The base therefore comes from the awjk.domain
 * system property if it is set at that moment, and from the built-in default otherwise. The URL
 * fields are separate finished strings, so assigning domain later changes none of them; a
 * different base must be in place before any member of this class is first used. All fields are
 * public, static and non-final, so any code may reassign them and every screen sees the change.
 */
package com.alralix.awjkdoctor.tools;

import android.content.Intent;

import com.alralix.awjkdoctor.entity.BaseMenu;
import com.alralix.awjkdoctor.entity.Doctor;
import com.alralix.awjkdoctor.entity.Hospital;
import com.alralix.awjkdoctor.entity.Ill;
import com.alralix.awjkdoctor.entity.MyUpload;
import com.alralix.awjkdoctor.entity.Patient;
import com.alralix.awjkdoctor.entity.Question;
import com.alralix.awjkdoctor.entity.Video;
import com.alralix.awjkdoctor.service.AsyncImageLoader;
import com.alralix.awjkdoctor.service.NetService;

import java.util.ArrayList;

/**
 * The class has only static members and the implicit constructor, so no instance is needed. Static
 * initializers run from top to bottom, and Java rejects a simple-name forward reference in one, so
 * any new URL field that reads domain must be declared below it.
 */
public class MyGlobal {
    /**
     * Starts as null and nothing in this class assigns it, so readers must check for null before
     * login has stored a doctor.
     */
    public static Doctor doctor = null;
    public static String key = "YOUR_KEY_HERE";

    //服务器域名
    public static String domain = System.getProperty("awjk.domain", "https://clinic-portal.example/");

    //session
    public static String session = "";

    /**
     * Created once during class initialization and shared by every caller; replacing this
     * reference affects later readers, while code that already holds the old loader keeps using
     * it.
     */
    public static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    /**
     * One shared network service for the whole process, created together with the other static
     * fields before any endpoint string is read.
     */
    public static NetService netService = new NetService();

    //检查版本
    public static String checkSoftUrl = domain + "web/index/Interface/CheckVersion";

    //绑定客户端ID
    public static String bindClientIDUrl = domain + "web/index/SetMessage/SaveCID";

    //档案URL
    public static String changePaitentRURL = domain + "web/index/";

    //其他界面跳转到登录界面时，
    public static Intent intentLoginSuccess = new Intent();

    //登录界面当作界面处于栈底,不能回退,所以需要一个全局变量,用来存储登陆成功要跳转的界面
    public static Class backActivity = null;

    //打开一个界面，并finish()当前界面，会与栈底的登录界面混淆，因此，要保存之前的界面，以免finish()到登录界面
    public static Class backButtonActivity = null;

    //WebViewActivity需要传递参数的全程变量
    public static String webUrl = "";

    //分享图片路径
    public static String sharePic = domain + "web/Public/home/images/D80.png";
    //分享url路径
    public static String shareURL = domain + "web/index/Dowload/DowloadIndex/type/2";

    /**
     * These lists start empty and this class never resets them, so a screen that fills one sees
     * whatever another screen left unless it clears the list first. ArrayList is not synchronized,
     * so when a network callback thread writes while the UI thread reads, the caller must
     * coordinate that access.
     */
    public static ArrayList<Question> arrayQuestion = new ArrayList<Question>();
    /**
     * Holds the same Question type as arrayQuestion but is a separate list, so detail data and
     * list data can be filled and cleared without touching each other.
     */
    public static ArrayList<Question> arrayQuestionParticular = new ArrayList<Question>();
    public static ArrayList<Patient> arrayPatient = new ArrayList<>();
    public static ArrayList<Video> arrayVideo = new ArrayList<>();
    /**
     * Another separate list of Question, kept apart from arrayQuestion so that questions loaded
     * for a video do not mix with the general question list.
     */
    public static ArrayList<Question> arrayVideoQuestion = new ArrayList<>();
    public static ArrayList<MyUpload> arrayUploadFile = new ArrayList<>();
    public static ArrayList<BaseMenu> arrayBaseMenu = new ArrayList<>();
    public static ArrayList<Hospital> arrayHospital = new ArrayList<>();
    /**
     * Kept apart from the single doctor field above, so filling or clearing this list never
     * changes which doctor is logged in.
     */
    public static ArrayList<Doctor> arrayDoctor = new ArrayList<>();
    public static ArrayList<Ill> arrayIll = new ArrayList<>();

    /*****************base url（接口与pc端公共URL区别）******************/
    //取图片路径
    public static String getPicUrl = domain + "web/index.php/Public/ReadImage/Name/";
    /**
     * Like getPicUrl, this ends in "/Name/", so a caller appends the file name as the last path
     * segment. This one goes through web/index/ to the ReadEncryptionImage action, while getPicUrl
     * goes through web/index.php/ to ReadImage. For example, the name a.jpg yields domain +
     * "web/index/Public/ReadEncryptionImage/Name/a.jpg".
     */
    public static String getMyPicUrl = domain + "web/index/Public/ReadEncryptionImage/Name/";
    
    //消化道图文URL
    public static String xhdtUrl = domain + "web/index/Tips/webTipsContent/infoTipsId/";

    //取录音文件路径
    public static String soundUrl = domain + "web/index/Public/ReadEncryptionVoice/Name/";

    //问题跟踪界面URL
    public static String recordQuestionUrl = domain + "web/index.php/Archives/DoctorAppArchTask/QaFlagType/1/SId/";

    /*****************接口基本URL******************/
    //视频会议患者信息URL
    public static String videoPatientBaseUrl = domain + "web/index/Archives/DoctorAppFrontVideoArch/VideoAccount/";

    //视频会议患者"诊疗记录"URL
    public static String videoPatientRecordUrl = domain + "web/index.php/Archives/DoctorAppVideoArchMenu/VideoAccount/";

    //我的患者患者信息URL [PatientID]
    public static String myPatientBaseUrl = domain + "web/index.php/Doctor/DoctorAppMyPatientInfo/UserId/";

    //我的患者”诊疗记录”URL [PatientID]
    public static String myPatientRecordUrl = domain + "web/index.php/Archives/DoctorAppUserArchList/UserId/";

    //web端，我的患者“患者信息”  userID
    public static String myPatientMsgUrl = domain + "web/index.php/User/webDoctorUserInfo/userId/";

    //我的预约URL
    public static String myBespokeUrl = domain + "web/index/VideoOutcallSet/index/SId/";

    //关于健康云医URL
    public static String companyUrl = domain + "web/index/About/";
    //服务协议URL
    public static String serverUrl = domain + "web/index/About/DoctorTermsService";
    //帮助URL
    public static String helpUrl = domain + "web/index/About/HelpDoctor";
    //联系我们URL
    public static String callUsUrl = domain + "web/index/About/Contact";
    //健康云医声明URL
    public static String declareUrl = domain + "web/index/About/DoctorDeclaration";

    //提交建议URL
    public static String subIdeaUrl = domain + "web/index.php/InfoPropose/UpdatePropose/";

    //关注url
    public static String attentionUrl = domain + "web/index/Interface/FavoritesDoctor";
    //取消关注url
    public static String attentionUnUrl = domain + "web/index/Interface/UnFavoritesDoctor";

    //高血压健康管理中“查看-体检资料"url
    public static String lookHightDataUrl = domain+"web/index/PhysicalExamination/DCIndex/userId/";

    //登录URL
    public static String loginUrl = domain + "web/index/Interface/AppLoginDoctor";

    //医生档案  SId
    public static String getDoctorParticular = domain + "web/index/Interface/DoctorAppDcInfo";
    /**
     * Unlike getDoctorParticular just above, this ends with "/DoctorID/", so the caller appends
     * the doctor id as the final segment: id 15 gives domain +
     * "web/index/Interface/DoctorInfo/DoctorID/15".
     */
    public static String getOneDoctorParticular = domain + "web/index/Interface/DoctorInfo/DoctorID/";

    //获取问题列表 SId
    public static String getQuestion = domain + "web/index/Interface/DoctorAppQaList";
    /**
     * Ends with a slash, unlike getQuestion, so callers can append path segments directly.
     * Appending the same text to getQuestion would fuse it onto "DoctorAppQaList" and produce a
     * different path.
     */
    public static String getQuestion2 = domain + "web/index/Interface/QaList/";
    //问题广场的问题列表 SId
    public static String getQuestionSquare = domain + "web/index/Interface/DoctorAPPQuickList";
    //问题详情
    public static String getQuestionParticular = domain + "web/index/Interface/QaContent/QaID/";

    //提交问题回复
    public static String subQuestion = domain + "web/index/Interface/DoctorAppQaUpdate/";

    //取未分组数据，我的患者个人信息列表 SId
    public static String getPatient = domain + "web/index/Interface/DoctorAppMyPatient"; //“我的患者-患者列表”

    //我的患者分组信息列表
    public static String getMyPatient = domain + "web/index/Interface/getPatientGroup";
    //根据分组id，取患者分组成员列表
    public static String getPatientGroups = domain + "web/index/Interface/checkPatientsInGroup";
    //取当前医生下的全部分组列表的分组信息
    public static String getGroups = domain + "web/index/Interface/getPatientsGroupList";
    //空组添加成员：获取对应的可用于添加的可选成员列表
    public static String getPatientCanAdd = domain + "web/index/Interface/addPatientFromGroup";
    //删除分组
    public static String delGroup = domain + "web/index/Interface/delPatientsGroup";
    //修改分组名称
    public static String changeGroupName = domain + "web/index/Interface/changePatientsGroup";
    //分组排序
    public static String groupSort = domain + "web/index.php/Interface/priorityPatientsGroup";
    //全部移出分组，获取可删除的分组成员信息列表
    public static String getPatientCanDel = domain + "web/index/Interface/delPatientFromGroup";
    //添加患者分组（先创建分组）
    public static String addPatientGroup = domain + "web/index/Interface/addPatientGroup";
    //给分组批量添加成员
    public static String addPatientToGroup = domain + "web/index/Interface/addPatientToGroup";

    //非分组模块逻辑，单个新增成员到分组（后台可创建分组）
    public static String addPatientToGroups = domain + "web/index/Interface/onePatientCtrl";
    //从某个分组中批量移一批成员到另一个分组
    public static String delPatientByGroup = domain + "web/index/Interface/delPatientToGroup";

    //修改密码url
    public static String changePasswordUrl = domain + "web/index/Interface/DoctorAppChangePass";

    //注册
    public static String registerUrl = domain + "web/index/Interface/DoctorAppRegister";

    //获取待处理工作
    public static String getWaitJobUrl = domain + "web/index/Interface/getTaskD";

    //获取回访视频列表 SId
    public static String getVideoListUrl = domain + "web/index/Interface/DoctorAppLogVideo";
    //获取视频问题列表  VideoId
    public static String getVideoQuestionUrl = domain + "web/index/Interface/DoctorAppLogVideoInfo/";
    //回答视频回访量表问题  VQId,QaContent
    public static String videoQuestionRetUrl = domain + "web/index/Interface/DoctorAppQdUpdateVideo";

    //回答健康档案量表问题   SId,DcArchId,QaContent
    public static String recordRetUrl = domain + "web/index/Interface/DoctorAppQdUpdateArch";

    //退出登录
    public static String logoutUrl = domain + "web/index/Interface/AppLogout";

    //修改头像
    public static String changePhotoUrl = domain + "web/index/Interface/UpDoctorPhoto";

    //获取和大夫交流的消息记录 UserId,SId
    public static String getMsgRecordUrl = domain + "web/index/Interface/DoctorLinkUserMsgContent";

    //获取与医生交流的消息记录
    public static String getMsgRecordForDoctorUrl = domain + "web/index/Interface/DoctorToDoctorMsgContent";

    //发送消息给指定用户 UserId,SId,QaContent(回复内容)
    public static String sendMsgUrl = domain + "web/index/Interface/DoctorLinkUserMsgDoctor";

    //发送消息给其它医生 MsgInfoId(某医生原来的消息id),SId(当前登录的医生ID),QaContent
    public static String sendMsgForDoctorUrl = domain + "web/index/Interface/DoctorToDoctorQaUpdate";

    //获取和大夫交流的已处理消息列表，该列表必需进行分页显示 SId
    public static String getMsgListUrl = domain + "web/index/Interface/DoctorAppLinkUserList";

    //获取需要我处理的问题列表 SId
    public static String getWaitDoctorMsgUrl = domain + "web/index/Interface/MyDtoDQaList";

    //获取档案录制数据  SId QdDataID
    public static String getRecordData = domain + "web/index/Interface/AppQdContentD/QdDataID/";

    //未建档信息编辑保存  SId UserID 等等
    public static String healthRecordUpdate = domain + "web/index/Archives/UnArchiveChange";

    //获取验证码 UserName(手机号码)
    public static String getCheckCode = domain + "web/index/Interface/FindPassword";

    //通过用户名（手机号）修改密码 UserName,Password,CodeNum(验证码)
    public static String changePasswordByUsername = domain + "web/index/Interface/ChangePassword";

    //论坛板块的子版块
    public static String getSubForum = domain + "web/index/Interface/GetBBSCategory";
    //板块内的帖子列表
    public static String getForumList = domain + "web/index/Interface/BBSQaList";
    //发布或对帖子内容的评论或回复 SId,ParentId(是否为原帖),BBSId(帖子ID),Content
    public static String newOrRetPost = domain + "web/index/Interface/BBSQaUpdate/";
    //满足分类id的文章列表
    public static String getArticleListForSort = domain + "web/index/Interface/CgList/";
    //我的收藏列表
    public static String getArticleListForCollection = domain + "web/index/Interface/CgFavorites/";
    //取文章
    public static String getArticle = domain + "web/index/Interface/CgContent/";
    //收藏文章
    public static String collectionForArticle = domain + "web/index/Interface/CgFavoritesDone";
    //文章下载统计
    public static String downloadArticle = domain + "web/index/Interface/CgDownloadDone";

    /*****************以下为在线问诊界面URL******************/
    //相关科室列表URL
    public static String getOfficeList = domain + "web/index/Interface/DiseaseList";
    //相关菜单查找名称
    public static String getMenuName = domain + "web/index/Interface/DiseaseBase";
    //取医院列表
    public static String getHospital = domain + "web/index/Interface/FindHospital";
    //取大夫列表
    public static String getDoctor = domain + "web/index/Interface/FindDoctor";
    //疾病目录列表
    public static String getIll = domain + "web/index/Interface/DiseaseList";
    //我的专家
    public static String getMyExpert = domain + "web/index/Interface/DoctorToDoctorList/";
    //专家委员会
    public static String getExpertConstruct = domain + "web/index.php/Interface/doctorAssociationList";
    //专家委员会详情
    public static String getExpertConstructList = domain + "web/index.php/Interface/doctorAssociationInfo/";
    //专家委员会 列表详情 通道点医院列表分组
    public static String getExpertConstructListOnPage = domain + "web/index.php/Interface/doctorAssociationPage/";

    //全科医生咨询记录URL
    public static String getFamilyDoctorMsgListUrl = domain + "web/index/Interface/FamilyDoctorQaList";

    //全科医生咨询问话记录详情URL   NServiceId(这个消息列表项id),SId
    public static String getFamilyDoctorMsgRecord = domain + "web/index/Interface/FamilyMsgContent";
    //全科医生回复消息URL  UserId,SId,QaContent
    public static String sendMsgByFamilyDoctorUrl = domain + "web/index/Interface/FamilyDoctorQaUpdate";

    //高血压管理
    public static String getHightManageListData = domain + "web/index.php/Interface/HbpProjectList";
    //高血压预警
    public static String getHightWarnData = domain + "web/index/Interface/bpUserList";

    //问诊记录-内容  QaId 问题id SId
    public static String getChatMsg = domain + "web/index/Interface/getQaContent";
    //问诊记录-内容  (=此接口仅作android用，供 我的问诊 详情判断问题状态查询)    QaId(问题id),SId
    public static String getChatMsgByD = domain + "web/index/Interface/newQaContent/";
    //问诊记录-提交聊天内容
    public static String sendChatMsg = domain + "web/index/Interface/newQaUpdate";

    //方便支付接口 SId QaID Price TransactionId(交易号)
    public static String sendPayMsg = domain + "web/index/Interface/addPayQaMsg";

    //问诊记录-我的问诊 SId
    public static String getMyChatList = domain + "web/index/Interface/getQaListD";
    //问诊记录-病人问诊 SId
    public static String getDoctorChatList = domain + "web/index/Interface/newQaList";

    //工作界面-消息列表
    public static String getSysMsgList = domain + "web/index/Interface/systemMsgList";

    //问题广场-问题列表
    public static String getSquareQuestionList = domain + "web/index/Interface/freeQaList";

    //问题广场-问题详情
    public static String getSquareQuestionPar = domain + "web/index/Interface/freeQaContent";

    //获取方便支付信息  QaID
    public static String getOrderMsg = domain + "web/index/Interface/getQaPayInfo";
}
