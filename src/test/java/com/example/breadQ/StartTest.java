package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.mi.ui.BreadQActivity;
import com.quametec.tools.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * Starts the program as a user does: the replacements on loopback, the launcher activity from the
 * manifest, the login screen, the seeded user, the main screen and its six tabs. It prints the
 * screens it reaches; the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherToMainScreen() throws Exception {
		TestServers.backend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The app's launcher is the one under the app's own name; the older module's main screen
		// has a launcher entry of its own, with its own label.
		ActivityInfo start = null;
		for (ResolveInfo r : found)
			if (r.activityInfo.labelRes == 0 && r.activityInfo.nonLocalizedLabel == null)
				start = r.activityInfo;
		Class<? extends Activity> launcher = Class.forName(start.name).asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcher, main).setup().get();
		System.out.println("screen: " + welcome.getClass().getSimpleName());

		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] next = new Intent[1];
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = app.getNextStartedActivity()) != null;
			}
		});
		assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
		final Login login = Robolectric.buildActivity(Login.class, next[0]).setup().get();
		System.out.println("screen: " + login.getClass().getSimpleName());
		((EditText) login.findViewById(R.id.name)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		TestServers.waitFor(new TestServers.Check() {
			public boolean done() {
				return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
			}
		});
		assertEquals("1001", Pref.getString(login, Pref.STFID, null));
		Intent toMain = next[0];
		assertEquals(BreadQActivity.class.getName(), toMain.getComponent().getClassName());

		BreadQActivity home = Robolectric.buildActivity(BreadQActivity.class, toMain).setup().get();
		System.out.println("screen: " + home.getClass().getSimpleName());
		assertEquals(0, BreadQActivity.mViewPager.getCurrentItem());
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.main_RG);
		for (int i = 0; i < 6; i++) {
			((RadioButton) tabs.getChildAt(i)).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(i, BreadQActivity.mViewPager.getCurrentItem());
			Fragment tab = ((FragmentPagerAdapter) BreadQActivity.mViewPager.getAdapter()).getItem(i);
			assertTrue(tab.isAdded() && tab.getView() != null);
			System.out.println("tab " + (i + 1) + ": " + tab.getClass().getSimpleName());
		}
		assertTrue(!home.isFinishing());
	}
}
