/*
 * Holds the web service base address and the relative service paths of the HR back end. The paths
 * are grouped by feature: login, leave, overtime, going out, payroll, attendance, approval and
 * resume. Each path reads as a service name and an operation name, following the base address that
 * ends in "services/". The class has only constants and no behaviour.
 */
package com.quametec.tools;

public class URL {
	/**
	 * The outer class shares its simple name with java.net.URL, so a file that needs both must
	 * write one of them fully qualified.
	 */
	public static class My_url {
		/**
		 * The trailing slash lets a path such as COMP_INFO be joined by plain concatenation.
		 */
		public static final String URL = "http://203.0.113.10:8080/axis2/services/";
		public static final String COMP_INFO = "HRM_HandleRcuCompany/getCompInfo";
		public static final String D = "HandleLoginAction/login";
		/**
		 * Unlike its neighbours, this value has no "service/" prefix.
		 */
		public static final String FIRST = "first";
		public static final String MYSHENPI = "ViewCount/view";

		// 请假
		public static final String QINGJIA = "HandleVctAction/vctApp";
		public static final String JIABIE = "HandleVctAction/viewVctType";
		/**
		 * Same path as MYSHENPI, so both constants reach one endpoint.
		 */
		public static final String SHENPITISHI = "ViewCount/view";
		public static final String SHENPIZHONG = "HandleVctAction/viewVctLists";
		public static final String JIAMINGXI = "HandleVctAction/getVctDetails";

		// 修假
		public static final String XIUJIAMINGXI = "ViewCount/viewLists";
		/**
		 * XIUJIAMINGXI sits under ViewCount, while this one sits under HandleVctAction, so the
		 * names do not follow the service prefix.
		 */
		public static final String XIUJIACHAKAN = "HandleVctAction/viewCount";

		// 加班
		public static final String JIABANLEIBIE = "HandleOvtAction/viewOvtType";
		public static final String JIABANSHENQING = "HandleOvtAction/ovtApp";
		public static final String JIABANMINGXI = "HandleOvtAction/getOvtDetails";
		/**
		 * Ends in viewCount like XIUJIACHAKAN, but on HandleOvtAction rather than HandleVctAction.
		 */
		public static final String JIABANCHAKAN = "HandleOvtAction/viewCount";

		// 工资单
		public static final String GONGZIDAN = "ViewSalary/view";
		// 考勤报告（月份的正常、迟到早退、请假、放假天数）
		public static final String KAOQINBAOGAO = "ViewAttReport/view";
		// 工资单月份查询
		public static final String SalarySheetDate = "HRM_HandlePayList/getPayPeriod";
		// 工资单查询
		public static final String SalarySheetQuery = "HRM_HandlePayList/getPayList";
		// 自然日历
		public static final String CALENDAR_SIGN_IN = "ViewCalendar/viewCan";
		// 查询年假
		public static final String CHAXUNIANJIA = "ViewAnnualLeave/viewAnnLv";
		// 公司公告proclamation
		public static final String PROCLAMATION = "ViewCompanyComment/viewComment";

		// 休假类型
		public static final String VACATION_TYPE = "HRM_HandleAttVct/getVctType";
		// 休假申请
		public static final String VACATION_APPLY = "HRM_HandleAttVct/add";
		// 外出列表
		public static final String GO_OUT_LIST = "HRM_HandleAttOut/viewTitle";
		// 外出申请
		public static final String GO_OUT_APPLY = "HRM_HandleAttOut/add";
		// 加班类型
		public static final String OVERTIME_TYPE = "HRM_HandleAttOvt/getOvtType";
		// 加班申请
		public static final String OVERTIME_APPLY = "HRM_HandleAttOvt/add";
		// 签到/签退
		public static final String TO_WORK = "HRM_HandleAttTime/attIn";
		/**
		 * Sign-in and sign-out are separate operations, attIn and attOut, on the same service.
		 */
		public static final String NO_WORK = "HRM_HandleAttTime/attOut";
		// 修假列表
		public static final String VACATION_LIST = "HRM_HandleAttVct/viewTitle";
		// 加班列表
		public static final String OVERTIME_LIST = "HRM_HandleAttOvt/viewTitle";

		// 角色为审批者时，查询审批信息
		public static final String APPROVER_COUNT = "HRM_HandleAttVct/viewSum";
		// 请假
		public static final String APPROVER_XIUJIA = "HRM_HandleAttVct/viewValid";
		/**
		 * Each approval group uses one service with six operations: viewValid, viewPsd,
		 * viewDetail, approve, invalid and viewProcess. Only the service name changes between
		 * groups.
		 */
		public static final String APPROVER_XIUJIA_HOISTRY = "HRM_HandleAttVct/viewPsd";
		public static final String APPROVER_XIUJIA_ITEM = "HRM_HandleAttVct/viewDetail";
		public static final String APPROVER_XIUJIA_PASS = "HRM_HandleAttVct/approve";
		public static final String APPROVER_XIUJIA_NOPASS = "HRM_HandleAttVct/invalid";
		public static final String APPROVER_XIUJIA_NOTE = "HRM_HandleAttVct/viewProcess";

		// 外出
		public static final String APPROVER_WAICHU = "HRM_HandleAttOut/viewValid";
		/**
		 * Same six operations as the leave group, on HRM_HandleAttOut.
		 */
		public static final String APPROVER_WAICHU_HOISTRY = "HRM_HandleAttOut/viewPsd";
		public static final String APPROVER_WAICHU_ITEM = "HRM_HandleAttOut/viewDetail";
		public static final String APPROVER_WAICHU_PASS = "HRM_HandleAttOut/approve";
		public static final String APPROVER_WAICHU_NOPASS = "HRM_HandleAttOut/invalid";
		public static final String APPROVER_WAICHU_NOTE = "HRM_HandleAttOut/viewProcess";

		// 加班
		public static final String APPROVER_JIABAN = "HRM_HandleAttOvt/viewValid";
		/**
		 * Same six operations again, on HRM_HandleAttOvt.
		 */
		public static final String APPROVER_JIABAN_HOISTRY = "HRM_HandleAttOvt/viewPsd";
		public static final String APPROVER_JIABAN_ITEM = "HRM_HandleAttOvt/viewDetail";
		public static final String APPROVER_JIABAN_PASS = "HRM_HandleAttOvt/approve";
		public static final String APPROVER_JIABAN_NOPASS = "HRM_HandleAttOvt/invalid";
		public static final String APPROVER_JIABAN_NOTE = "HRM_HandleAttOvt/viewProcess";

		// 请假自然日历
		public static final String VIEW_CALENDAR = "HRM_ViewCalendar/viewCan";

		// 个人资料
		public static final String MY_DATA = "HRM_HandleStf/getInfo";

		// 简历
		public static final String RESUME_HOST_TABLE = "HRM_AddRcuResume/addMain";
		/**
		 * This path uses HRM_HandleRcuResume, while the three add paths around it use
		 * HRM_AddRcuResume.
		 */
		public static final String RESUME_CHANGE_STATE = "HRM_HandleRcuResume/handle";
		/**
		 * addSub01 and addSub02 are distinct operations on the same service as addMain.
		 */
		public static final String RESUME_WORK_EXP = "HRM_AddRcuResume/addSub01";
		public static final String RESUME_EDU_EXP = "HRM_AddRcuResume/addSub02";

	}
}
