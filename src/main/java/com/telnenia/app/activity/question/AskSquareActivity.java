/*
 * Shows a three-tab question square: a ViewPager holds three AskLastestFragment pages built with
 * indices 0, 1 and 2, and a header row of three tabs mirrors the selected page. Tapping a tab only
 * moves the pager. The pager's page-change listener then calls setCurrTop to recolor the header,
 * so tabs and pages stay in step through the pager. The publish button opens the login screen or
 * the ask screen, depending on AppContext's login state.
 */
package com.telnenia.app.activity.question;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.question.fragment.AskLastestFragment;
import com.telnenia.app.activity.question.fragment.adapter.AskFragmentPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 提问广场的Activity
 */
public class AskSquareActivity extends FragmentActivity {

	// 其中的Fragment
	private ViewPager vpagerAskSquare;
	// 用户登录信息的全局类
	private AppContext appContext;

	// 顶部的单击事件
	private RelativeLayout rl_one;
	private RelativeLayout rl_two;
	private RelativeLayout rl_three;

	// 放的内容
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;

	// 下面的线
	private View v_one;
	private View v_two;
	private View v_three;

	// 默认的位置
	private int currIndex = 0;
	/**
	 * Index of the page shown and highlighted at startup.
	 */
	private int currItem = 0;

	// 发起提问的按钮
	private LinearLayout ll_publish_ask;

	// 展示的列表
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_square);
		// Kept for the publish listener, which asks it whether the user is logged in.
		appContext = (AppContext) getApplication();
		initView();

	}

	// 初始化
	private void initView() {
		// 初始化上面的三个选择的内容
		vpagerAskSquare = (ViewPager) findViewById(R.id.vpager_ask_square);
		rl_one = (RelativeLayout) findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);

		v_one = findViewById(R.id.v_one);
		v_two = findViewById(R.id.v_two);
		v_three = findViewById(R.id.v_three);

		tv_one.setText("最新");
		tv_two.setText("悬赏");
		tv_three.setText("精华");

		ll_publish_ask = (LinearLayout) findViewById(R.id.ll_publish_ask);

		fragmentsList = new ArrayList<Fragment>();

		// The int argument picks which list each page shows. List order must match the tab indices
		// 0, 1 and 2 that setCurrTop and the tab click handlers use.
		Fragment lastestFragment = AskLastestFragment.newInstance(0);
		Fragment rewardFragment = AskLastestFragment.newInstance(1);
		Fragment essenceFragment = AskLastestFragment.newInstance(2);

		fragmentsList.add(lastestFragment);
		fragmentsList.add(rewardFragment);
		fragmentsList.add(essenceFragment);

		vpagerAskSquare.setAdapter(new AskFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		// The listener is attached only after this call, so onPageSelected does not fire for the
		// first page; setCurrTop(currItem) below paints the initial highlight instead.
		vpagerAskSquare.setCurrentItem(currItem);
		vpagerAskSquare.setOnPageChangeListener(askPageChangeListener);

		rl_one.setOnClickListener(widgetAskBtnClick(rl_one));
		rl_two.setOnClickListener(widgetAskBtnClick(rl_two));
		rl_three.setOnClickListener(widgetAskBtnClick(rl_three));

		setCurrTop(currItem);

		ll_publish_ask.setOnClickListener(publishAskLis);
	}

	/**
	 * 设置当前的布局，改变背景色
	 * 
	 * @param currItem
	 */
	public void setCurrTop(final int currItem) {
		// Resets all three tabs to the default look, then highlights only the one at currItem. A
		// value outside 0–2 leaves every tab in its default look. Example: currItem 1 gives rl_two
		// background (243,209,213), v_two underline (229,82,90) and tv_two text (250,116,131).
		int rl_defColor = Color.rgb(243, 244, 247);
		int tv_defColor = Color.rgb(156, 157, 161);

		rl_one.setBackgroundColor(rl_defColor);
		rl_two.setBackgroundColor(rl_defColor);
		rl_three.setBackgroundColor(rl_defColor);

		// Unselected underlines take the row background color, so only the selected tab's line
		// stands out.
		v_one.setBackgroundColor(rl_defColor);
		v_two.setBackgroundColor(rl_defColor);
		v_three.setBackgroundColor(rl_defColor);

		tv_one.setTextColor(tv_defColor);
		tv_two.setTextColor(tv_defColor);
		tv_three.setTextColor(tv_defColor);

		int rl_currColor = Color.rgb(243, 209, 213);
		int v_currColor = Color.rgb(229, 82, 90);
		int tv_currColor = Color.rgb(250, 116, 131);
		if (currItem == 0) {
			rl_one.setBackgroundColor(rl_currColor);
			v_one.setBackgroundColor(v_currColor);
			tv_one.setTextColor(tv_currColor);
		} else if (currItem == 1) {
			rl_two.setBackgroundColor(rl_currColor);
			v_two.setBackgroundColor(v_currColor);
			tv_two.setTextColor(tv_currColor);
		} else if (currItem == 2) {
			rl_three.setBackgroundColor(rl_currColor);
			v_three.setBackgroundColor(v_currColor);
			tv_three.setTextColor(tv_currColor);
		}
	}

	/**
	 * 发表疑问
	 */
	private View.OnClickListener publishAskLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 判断是否登录，如果没有登录要求主动登录
			if (!appContext.isLogin()) {
				startActivity(new Intent(AskSquareActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(AskSquareActivity.this,
						PublishAskActivity.class));
			}
		}
	};

	/**
	 * 顶部的按钮添加一个事件
	 * 
	 * @param btn
	 */
	private View.OnClickListener widgetAskBtnClick(final RelativeLayout btn) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Matches the captured layout by reference against the fields. The header is
				// recolored later by onPageSelected, not here.
				if (btn == rl_one) {
					vpagerAskSquare.setCurrentItem(0);
				}
				if (btn == rl_two) {
					vpagerAskSquare.setCurrentItem(1);
				}
				if (btn == rl_three) {
					vpagerAskSquare.setCurrentItem(2);
				}
			}
		};
	}

	// viewPager的切换监听
	private ViewPager.OnPageChangeListener askPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the newly selected page index, 0–2 with three fragments, so it maps straight
			// onto the tab order.
			setCurrTop(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
