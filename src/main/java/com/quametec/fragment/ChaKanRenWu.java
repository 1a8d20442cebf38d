package com.quametec.fragment;

/**
 * A task, or a feedback on a task, as the task lists (ChaKanRenWu1, ChaKanFanKui1) receive it from
 * the server. RenWuXiangQing and FanKuiXiangQing read it back from the "json" extra, and DBHelper
 * keeps the drafts of replies in this form.
 */
public class ChaKanRenWu {

	/**
	 * Public fields named as the server's JSON keys, because fastjson maps them by name.
	 */
	public static class Item {
		public String id;
		public String title;
		public String content;
		/**
		 * yyyy-MM-dd hh:mm:ss
		 */
		public String time;
		public String fromname;
		/**
		 * The result of the task, if it has one.
		 */
		public String memo;
		/**
		 * The photo: a server URL, or a local path in a draft.
		 */
		public String url;
	}
}
