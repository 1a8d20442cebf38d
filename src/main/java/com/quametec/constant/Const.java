/*
 * Holds only string constants, one per backend operation, grouped under the feature comments;
 * nothing here builds or sends a request. Each value is a service and an operation joined by one
 * slash, with no host and no leading slash, and the service's MBQ_ or HRM_ prefix is part of the
 * path. As static final Strings set from literals, they are inlined into the classes that use
 * them, so a changed value reaches those classes only when they are recompiled.
 */
package com.quametec.constant;

/**
 * The backend's paths, in the "Service/operation" form of URL.My_url. Callers build the
 * URL as ROOT + the constant (ROOT is the saved server root, see Pref "ROOT").
 */
public class Const {
	// 注册、找回密码、修改密码与手机
	public static final String VIEW_PHONE = "MBQ_HandleUser/checkPhone";
	public static final String REIGSTER = "MBQ_HandleUser/register";
	public static final String FORGET_PWD = "MBQ_HandleUser/forgetPwd";
	public static final String MI_MA_XIU_GAI = "MBQ_HandleUser/updatePwd";
	public static final String SMS_USER = "MBQ_HandleUser/sendSmsCode";
	/**
	 * CHANGE_PHONE points at checkNewPhone and SHIFT_PHONE at changePhone, so choose between them
	 * by value, not by name.
	 */
	public static final String CHANGE_PHONE = "MBQ_HandleUser/checkNewPhone";
	public static final String SHIFT_PHONE = "MBQ_HandleUser/changePhone";
	public static final String UPD_PUSHID = "MBQ_HandleUser/updPushId";
	public static final String SEARCH_PUSHID = "MBQ_HandleUser/getPushId";
	public static final String FEED_BACK = "MBQ_HandleUser/feedback";
	public static final String MBQ_VER = "MBQ_HandleUser/getVersion";
	public static final String STATE_MBQ_AUTH = "MBQ_HandleUser/getAuthState";
	public static final String NAME_MBQ_AUTH = "MBQ_HandleUser/authName";
	// 红点提示
	public static final String LOAD_ALLRED = "MBQ_HandleNotice/viewRed";
	/**
	 * This clearRed and LOAD_ALLRED's viewRed are the only operations on MBQ_HandleNotice.
	 */
	public static final String CK_MBQ_FIND = "MBQ_HandleNotice/clearRed";

	// 钱包
	public static final String MBQ_QIANBAO = "MBQ_HandlePurse/viewPurse";
	public static final String MBQ_YUE = "MBQ_HandlePurse/getBalance";
	public static final String MBQ_CZ = "MBQ_HandlePurse/recharge";
	public static final String MBQ_TIXIAN = "MBQ_HandlePurse/viewCash";

	// 个人资料、简历
	public static final String VIEW_EMP_INFO = "MBQ_HandleStf/getInfo";
	/**
	 * saveInfo is on the same service as VIEW_EMP_INFO's getInfo.
	 */
	public static final String BAO_CUN_EMP_INFO = "MBQ_HandleStf/saveInfo";
	public static final String GET_FLAG_INFO = "MBQ_HandleStf/flag";
	public static final String GONG_ZUO_JING_YAN = "MBQ_HandleStf/viewWork";
	public static final String JIAO_YUE_JING_YAN = "MBQ_HandleStf/viewEdu";
	public static final String BAO_CUN_JING_YAN = "MBQ_HandleStf/saveWork";
	public static final String BAO_CUN_JIAO_YU = "MBQ_HandleStf/saveEdu";
	/**
	 * delExp is the only delete operation on MBQ_HandleStf.
	 */
	public static final String SHAN_CHU_JIN_LIN = "MBQ_HandleStf/delExp";
	/**
	 * The only constant on MBQ_HandleBase, though it sits in the profile group.
	 */
	public static final String VIEW_BACK = "MBQ_HandleBase/viewBase";

	// 绑定企业 (HRM)
	public static final String HRM_BIND = "HRM_HandleBind/login";
	/**
	 * bind, with unbind and unbindHrm as two separate operations below.
	 */
	public static final String BIND_STFINFO = "HRM_HandleBind/bind";
	public static final String UNBIND_STFINFO = "HRM_HandleBind/unbind";
	public static final String HRM_UNBIND = "HRM_HandleBind/unbindHrm";
	/**
	 * Same operation name as VIEW_PHONE, but on HRM_HandleBind; only the service part tells the
	 * two apart.
	 */
	public static final String CHONGZHI_BANGDING_MIMA_YANZHENG = "HRM_HandleBind/checkPhone";
	public static final String HRM_BIND_RESET = "HRM_HandleBind/resetPwd";
	/**
	 * Its name starts with MBQ, but its path is on HRM_HandleBind.
	 */
	public static final String MBQ_SS = "HRM_HandleBind/appeal";

	// 找工作
	public static final String LOAD_CITY = "MBQ_HandleJob/viewCity";
	/**
	 * CTY_MBQ is viewArea, beside LOAD_CITY's viewCity.
	 */
	public static final String CTY_MBQ = "MBQ_HandleJob/viewArea";
	public static final String LOAD_JOBINFO = "MBQ_HandleJob/viewJob";
	/**
	 * viewJobOver and the viewJobFilter below are operations separate from LOAD_JOBINFO's viewJob.
	 */
	public static final String LOAD_JOBINFOVER = "MBQ_HandleJob/viewJobOver";
	public static final String LOAD_JOBINFOUN = "MBQ_HandleJob/viewJobFilter";
	public static final String LOAD_COMPJOB = "MBQ_HandleJob/viewCompJob";
	/**
	 * The collect operations are LOAD_JOBTAG as saveCollect, UNBIND_JOBTAG as isCollect and
	 * DEL_JOBCOLLC as cancelCollect, so the names do not tell which is which.
	 */
	public static final String LOAD_JOBTAG = "MBQ_HandleJob/saveCollect";
	public static final String UNBIND_JOBTAG = "MBQ_HandleJob/isCollect";
	public static final String DEL_JOBCOLLC = "MBQ_HandleJob/cancelCollect";
	public static final String LOAD_JOBCOLLC = "MBQ_HandleJob/viewCollect";
	public static final String LOAD_SELFJOB = "MBQ_HandleJob/viewSelfJob";
	public static final String SAVE_JOBSELF = "MBQ_HandleJob/apply";
	public static final String JOB_FEEDBACK = "MBQ_HandleJob/reportComp";

	// 推荐
	public static final String VIEW_JOBHY = "MBQ_HandleNomi/viewNomi";
	/**
	 * MBQ_HandleNomi/viewFriend is a different path from STFS_CHECK's MBQ_HandleFriend/viewFriend.
	 */
	public static final String LOAD_JOBHY = "MBQ_HandleNomi/viewFriend";
	public static final String SAVE_JOBHY = "MBQ_HandleNomi/nominate";
	public static final String JIANGJIN_JOB = "MBQ_HandleNomi/getBonus";
	public static final String UPDATE_RCID = "MBQ_HandleNomi/updRcid";
	/**
	 * The only constant on HRM_HandleRcuResume; UPDATE_RCID above goes to MBQ_HandleNomi.
	 */
	public static final String UPDATE_RCIDHRM = "HRM_HandleRcuResume/updState";
	public static final String DENY_JOB = "MBQ_HandleNomi/deny";

	// 人脉
	public static final String STFS_CHECK = "MBQ_HandleFriend/viewFriend";
	public static final String ADD_HY = "MBQ_HandleFriend/add";
	/**
	 * DEL_CHECK maps to refuse, while the del operation is DISADLE_USER below.
	 */
	public static final String DEL_CHECK = "MBQ_HandleFriend/refuse";
	public static final String DISADLE_USER = "MBQ_HandleFriend/del";
	public static final String REPORT_USER = "MBQ_HandleFriend/report";
	public static final String SEARCH_MBQ = "MBQ_HandleFriend/searchPhone";
	public static final String VICE_USER = "MBQ_HandleFriend/invite";
	public static final String UPD_USER = "MBQ_HandleFriend/updInvite";
	/**
	 * viewClassmate and viewColleague each have an Info operation, reached through SEARCH_TXSIG
	 * and SEARCH_TSIG.
	 */
	public static final String SEARCH_TX = "MBQ_HandleFriend/viewClassmate";
	public static final String SEARCH_TXSIG = "MBQ_HandleFriend/viewClassmateInfo";
	public static final String SEARCH_TS = "MBQ_HandleFriend/viewColleague";
	public static final String SEARCH_TSIG = "MBQ_HandleFriend/viewColleagueInfo";
	public static final String SEARCH_LX = "MBQ_HandleFriend/viewHometown";
	public static final String VIEW_CONTACTS = "MBQ_HandleFriend/viewContacts";

	// 私信
	public static final String LOAD_MEMES = "MBQ_HandleMes/viewLetter";
	/**
	 * setRead, distinct from MESSAGE_ISREAD's isRead on the same service.
	 */
	public static final String LOAD_ISREAD = "MBQ_HandleMes/setRead";
	/**
	 * delAll; DEL_MBQ_SIGMES below is delMes.
	 */
	public static final String DEL_MBQ_ALLMES = "MBQ_HandleMes/delAll";
	public static final String LOAD_MESSAGE = "MBQ_HandleMes/viewMes";
	public static final String SAVE_MESSAGE = "MBQ_HandleMes/saveMes";
	public static final String MESSAGE_ISREAD = "MBQ_HandleMes/isRead";
	public static final String DEL_MBQ_SIGMES = "MBQ_HandleMes/delMes";

	// 圈子
	public static final String VIEW_HOST = "MBQ_HandlePost/viewHot";
	/**
	 * VIEW_HOST above is viewHot and VIEW_POST below is viewNear; of the three, only VIEW_NEW's
	 * name matches its operation.
	 */
	public static final String VIEW_NEW = "MBQ_HandlePost/viewNew";
	public static final String VIEW_POST = "MBQ_HandlePost/viewNear";
	public static final String POST_INFO = "MBQ_HandlePost/add";
	public static final String DEL_POST = "MBQ_HandlePost/del";
	/**
	 * report also appears on MBQ_HandleFriend as REPORT_USER.
	 */
	public static final String REPORT_POST = "MBQ_HandlePost/report";
	public static final String DZ_POST = "MBQ_HandlePost/praise";
	public static final String LOAD_BACKPOST = "MBQ_HandlePost/viewBack";
	public static final String SAVE_BACKPOST = "MBQ_HandlePost/saveBack";
	/**
	 * saveReply, separate from SAVE_BACKPOST's saveBack.
	 */
	public static final String SAVE_AGPOST = "MBQ_HandlePost/saveReply";
	public static final String DEL_BACKPOST = "MBQ_HandlePost/delBack";
	/**
	 * praiseBack, distinct from DZ_POST's praise.
	 */
	public static final String LOAD_DZDING = "MBQ_HandlePost/praiseBack";
	public static final String LOAD_POSTDING = "MBQ_HandlePost/viewMsg";
	public static final String LOAD_SIGDING = "MBQ_HandlePost/viewDetail";

	// 业务：任务、日报、走访、通知、终端数据
	public static final String REN_WU_SHU_LIANG = "HRM_HandleTask/viewCount";
	public static final String JIE_SHOU_REN_LEI_BIE = "HRM_HandleTask/viewType";
	public static final String JIE_SHOU_REN = "HRM_HandleTask/viewReceiverGroup";
	/**
	 * viewReceiver, while JIE_SHOU_REN above is viewReceiverGroup.
	 */
	public static final String JIE_SHOU_REN1 = "HRM_HandleTask/viewReceiver";
	public static final String FA_BU_REN_WU = "HRM_HandleTask/add";
	/**
	 * view and add each recur across several services here, so only the service part picks the
	 * endpoint.
	 */
	public static final String CHA_KAN_REN_WU = "HRM_HandleTask/view";
	public static final String CHA_KAN_FAN_KUI = "HRM_HandleTask/viewFeedback";
	public static final String FAN_KUI = "HRM_HandleTask/feedback";
	public static final String TI_XING_SHU_LIANG = "HRM_HandleTask/viewRemind";
	public static final String RI_BAO_GUAN_LI = "HRM_HandleDaily/viewMenu";
	public static final String WO_DE_RI_BAO = "HRM_HandleDaily/view";
	public static final String RI_BAO_YI_JIAN = "HRM_HandleDaily/viewNote";
	public static final String SHEN_HE_RI_BAO = "HRM_HandleDaily/approve";
	public static final String FA_BU_ZOU_FANG = "HRM_HandleVisit/add";
	public static final String CHA_KAN_ZOU_FANG = "HRM_HandleVisit/view";
	public static final String FA_BU_TONG_ZHI = "HRM_HandleNotice/add";
	public static final String SHANG_JI_TONG_ZHI = "HRM_HandleNotice/view";
	public static final String XIAO_LIANG_GUAN_LI = "HRM_HandleSale/view";
	public static final String TI_JIAO_XIAO_LIANG = "HRM_HandleSale/add";
	public static final String CHA_KAN_CHEN_JIN = "HRM_HandleShow/view";
	public static final String TI_JIAO_CHEN_LIE = "HRM_HandleShow/add";

	// 工资单
	public static final String GONG_ZI_DAN = "HRM_HandlePayList/getPay";
}
