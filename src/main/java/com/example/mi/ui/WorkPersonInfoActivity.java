/*
 * Shows the bound employee's HR profile as read-only text. onCreate calls initView before load
 * because load's success callback writes into the TextViews that initView looks up. load posts the
 * HRMEMPID preference, saved by WorkLoginActivity after a successful bind, as stfid to the getInfo
 * endpoint. It parses the reply into PersonInfo_Item and copies each field into its view. On
 * failure it only shows a toast, and the views keep whatever text the layout gives them.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class WorkPersonInfoActivity extends Base 
{
	/**
	 * One display view per profile field; each is assigned in initView and given text only in
	 * load's success callback.
	 */
	private TextView mTxtEmpNum;
	private TextView mTxtName;
	private TextView mTxtSex;
	private TextView mTxtBirth;
	private TextView mTxtMarry;
	private TextView mTxtHometownType;
	private TextView mTxtCard;
	private TextView mTxtPhone;
	private TextView mTxtCardNum;
	private TextView mTxtCountry;
	private TextView mTxtPostCode;
	private TextView mTxtEmail;
	private TextView mTxtHometownAddr;
	private TextView mTxtAddr;
	private TextView mTxtWorkType;
	private TextView mTxtStartWorkData;
	private TextView mTxtTryOutData;
	private TextView mTxtOfficialWorkData;
	private TextView mTxtPos;
	private TextView mTxtDepartment;
	private TextView mTxtAttendance;
	private TextView mTxtCompEmail;
	private TextView mTxtBank;
	private TextView mTxtBankPerson;
	private TextView mTxtBankCard;
	private TextView mTxtGuarantee;
	private TextView mTxtFund;
	private TextView mTxtRelation;
	private TextView mTxtUrgencyPhone;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before load, otherwise the callback would write to views that have not yet been
		// looked up.
		initView();
		
		load();
	}
	
	private void initView()
	{
		mTxtEmpNum = (TextView) findViewById(R.id.work_person_info_EmpNumber);
		mTxtName = (TextView) findViewById(R.id.work_person_info_Name);
		mTxtSex = (TextView) findViewById(R.id.work_person_info_Sex);
		mTxtBirth = (TextView) findViewById(R.id.work_person_info_Birth);
		mTxtMarry = (TextView) findViewById(R.id.work_person_info_Marry);
		mTxtHometownType = (TextView) findViewById(R.id.work_person_info_HometownType);
		mTxtCard = (TextView) findViewById(R.id.work_person_info_Card);
		mTxtPhone = (TextView) findViewById(R.id.work_person_info_Phone);
		mTxtCardNum = (TextView) findViewById(R.id.work_person_info_CardNumber);
		mTxtCountry = (TextView) findViewById(R.id.work_person_info_Country);
		mTxtPostCode = (TextView) findViewById(R.id.work_person_info_Postcode);
		mTxtEmail = (TextView) findViewById(R.id.work_person_info_Email);
		mTxtHometownAddr = (TextView) findViewById(R.id.work_person_info_HometownAddress);
		mTxtAddr = (TextView) findViewById(R.id.work_person_info_NowAddress);
		mTxtWorkType = (TextView) findViewById(R.id.work_person_info_WorkType);
		mTxtStartWorkData = (TextView) findViewById(R.id.work_person_info_StartWorkData);
		mTxtTryOutData = (TextView) findViewById(R.id.work_person_info_TryOutData);
		mTxtOfficialWorkData = (TextView) findViewById(R.id.work_person_info_OfficialWorkData);
		mTxtPos = (TextView) findViewById(R.id.work_person_info_Post);
		mTxtDepartment = (TextView) findViewById(R.id.work_person_info_Department);
		mTxtAttendance = (TextView) findViewById(R.id.work_person_info_Attendance);
		mTxtCompEmail = (TextView) findViewById(R.id.work_person_info_CompEmail);
		mTxtBank = (TextView) findViewById(R.id.work_person_info_Bank);
		mTxtBankPerson = (TextView) findViewById(R.id.work_person_info_BankPerson);
		mTxtBankCard = (TextView) findViewById(R.id.work_person_info_BankCard);
		mTxtGuarantee = (TextView) findViewById(R.id.work_person_info_Guarantee);
		mTxtFund = (TextView) findViewById(R.id.work_person_info_Fund);
		mTxtRelation = (TextView) findViewById(R.id.work_person_info_Relation);
		mTxtUrgencyPhone = (TextView) findViewById(R.id.work_person_info_UrgencyPhone);
	}
	
	/**
	 * Response shape for the getInfo call: fastjson matches JSON keys to these public field names,
	 * so a field must keep the server's key name exactly or its value stays null.
	 */
	public static class PersonInfo_Item
	{
		public String stano;
		public String name;
		public String sex;
		public String birth;
		public String marital;
		public String regtype;
		public String patype;
		public String mobil;
		public String papers;
		public String native1;
		public String post;
		public String pemail;
		public String regaddress;
		public String addr;
		public String st;
		public String jidat;
		public String trymy;
		public String trydt;
		public String pname;
		public String dname;
		public String attadr;
		public String cemail;
		public String bank;
		public String bankname;
		public String bankno;
		public String srdid;
		public String actid;
		public String contact;
		public String ephone;		
	}
	
	private void load()
	{
		String root = Pref.getString(this, "ROOT", null);
		// The same "ROOT" preference that WorkLoginActivity.updInfo uses.
		String url = root + "HRM_HandleStf/getInfo";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// If no bind has completed, this returns the null default and the request carries no
		// usable id.
		String stfid = Pref.getString(WorkPersonInfoActivity.this, "HRMEMPID", null);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			public void onSuccess(String content)
			{
				// The same Parser.parse unwrapping step used by the bind requests runs before
				// fastjson mapping.
				String res = Parser.parse(content);
				PersonInfo_Item Item = JSON.parseObject(res, PersonInfo_Item.class);
				// Views are paired by field, not by order: for example post fills the postcode
				// view, trymy the try-out date, trydt the official start date, srdid the guarantee
				// view and actid the fund view.
				mTxtName.setText(Item.name);
				mTxtEmpNum.setText(Item.stano);
				mTxtSex.setText(Item.sex);
				mTxtBirth.setText(Item.birth);
				mTxtMarry.setText(Item.marital);
				mTxtHometownType.setText(Item.regtype);
				mTxtCard.setText(Item.patype);
				mTxtPhone.setText(Item.mobil);
				mTxtCardNum.setText(Item.papers);
				mTxtCountry.setText(Item.native1);
				mTxtPostCode.setText(Item.post);
				mTxtEmail.setText(Item.pemail);
				mTxtHometownAddr.setText(Item.regaddress);
				mTxtAddr.setText(Item.addr);
				mTxtWorkType.setText(Item.st);	
				mTxtStartWorkData.setText(Item.jidat);
				mTxtTryOutData.setText(Item.trymy);
				mTxtOfficialWorkData.setText(Item.trydt);
				mTxtPos.setText(Item.pname);
				mTxtDepartment.setText(Item.dname);
				mTxtAttendance.setText(Item.attadr);
				mTxtCompEmail.setText(Item.cemail);
				mTxtBank.setText(Item.bank);
				mTxtBankPerson.setText(Item.bankname);
				mTxtBankCard.setText(Item.bankno);
				mTxtGuarantee.setText(Item.srdid);
				mTxtFund.setText(Item.actid);
				mTxtRelation.setText(Item.contact);
				mTxtUrgencyPhone.setText(Item.ephone);
			}
			
			// Only a toast is shown; nothing retries, so the screen stays unfilled until it is
			// opened again.
			public void onFailure(Throwable error, String content)
			{
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * Base hooks supplying the content layout, a visible title bar and the title text.
	 */
	@Override
	protected int $getLayout() 
	{
		return R.layout.work_person_info;
	}

	@Override
	protected boolean needTitle() 
	{
		return true;
	}

	@Override
	protected String $getTitle() 
	{
		return "个人信息";
	}
}
