/*
 * Robolectric tests for the app's profile screens, run against the backend that TestServers
 * provides. Each test logs in a seeded user, builds activities with setup(), clicks their views
 * and reads what they then start. The answer helper feeds a finished screen's result back to the
 * screen that started it, so chains of pickers run as on a device. Tests then check the backend
 * tables (users, res_work, res_edu) and the saved prefs. Asynchronous loads are awaited through
 * waitFor and toastOn, both of which poll via TestServers.waitFor rather than reading the state
 * once.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.city.CitySelect1Activity;
import com.example.mi.ui.AddEdExperienceActivity;
import com.example.mi.ui.AddGongSiMingChengActivity;
import com.example.mi.ui.AddHangYeActivity;
import com.example.mi.ui.AddWorkExperienceActivity;
import com.example.mi.ui.AddXueXiaoMingChengActivity;
import com.example.mi.ui.AddZhiWeiActivity;
import com.example.mi.ui.AddZhiWeiLeiXingActivity;
import com.example.mi.ui.AddZhuanYeActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.ContactsFriendsItemActivity;
import com.example.mi.ui.EdExperienceActivity;
import com.example.mi.ui.Fragment_Me;
import com.example.mi.ui.MessageActivity;
import com.example.mi.ui.NowAddressActivity;
import com.example.mi.ui.PersionalLableAddActivity01;
import com.example.mi.ui.UpdateEdExperienceActivity;
import com.example.mi.ui.UpdateWorkExperienceActivity;
import com.example.mi.ui.WorkExperienceActivity;
import com.example.mi.ui.XiuGaiGongSiMingChengActivity;
import com.example.mi.ui.XiuGaiZhuanYeActivity;
import com.quametec.tools.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The profile (MessageActivity), labels, work and education experience with their pickers. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
	/**
	 * The backend whose tables the tests seed directly and read back after a save; the helpers
	 * work and edu write into it.
	 */
	private Backend b;

	/**
	 * Runs before every test method, so b is set before any test body or helper touches a table.
	 */
	@Before
	public void setUp() throws Exception {
		b = TestServers.backend();
	}

	// ---- jobs ----

	@Test
	public void profileFromTheMeTabIsSavedAndShownAgain() throws Exception {
		// Logging in first matters because the screens and the work/edu seeders read the STFID
		// pref that login stores.
		login("1701");
		// setup() drives the activity through create, start and resume, so its views and fragments
		// exist before they are looked up.
		BreadQActivity home = Robolectric.buildActivity(BreadQActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_RG);
		((RadioButton) tabs.getChildAt(4)).performClick();
		// The adapter is reached through BreadQActivity's static mViewPager; the assertion below
		// confirms that item 4, the fifth tab clicked above, is the Me fragment.
		Fragment me = ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(4);
		assertTrue(me instanceof Fragment_Me);
		TextView meName = (TextView) me.getView().findViewById(R.id.me_txt_01);
		// The Me tab fills in the name after loading, so the test polls for it instead of reading
		// it once.
		waitText(meName, "赵敏");
		me.getView().findViewById(R.id.me_LinearLayout).performClick();
		// The IntentForResult is kept because its requestCode is needed later to hand
		// MessageActivity's result back to home.
		IntentForResult open = started(home, MessageActivity.class);
		MessageActivity m = build(MessageActivity.class, open.intent);
		EditText name = (EditText) m.findViewById(R.id.message_LL_name_et);
		waitText(name, "赵敏");
		name.setText("赵小敏");
		m.findViewById(R.id.message_RL_gender).performClick();
		// Item 0 of the gender list is the one that the backend later stores as "男".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		m.findViewById(R.id.message_LL_birthday).performClick();
		// DatePicker months count from zero, so 4 becomes May, and the field shows it padded as
		// "1990-05-17".
		setDate(1990, 4, 17);
		assertEquals("1990-05-17", text(m, R.id.message_LL_birthday_txt));
		// industry: one of the replacement's entries; job type: a typed new one
		m.findViewById(R.id.message_LL_HangYe).performClick();
		IntentForResult r = started(m, AddHangYeActivity.class);
		// The industry picker receives the field's current value in the "str" extra; for this user
		// that value is "互联网".
		assertEquals("互联网", r.intent.getStringExtra("str"));
		Activity picker = build(AddHangYeActivity.class, r.intent);
		// Typing "金" narrows the list to the single entry "金融", which row 0 then selects.
		assertEquals(Arrays.asList("金融"), typeInPicker(picker, "金"));
		clickRow((ListView) picker.findViewById(R.id.add_gong_si_list_lv), 0);
		// answer asserts that the picker finished before its result reaches the profile screen.
		answer(m, r, picker);
		m.findViewById(R.id.message_LL_ZhiWeiLeiXing).performClick();
		r = started(m, AddZhiWeiLeiXingActivity.class);
		picker = build(AddZhiWeiLeiXingActivity.class, r.intent);
		// "数据分析" is not picked from a row. It stays typed in the box and is confirmed with the
		// sure button instead.
		typeInPicker(picker, "数据分析");
		picker.findViewById(R.id.add_gong_si_sure_btn).performClick();
		answer(m, r, picker);
		assertEquals("金融", text(m, R.id.message_LL_HangYe_txt));
		assertEquals("数据分析", text(m, R.id.message_LL_ZhiWeiLeiXing_txt));

		// save returns only once a new toast has appeared, and it checks that toast's text.
		save(m, R.id.menu_bar_common_btn, "保存成功！");
		assertTrue(m.isFinishing());
		// The backend stores each field under a short key: name, sex, birth, hy (industry) and
		// zwlx (job type).
		JSONObject u = b.find("users", "stfid", "1701");
		assertEquals("赵小敏", u.getString("name"));
		assertEquals("男", u.getString("sex"));
		assertEquals("1990-05-17", u.getString("birth"));
		assertEquals("金融", u.getString("hy"));
		assertEquals("数据分析", u.getString("zwlx"));
		// A successful save also copies the new name into the USERID pref.
		assertEquals("赵小敏", Pref.getString(m, "USERID", null));
		// the Me tab reloads; the profile screen shows the saved values when reopened
		shadowOf(home).callOnActivityResult(open.requestCode, shadowOf(m).getResultCode(), null);
		waitText(meName, "赵小敏");
		// An empty intent is enough because the profile screen loads the logged-in user's data by
		// itself.
		m = build(MessageActivity.class, new Intent());
		waitText((TextView) m.findViewById(R.id.message_LL_name_et), "赵小敏");
		assertEquals("男", text(m, R.id.message_RL_gender_Txt));
		assertEquals("1990-05-17", text(m, R.id.message_LL_birthday_txt));
		assertEquals("金融", text(m, R.id.message_LL_HangYe_txt));
		assertEquals("数据分析", text(m, R.id.message_LL_ZhiWeiLeiXing_txt));
		// the typed job type is now one of the picker's entries
		m.findViewById(R.id.message_LL_ZhiWeiLeiXing).performClick();
		picker = build(AddZhiWeiLeiXingActivity.class, started(m, AddZhiWeiLeiXingActivity.class).intent);
		// After the save, typing "数据" offers exactly the typed job type, so saving made it an
		// entry of the picker.
		assertEquals(Arrays.asList("数据分析"), typeInPicker(picker, "数据"));
		// the card others see gives the birthday's constellation
		Activity card = build(ContactsFriendsItemActivity.class,
				new Intent().putExtra("json", "{\"id\":\"1701\"}"));
		// 17 May falls in Taurus (20 April to 20 May), so the card shows "金牛座".
		waitText((TextView) card.findViewById(R.id.friend_item_constellation), "金牛座");
		// The card's birthday drops the year and keeps "MM-dd".
		assertEquals("05-17", text(card, R.id.friend_item_birthday));
	}

	@Test
	public void homeCityAndCurrentAddressComeFromTheCityPicker() throws Exception {
		login("1702");
		MessageActivity m = build(MessageActivity.class, new Intent());
		// This is user 1702's seeded home city, shown as province-city-district joined by "-".
		waitText((TextView) m.findViewById(R.id.message_LL_HuJi_Txt), "江苏省-南京市-鼓楼区");
		m.findViewById(R.id.message_LL_HuJi).performClick();
		IntentForResult r = started(m, CitySelect1Activity.class);
		Activity city = build(CitySelect1Activity.class, r.intent);
		// The city picker opens on the field's current value.
		assertEquals("江苏省-南京市-鼓楼区", text(city, R.id.city_select_txt));
		// The three lists are chosen in this order: province, then city, then district.
		choose(city, R.id.city_select_province_lv, "广东省");
		choose(city, R.id.city_select_city_lv, "深圳市");
		choose(city, R.id.city_select_district_lv, "南山区");
		city.findViewById(R.id.city_select_sure_btn).performClick();
		answer(m, r, city);
		assertEquals("广东省-深圳市-南山区", text(m, R.id.message_LL_HuJi_Txt));
		// no current address yet: its add icon opens the address screen
		View add = m.findViewById(R.id.message_LL_XianZhuDiZhi_Img);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		IntentForResult ra = started(m, NowAddressActivity.class);
		Activity now = build(NowAddressActivity.class, ra.intent);
		now.findViewById(R.id.NowAddress_LL).performClick();
		r = started(now, CitySelect1Activity.class);
		city = build(CitySelect1Activity.class, r.intent);
		// For "上海" only a province and a district are chosen, and the result below reads
		// "上海市-徐汇区".
		choose(city, R.id.city_select_province_lv, "上海");
		choose(city, R.id.city_select_district_lv, "徐汇区");
		city.findViewById(R.id.city_select_sure_btn).performClick();
		answer(now, r, city);
		// The address screen shows the picker's answer before any street has been entered.
		assertEquals("上海市-徐汇区", text(now, R.id.NowAddress_Txt));
		toastOn(now, R.id.NowAddress_Btn, "请输入完整"); // no street yet
		((EditText) now.findViewById(R.id.NowAddress_Et)).setText("漕溪北路88号");
		now.findViewById(R.id.NowAddress_Btn).performClick();
		answer(m, ra, now);
		// The profile shows city and street as "上海市徐汇区-漕溪北路88号", while the backend row keeps them
		// as "上海市-徐汇区#漕溪北路88号".
		assertEquals("上海市徐汇区-漕溪北路88号", text(m, R.id.message_LL_XianZhuDiZhi_Txt));

		// This save goes through message_SBtn, not the menu-bar button the first test uses.
		save(m, R.id.message_SBtn, "保存成功！");
		JSONObject u = b.find("users", "stfid", "1702");
		assertEquals("广东省-深圳市-南山区", u.getString("regaddress"));
		assertEquals("上海市-徐汇区#漕溪北路88号", u.getString("address"));
		// reopened, each picker starts from what was saved
		m = build(MessageActivity.class, new Intent());
		waitText((TextView) m.findViewById(R.id.message_LL_HuJi_Txt), "广东省-深圳市-南山区");
		assertEquals("上海市徐汇区-漕溪北路88号", text(m, R.id.message_LL_XianZhuDiZhi_Txt));
		m.findViewById(R.id.message_LL_XianZhuDiZhi).performClick();
		now = build(NowAddressActivity.class, started(m, NowAddressActivity.class).intent);
		// Reopening the address screen splits the stored "#" value back out, so its box holds only
		// the street.
		assertEquals("漕溪北路88号", text(now, R.id.NowAddress_Et));
		now.findViewById(R.id.NowAddress_LL).performClick();
		city = build(CitySelect1Activity.class, started(now, CitySelect1Activity.class).intent);
		// When the reopened city picker is given the saved "上海市-徐汇区", it shows the three-part
		// "上海-上海市-徐汇区".
		assertEquals("上海-上海市-徐汇区", text(city, R.id.city_select_txt));
	}

	@Test
	public void photoIsCroppedUploadedAndViewedFull() throws Exception {
		login("1701");
		// External storage must report mounted for the photo to be written under
		// Fragment_Me.PATH_IMAGE.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Fragment_Me.PATH_IMAGE).mkdirs(); // as the Me tab does when it opens
		MessageActivity m = build(MessageActivity.class, new Intent());
		// Waiting for the home city to appear shows that the profile has finished loading before
		// the avatar is clicked.
		waitText((TextView) m.findViewById(R.id.message_LL_HuJi_Txt), b.find("users", "stfid", "1701")
				.getString("regaddress"));
		// No photo yet: the avatar opens the replacement's default picture for the user's sex.
		m.findViewById(R.id.message_Img).performClick();
		// nextStarted drains every started intent and keeps the last ViewFullImg one, so earlier
		// launches do not get in the way.
		Intent byDefault = nextStarted(ViewFullImg.class);
		// The default picture is chosen by sex: "男" maps to man, any other value to woman.
		String sex = "男".equals(b.find("users", "stfid", "1701").getString("sex")) ? "man" : "woman";
		// The expected URL is the backend root with "/axis2/services/" replaced, for example
		// ending in "/photo/man.png".
		assertEquals(b.root().replace("/axis2/services/", "/photo/" + sex + ".png"), byDefault.getStringExtra("url"));
		// The default picture served for the user decodes to a width of 64.
		waitDecoded(byDefault, 64);
		m.findViewById(R.id.message_RL_head).performClick();
		// Item 1 of the head dialog is the gallery, so the next launch is expected to be
		// ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/17");
		// This plays the gallery's answer, a content URI, back into the profile screen.
		shadowOf(m).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		// The picked URI is passed on to the system crop action.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop answer carries a 300x300 bitmap in the "data" extra, and the screen writes it
		// to a file.
		shadowOf(m).callOnActivityResult(crop.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		m.findViewById(R.id.message_Img).performClick();
		Intent full = nextStarted(ViewFullImg.class);
		// After a crop, the viewer's url is a file URI whose path leads to the written photo.
		File photo = new File(Uri.parse(full.getStringExtra("url")).getPath());
		// The written file's name ends in "_touxiang.jpg" and it must not be empty.
		assertTrue(photo.getName().endsWith("_touxiang.jpg") && photo.length() > 0);
		ViewFullImg viewer = build(ViewFullImg.class, full);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.iv);
		assertEquals(1, pager.getAdapter().getCount());
		android.widget.ImageView big = (android.widget.ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		// The drawable is checked by its simple class name, so Picasso's class need not be
		// imported here.
		waitFor(() -> big.getDrawable() != null && "PicassoDrawable".equals(big.getDrawable().getClass().getSimpleName()));

		save(m, R.id.menu_bar_common_btn, "保存成功！");
		String img = b.find("users", "stfid", "1701").getString("imgfile");
		assertTrue(img, img.startsWith("http://127.0.0.1:") && img.endsWith("/photo/" + photo.getName()));
		m = build(MessageActivity.class, new Intent());
		// Reloading the profile stores the served URL in the STFIDIMG pref, so the test waits for
		// it before clicking the avatar.
		waitFor(() -> img.equals(Pref.getString(RuntimeEnvironment.getApplication(), "STFIDIMG", null)));
		m.findViewById(R.id.message_Img).performClick();
		Intent served = nextStarted(ViewFullImg.class);
		assertEquals(img, served.getStringExtra("url"));
		// the replacement serves the uploaded bytes: the viewer decodes the 300 px crop
		waitDecoded(served, 300);
	}

	/** Opens the full-size viewer with the intent and waits until it shows a picture of that width. */
	private static void waitDecoded(Intent viewer, int width) throws Exception {
		// Building the viewer from the intent starts its image load, and the loop below waits for
		// the result.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) build(ViewFullImg.class, viewer)
				.findViewById(R.id.iv);
		android.widget.ImageView got = (android.widget.ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		// Only a plain BitmapDrawable counts, so the check passes once the decoded bitmap is in
		// place at the expected width.
		waitFor(() -> got.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) got.getDrawable()).getBitmap().getWidth() == width);
	}

	@Test
	public void labelsAreAddedDeletedSavedAndShownAgain() throws Exception {
		login("1701");
		MessageActivity m = build(MessageActivity.class, new Intent());
		m.findViewById(R.id.message_LL_XingQu).performClick();
		Intent open = nextStarted(PersionalLableAddActivity01.class);
		final PersionalLableAddActivity01 p = build(PersionalLableAddActivity01.class, open);
		// User 1701's seeded labels are "摄影" and "旅行", in that order.
		waitFor(() -> labels(p).equals(Arrays.asList("摄影", "旅行")));
		addLabel(p, "羽毛球");
		// Clicking a label's button opens a delete dialog, and its sure button removes the label.
		for (Button label : buttons(p.findViewById(R.id.per_lab_add_ll)))
			if ("摄影".equals(label.getText().toString()))
				label.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		// The new label is appended after the remaining ones.
		assertEquals(Arrays.asList("旅行", "羽毛球"), labels(p));
		save(p, R.id.menu_bar_common_btn, "保存成功！");
		// The saved labels are joined with "#" in the perflag field.
		assertEquals("旅行#羽毛球", b.find("users", "stfid", "1701").getString("perflag"));
		// Building the screen again with the same intent proves the labels are read back from the
		// backend.
		final PersionalLableAddActivity01 again = build(PersionalLableAddActivity01.class, open);
		waitFor(() -> labels(again).equals(Arrays.asList("旅行", "羽毛球")));
	}

	@Test
	public void workExperienceIsListedAndAdded() throws Exception {
		login("1701");
		MessageActivity m = build(MessageActivity.class, new Intent());
		m.findViewById(R.id.message_LL_GongZuoJingLi).performClick();
		WorkExperienceActivity w = build(WorkExperienceActivity.class, nextStarted(WorkExperienceActivity.class));
		ListView lv = (ListView) w.findViewById(R.id.WorkExperience_LV);
		// Each row reads "company|start  至  end", with two spaces on both sides of 至 and months
		// without padding.
		waitFor(() -> rows(lv).contains("杭州云帆网络科技有限公司|2014-7  至  2017-6"));
		w.findViewById(R.id.WorkExperience_Btn).performClick();
		IntentForResult add = started(w, AddWorkExperienceActivity.class);
		Activity a = build(AddWorkExperienceActivity.class, add.intent);
		a.findViewById(R.id.AddWorkExperience_LL_01_ET).performClick();
		IntentForResult r = started(a, AddGongSiMingChengActivity.class);
		Activity picker = build(AddGongSiMingChengActivity.class, r.intent);
		assertEquals(Arrays.asList("上海启明科技有限公司"), typeInPicker(picker, "启明"));
		clickRow((ListView) picker.findViewById(R.id.add_gong_si_list_lv), 0);
		answer(a, r, picker);
		a.findViewById(R.id.AddWorkExperience_LL_02_ET).performClick();
		r = started(a, AddZhiWeiActivity.class);
		picker = build(AddZhiWeiActivity.class, r.intent);
		typeInPicker(picker, "架构师");
		picker.findViewById(R.id.add_gong_si_sure_btn).performClick();
		answer(a, r, picker);
		a.findViewById(R.id.AddWorkExperience_LL_03_TV).performClick();
		// Month 6 counts from zero, so the start shows as "2017-7".
		setDate(2017, 6, 1);
		// Ticking the checkbox sets the end to "至今" without opening a date dialog.
		a.findViewById(R.id.AddWorkExperience_LL_06_CB).performClick();
		assertEquals("至今", text(a, R.id.AddWorkExperience_LL_04_TV));
		((EditText) a.findViewById(R.id.AddWorkExperience_ET)).setText("负责平台架构");
		save(a, R.id.AddWorkExperience_Btn, "添加成功！");
		answer(w, add, a);
		// The added experience is expected first in the reloaded list.
		waitFor(() -> rows(lv).get(0).equals("上海启明科技有限公司|2017-7  至  至今"));
		// The new row is found by user and company, because its id is assigned outside the test.
		JSONObject row = row("res_work", "1701", "comp", "上海启明科技有限公司");
		assertEquals("架构师", row.getString("job"));
		assertEquals("负责平台架构", row.getString("note"));
	}

	@Test
	public void workExperienceIsChangedAndDeleted() throws Exception {
		login("1702");
		// Rows are seeded straight into res_work with the logged-in STFID, so the list shows them
		// without any screen being used to add them.
		work("1791", "北京蓝海信息技术有限公司", "测试工程师", "2012-3", "2015-8");
		work("1792", "杭州云帆网络科技有限公司", "产品经理", "2015-9", "至今");
		WorkExperienceActivity w = build(WorkExperienceActivity.class, new Intent());
		ListView lv = (ListView) w.findViewById(R.id.WorkExperience_LV);
		waitFor(() -> rows(lv).size() == 2);
		// Row index 1 is the first seeded experience, "测试工程师", as the assertion on the update
		// screen shows.
		clickRow(lv, 1);
		IntentForResult upd = started(w, UpdateWorkExperienceActivity.class);
		Activity u = build(UpdateWorkExperienceActivity.class, upd.intent);
		assertEquals("测试工程师", text(u, R.id.UpdateWorkExperience_LL_02_ET));
		u.findViewById(R.id.UpdateWorkExperience_LL_01_ET).performClick();
		IntentForResult r = started(u, XiuGaiGongSiMingChengActivity.class);
		Activity picker = build(XiuGaiGongSiMingChengActivity.class, r.intent);
		// The company picker used when changing an experience starts with the current company name
		// in its box.
		assertEquals("北京蓝海信息技术有限公司", text(picker, R.id.add_gong_si_text_et));
		typeInPicker(picker, "北京蓝海科技");
		picker.findViewById(R.id.add_gong_si_sure_btn).performClick();
		answer(u, r, picker);
		u.findViewById(R.id.UpdateWorkExperience_LL_04_TV).performClick();
		// Month 0 counts from zero, so the end becomes "2016-1", the value the row and etime show
		// below.
		setDate(2016, 0, 1);
		save(u, R.id.UpdateWorkExperience_Btn_Save, "修改成功！");
		answer(w, upd, u);
		waitFor(() -> rows(lv).contains("北京蓝海科技|2012-3  至  2016-1"));
		assertEquals("2016-1", b.find("res_work", "id", "1791").getString("etime"));

		// The long press opens a delete dialog for row 0, the experience with id 1792, and
		// confirming it removes that row from the backend.
		longPressAndConfirm(lv, 0, "删除成功！");
		assertEquals(Arrays.asList("北京蓝海科技|2012-3  至  2016-1"), rows(lv));
		assertNull(b.find("res_work", "id", "1792"));
	}

	@Test
	public void educationIsListedAndAdded() throws Exception {
		login("1701");
		MessageActivity m = build(MessageActivity.class, new Intent());
		m.findViewById(R.id.message_LL_JiaoYuJingLi).performClick();
		EdExperienceActivity e = build(EdExperienceActivity.class, nextStarted(EdExperienceActivity.class));
		ListView lv = (ListView) e.findViewById(R.id.JiaoYuJingLi_LV);
		// Education rows use the same "name|period" layout as work rows.
		waitFor(() -> rows(lv).contains("浙江大学|2010-9  至  2014-6"));
		e.findViewById(R.id.JiaoYuJingLi_Btn).performClick();
		IntentForResult add = started(e, AddEdExperienceActivity.class);
		Activity a = build(AddEdExperienceActivity.class, add.intent);
		a.findViewById(R.id.AddJiaoYuJingLi_LL_01_ET).performClick();
		IntentForResult r = started(a, AddXueXiaoMingChengActivity.class);
		Activity picker = build(AddXueXiaoMingChengActivity.class, r.intent);
		assertEquals(Arrays.asList("复旦大学"), typeInPicker(picker, "复旦"));
		clickRow((ListView) picker.findViewById(R.id.add_gong_si_list_lv), 0);
		answer(a, r, picker);
		a.findViewById(R.id.AddJiaoYuJingLi_LL_02_ET).performClick();
		r = started(a, AddZhuanYeActivity.class);
		picker = build(AddZhuanYeActivity.class, r.intent);
		assertEquals(Arrays.asList("软件工程"), typeInPicker(picker, "软件"));
		clickRow((ListView) picker.findViewById(R.id.add_gong_si_list_lv), 0);
		answer(a, r, picker);
		a.findViewById(R.id.AddJiaoYuJingLi_LL_03_TV).performClick();
		// Item 2 of the degree list is "硕士".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("硕士", text(a, R.id.AddJiaoYuJingLi_LL_03_TV));
		a.findViewById(R.id.AddJiaoYuJingLi_LL_04_TV).performClick();
		// Month 8 counts from zero and shows as "2014-9"; month 5 below shows as "2017-6".
		setDate(2014, 8, 1);
		a.findViewById(R.id.AddJiaoYuJingLi_LL_05_TV).performClick();
		setDate(2017, 5, 1);
		save(a, R.id.AddJiaoYuJingLi_Btn, "添加成功！");
		answer(e, add, a);
		waitFor(() -> rows(lv).get(0).equals("复旦大学|2014-9  至  2017-6"));
		JSONObject row = row("res_edu", "1701", "school", "复旦大学");
		assertEquals("软件工程", row.getString("pro"));
		assertEquals("硕士", row.getString("edu"));
	}

	@Test
	public void educationIsChangedAndDeleted() throws Exception {
		login("1702");
		edu("1793", "上海交通大学", "市场营销", "本科", "2006-9", "2010-6");
		edu("1794", "复旦大学", "金融学", "硕士", "2010-9", "2012-6");
		EdExperienceActivity e = build(EdExperienceActivity.class, new Intent());
		ListView lv = (ListView) e.findViewById(R.id.JiaoYuJingLi_LV);
		waitFor(() -> rows(lv).size() == 2);
		// Index 1 is the first seeded education, "本科" at 上海交通大学 with id 1793.
		clickRow(lv, 1);
		IntentForResult upd = started(e, UpdateEdExperienceActivity.class);
		Activity u = build(UpdateEdExperienceActivity.class, upd.intent);
		assertEquals("本科", text(u, R.id.GengXinJiaoYuJingLi_LL_03_TV));
		u.findViewById(R.id.GengXinJiaoYuJingLi_LL_02_ET).performClick();
		IntentForResult r = started(u, XiuGaiZhuanYeActivity.class);
		Activity picker = build(XiuGaiZhuanYeActivity.class, r.intent);
		assertEquals("市场营销", text(picker, R.id.add_gong_si_text_et));
		assertEquals(Arrays.asList("计算机科学与技术"), typeInPicker(picker, "计算机"));
		clickRow((ListView) picker.findViewById(R.id.add_gong_si_list_lv), 0);
		answer(u, r, picker);
		u.findViewById(R.id.GengXinJiaoYuJingLi_LL_03_TV).performClick();
		// Item 0 of the degree list is stored as "专科".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		save(u, R.id.GengXinJiaoYuJingLi_Btn_Save, "修改成功！");
		// The old adapter is remembered, and a new adapter object is taken as the sign that the
		// list was loaded again.
		Object shown = lv.getAdapter();
		answer(e, upd, u);
		waitFor(() -> lv.getAdapter() != shown); // the list is read again
		JSONObject row = b.find("res_edu", "id", "1793");
		assertEquals("计算机科学与技术", row.getString("pro"));
		assertEquals("专科", row.getString("edu"));

		// Deleting row 0 removes id 1794 and leaves only the first seeded education.
		longPressAndConfirm(lv, 0, "删除成功！");
		assertEquals(Arrays.asList("上海交通大学|2006-9  至  2010-6"), rows(lv));
		assertNull(b.find("res_edu", "id", "1794"));
	}

	// ---- rules and error paths ----

	@Test
	public void experienceNeedsEveryFieldAndItsEndIsKeptAfterItsStart() throws Exception {
		login("1701");
		// The count of both tables is taken so the test can show that no rejected save added a
		// row.
		int stored = b.table("res_work").size() + b.table("res_edu").size();
		Activity a = build(AddWorkExperienceActivity.class, new Intent());
		((TextView) a.findViewById(R.id.AddWorkExperience_LL_01_ET)).setText("北京蓝海信息技术有限公司");
		((TextView) a.findViewById(R.id.AddWorkExperience_LL_02_ET)).setText("产品经理");
		a.findViewById(R.id.AddWorkExperience_LL_03_TV).performClick();
		setDate(2016, 4, 1);
		// Without an end date the save only toasts.
		toastOn(a, R.id.AddWorkExperience_Btn, "请输入完整"); // no end yet
		a.findViewById(R.id.AddWorkExperience_LL_04_TV).performClick();
		// Without the clamp the end would read "2015-3"; it stays at the start, "2016-5".
		setDate(2015, 2, 1); // before the start: the picker stops at the start
		assertEquals("2016-5", text(a, R.id.AddWorkExperience_LL_04_TV));

		Activity ed = build(AddEdExperienceActivity.class, new Intent());
		((TextView) ed.findViewById(R.id.AddJiaoYuJingLi_LL_01_ET)).setText("浙江大学");
		((TextView) ed.findViewById(R.id.AddJiaoYuJingLi_LL_02_ET)).setText("软件工程");
		ed.findViewById(R.id.AddJiaoYuJingLi_LL_04_TV).performClick();
		setDate(2010, 8, 1);
		// The checkbox supplies the end, so the save below is refused only for the empty degree.
		ed.findViewById(R.id.AddJiaoYuJingLi_LL_06_CB).performClick();
		toastOn(ed, R.id.AddJiaoYuJingLi_Btn, "请输入完整"); // no degree
		assertEquals(stored, b.table("res_work").size() + b.table("res_edu").size());

		// changing one: the start can't pass the end, the end can't go before the start
		work("1795", "上海启明科技有限公司", "测试工程师", "2013-4", "2014-10");
		// The stored row is copied into a new JSONObject and sent as the "json" extra, just as the
		// list would pass an item on.
		JSONObject item = new JSONObject();
		item.putAll(b.find("res_work", "id", "1795"));
		Activity u = build(UpdateWorkExperienceActivity.class, new Intent().putExtra("json", item.toJSONString()));
		u.findViewById(R.id.UpdateWorkExperience_LL_03_TV).performClick();
		// Asking for a start of "2016-1" is clamped to the end, so the start becomes "2014-10".
		setDate(2016, 0, 1);
		assertEquals("2014-10", text(u, R.id.UpdateWorkExperience_LL_03_TV));
		u.findViewById(R.id.UpdateWorkExperience_LL_04_TV).performClick();
		// The start is now "2014-10", so an end of "2010-1" is clamped to "2014-10" as well.
		setDate(2010, 0, 1);
		assertEquals("2014-10", text(u, R.id.UpdateWorkExperience_LL_04_TV));
		((TextView) u.findViewById(R.id.UpdateWorkExperience_LL_02_ET)).setText("");
		toastOn(u, R.id.UpdateWorkExperience_Btn_Save, "请输入完整");
		// The refused save leaves the stored job unchanged.
		assertEquals("测试工程师", b.find("res_work", "id", "1795").getString("job"));
	}

	@Test
	public void pickersAskForANameAndOfferOnlyTheirOwnKind() throws Exception {
		login("1702");
		Activity comp = build(AddGongSiMingChengActivity.class, new Intent());
		// The company picker offers no school names, so "大学" lists nothing.
		assertEquals(Arrays.asList(), typeInPicker(comp, "大学"));
		((EditText) comp.findViewById(R.id.add_gong_si_text_et)).setText("");
		// An empty name makes the sure button toast, and the picker does not finish.
		toastOn(comp, R.id.add_gong_si_sure_btn, "请输入公司名！");
		assertFalse(comp.isFinishing());
		Activity school = build(AddXueXiaoMingChengActivity.class, new Intent());
		assertTrue(typeInPicker(school, "大学").containsAll(Arrays.asList("浙江大学", "复旦大学", "上海交通大学")));
		// A lone "." matches no school name.
		assertEquals(Arrays.asList(), typeInPicker(school, "."));
		Activity major = build(AddZhuanYeActivity.class, new Intent());
		// With an empty box, the major picker's sure button toasts "请输入职位名称！" and the screen stays
		// open.
		typeInPicker(major, "");
		toastOn(major, R.id.add_gong_si_sure_btn, "请输入职位名称！");
		assertFalse(major.isFinishing());
	}

	@Test
	public void profileNeedsANameAndAVerifiedOneKeepsNameSexAndBirth() throws Exception {
		login("1701");
		MessageActivity m = build(MessageActivity.class, new Intent());
		EditText name = (EditText) m.findViewById(R.id.message_LL_name_et);
		String saved = b.find("users", "stfid", "1701").getString("name");
		waitText(name, saved);
		// A lone space is refused like an empty name.
		name.setText(" ");
		toastOn(m, R.id.menu_bar_common_btn, "请填写姓名！");
		assertFalse(m.isFinishing());
		// Both the USERID pref and the backend row keep the previous name.
		assertEquals(saved, Pref.getString(m, "USERID", null));
		assertEquals(saved, b.find("users", "stfid", "1701").getString("name"));

		// For user 1702, the seed makes the name field disabled and the birthday and gender rows
		// unclickable.
		login("1702");
		m = build(MessageActivity.class, new Intent());
		EditText locked = (EditText) m.findViewById(R.id.message_LL_name_et);
		waitText(locked, "孙磊");
		assertFalse(locked.isEnabled());
		assertFalse(m.findViewById(R.id.message_LL_birthday).isClickable());
		assertFalse(m.findViewById(R.id.message_RL_gender).isClickable());
		assertEquals("1988-12-22", text(m, R.id.message_LL_birthday_txt));
	}

	@Test
	public void labelsAreAtMostTenAndNeverEmpty() throws Exception {
		login("1702");
		PersionalLableAddActivity01 p = build(PersionalLableAddActivity01.class, new Intent());
		p.findViewById(R.id.per_lab_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming an empty label toasts and leaves the dialog showing.
		toastOn(d.findViewById(R.id.add_per_dia_sure), "请输入标签");
		assertTrue(d.isShowing());
		d.findViewById(R.id.add_per_dia_cancel).performClick();
		// Ten labels fill the list up to the limit.
		for (int i = 1; i <= 10; i++)
			addLabel(p, "标签" + i);
		assertEquals(10, labels(p).size());
		Dialog last = ShadowDialog.getLatestDialog();
		toastOn(p.findViewById(R.id.per_lab_add), "标签数量已经达到数量， 已不能再新增");
		// At ten labels the add button only toasts, so the latest dialog is still the same object
		// as before.
		assertTrue(ShadowDialog.getLatestDialog() == last);
	}

	// ---- helpers ----

	/** The prefs Login saves for a user of the seed. */
	private void login(String stfid) throws Exception {
		// This stores the prefs for the seeded user; every test calls it before building a screen.
		TestServers.login(stfid);
	}

	/**
	 * The row takes its stfid from the STFID pref, so login must run before seeding.
	 */
	private void work(String id, String comp, String job, String stime, String etime) {
		JSONObject r = new JSONObject();
		r.put("id", id);
		r.put("stfid", Pref.getString(RuntimeEnvironment.getApplication(), "STFID", null));
		r.put("comp", comp);
		r.put("job", job);
		r.put("stime", stime);
		r.put("etime", etime);
		r.put("note", "");
		b.table("res_work").add(r);
	}

	/**
	 * The row takes its stfid from the STFID pref, as work's does.
	 */
	private void edu(String id, String school, String pro, String edu, String stime, String etime) {
		JSONObject r = new JSONObject();
		r.put("id", id);
		r.put("stfid", Pref.getString(RuntimeEnvironment.getApplication(), "STFID", null));
		r.put("school", school);
		r.put("pro", pro);
		r.put("edu", edu);
		r.put("stime", stime);
		r.put("etime", etime);
		r.put("note", "");
		b.table("res_edu").add(r);
	}

	/** The user's row of a table whose field holds the value. */
	private JSONObject row(String table, String stfid, String field, String value) {
		// The table is scanned linearly and the first row matching both user and field wins; with
		// no match, the test fails with an AssertionError.
		for (Object o : b.table(table))
			if (stfid.equals(((JSONObject) o).getString("stfid")) && value.equals(((JSONObject) o).getString(field)))
				return (JSONObject) o;
		throw new AssertionError("no " + value + " in " + table);
	}

	private static <T extends Activity> T build(Class<T> c, Intent i) {
		// Each call builds a new activity that has run through create, start and resume.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next screen the activity started for a result; it must be of the given class. */
	private static IntentForResult started(Activity from, Class<?> c) {
		// Each call uses up one launch from the activity's queue, so two calls in a row read two
		// different launches.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(r);
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/** The last started screen of the given class. */
	private static Intent nextStarted(Class<?> c) {
		// The whole queue is drained. Intents without a component are skipped, and only the last
		// match of the class is returned.
		Intent i, found = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
				found = i;
		assertNotNull(found);
		return found;
	}

	/** Hands a finished screen's answer back to the screen that started it. */
	private static void answer(Activity caller, IntentForResult r, Activity callee) {
		// The callee must already be finishing, otherwise its result code and intent would not be
		// final.
		assertTrue(callee.isFinishing());
		shadowOf(caller).callOnActivityResult(r.requestCode, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Sets the latest date dialog and presses its OK button. */
	private static void setDate(int year, int month, int day) {
		// The latest dialog must be a DatePickerDialog; months count from zero here.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getDatePicker().updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without idling the main looper, the picker's listener would not have run before the next
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog posts its button's click
	}

	/** Waits for a picker's entries, types into its box and gives the names it lists then. */
	private static List<String> typeInPicker(Activity picker, String typed) throws Exception {
		ListView lv = (ListView) picker.findViewById(R.id.add_gong_si_list_lv);
		// A set item-click listener is the sign that the picker's entries have loaded; typing
		// before then would filter an empty list.
		waitFor(() -> lv.getOnItemClickListener() != null);
		((EditText) picker.findViewById(R.id.add_gong_si_text_et)).setText(typed);
		List<String> names = new ArrayList<String>();
		// The names are read from each row's tv1 view; if the list has no adapter, the result is
		// an empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv1)).getText().toString());
		return names;
	}

	private static void clickRow(ListView lv, int pos) {
		// A fresh row view is built for the click, and the row's position is passed as its id as
		// well.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private static void choose(Activity a, int list, String name) {
		ListView lv = (ListView) a.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(lv.getAdapter().getItem(i))) {
				clickRow(lv, i);
				return;
			}
		fail(name + " is not offered");
	}

	/** An experience list's rows as "name|period". */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		// Each row view is built anew from the adapter, so the text reflects the adapter's current
		// data rather than what is on screen.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) v.findViewById(R.id.workexperience_item_LL_COMP)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.workexperience_item_LL_TV)).getText());
		}
		return rows;
	}

	private static void longPressAndConfirm(ListView lv, int pos, String toast) throws Exception {
		// The long-click listener is called directly with a freshly built row view, and then the
		// delete dialog's sure button is pressed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		toastOn(ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure), toast);
	}

	private static void addLabel(Activity p, String label) {
		// No toast is awaited, so the label is assumed to be added as soon as the dialog's sure
		// button is clicked.
		p.findViewById(R.id.per_lab_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.add_per_text)).setText(label);
		d.findViewById(R.id.add_per_dia_sure).performClick();
	}

	private static List<String> labels(Activity p) {
		List<String> names = new ArrayList<String>();
		for (Button label : buttons(p.findViewById(R.id.per_lab_add_ll)))
			names.add(label.getText().toString());
		return names;
	}

	/**
	 * A depth-first walk collects buttons in layout order, which sets the label order that the
	 * tests compare.
	 */
	private static List<Button> buttons(View v) {
		List<Button> found = new ArrayList<Button>();
		if (v instanceof Button)
			found.add((Button) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(buttons(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	/** Presses a save button and waits for the answer's toast. */
	private static void save(Activity a, int button, String toast) throws Exception {
		// A save is just a click that must end in the given toast.
		toastOn(a, button, toast);
	}

	private static void toastOn(Activity a, int button, String toast) throws Exception {
		toastOn(a.findViewById(button), toast);
	}

	/** Clicks and waits for the toast the click leads to. */
	private static void toastOn(View button, String toast) throws Exception {
		// The toast count is taken before the click, so a toast left from an earlier step cannot
		// end the wait.
		int before = ShadowToast.shownToastCount();
		button.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(TextView v, String text) throws Exception {
		waitFor(() -> text.equals(v.getText().toString()));
	}

	private static void waitFor(TestServers.Check c) throws Exception {
		// Polling is delegated to TestServers.waitFor, so the timeout and looper handling are
		// whatever it does.
		TestServers.waitFor(c);
	}
}
