/*
 * Checks that each bottom tab of the main screen starts its own screen. The mine tab starts the
 * login screen until a user is logged in, and the user info screen after that.
 */
package com.telnenia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.message.MessageActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.activity.weipai.WeiPaiActivity;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void eachTabOpensItsScreen() {
		MainActivity main = launch(MainActivity.class, null);
		int[] tabs = { R.id.main_tab_home, R.id.main_tab_weipai, R.id.main_tab_found, R.id.main_tab_message, R.id.main_tab_mine };
		Class<?>[] screens = { TelneNiaActivity.class, WeiPaiActivity.class, LocalPeopleActivity.class, MessageActivity.class,
				LoginActivity.class }; // 我的 asks for login first
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), next(main));
		}
		// next removes each started activity as it reads it, so nothing is left once every tab has
		// been checked.
		assertNull(shadowOf(main).getNextStartedActivity());
		loginAs("main-mine");
		main.findViewById(R.id.main_tab_mine).performClick();
		assertEquals(UserBaseInfoActivity.class.getName(), next(main));
	}
}
