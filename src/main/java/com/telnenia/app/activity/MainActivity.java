package com.telnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.message.MessageActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.activity.weipai.WeiPaiActivity;

/**
 * 主界面: the tab bar; each tab opens one of the app's top screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] TABS = { R.id.main_tab_home, R.id.main_tab_weipai, R.id.main_tab_found,
			R.id.main_tab_message, R.id.main_tab_mine };
	private static final Class<?>[] SCREENS = { TelneNiaActivity.class, WeiPaiActivity.class,
			LocalPeopleActivity.class, MessageActivity.class, UserBaseInfoActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// 我的 asks for login first and opens the profile only when logged in
			if (TABS[i] == v.getId() && !(SCREENS[i] == UserBaseInfoActivity.class
					&& ((AppContext) getApplication()).showLogin(this))) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
