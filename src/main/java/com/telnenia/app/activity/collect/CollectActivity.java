/*
 * Shows one user's collected items in a swipeable pager under a header tab strip. onCreate reads
 * "uid" and "nickname" from the launching Intent, then initView sets the title, gives each page
 * fragment that uid and binds the pager. Tapping a tab only moves the pager. The pager's
 * page-selected callback then recolours the tabs through setCurrTop, so the highlight follows the
 * pager's state rather than the click. The FinalBitmap created in onCreate is cleared when the
 * activity is destroyed.
 */
package com.telnenia.app.activity.collect;

import android.content.Context;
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
import com.telnenia.app.activity.collect.fregment.AskCollectFragment;
import com.telnenia.app.activity.collect.fregment.CompayCollectFragment;
import com.telnenia.app.activity.collect.fregment.WeipaiCollectFragment;
import com.telnenia.app.activity.question.fragment.adapter.AskFragmentPagerAdapter;
import com.telnenia.app.adapter.TelneniaListviewAdapter;
import com.telnenia.app.common.ListComm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CollectActivity extends FragmentActivity {

	private Context mContext;
	private AppContext appContext;
	private FinalBitmap fb;
	private ViewPager vpagerAskSquare;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Only the starting page. It is passed to setCurrentItem and setCurrTop but never updated on
	 * swipes, because setCurrTop's parameter of the same name shadows it.
	 */
	private int currItem = 0; // 当前页面，默认为0页
	private String uid;
	private String nickname;
	private RelativeLayout rl_one;
	private RelativeLayout rl_two;
	private RelativeLayout rl_three;
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private View v_one;
	private View v_two;
	private View v_three;
	private LinearLayout ll_back;

	private TextView txtHeadTitle;
	private List<Map> telneniaList = new ArrayList<Map>();
	private TelneniaListviewAdapter telneNiaListAdapter;
	ListComm listComm;

	public void initListView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		mContext = this;
		appContext = (AppContext) getApplication();
		fb = FinalBitmap.create(this);
		// Sets the default avatar drawable that the loader shows while an image is still loading.
		fb.configLoadingImage(R.drawable.user_header_default_n);

		Intent intent = getIntent();
		// The Intent must carry "uid". If it is missing, uid is null and the uid.equals call in
		// initSeeUserTelnenia throws during onCreate.
		uid = intent.getStringExtra("uid");
		nickname = intent.getStringExtra("nickname");
		initView();
		initListView();
	}

	/**
	 * Finds all views first: initSeeUserTelnenia() and setCurrTop() both write to them and must run
	 * after these lookups.
	 */
	private void initView() {
		txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		vpagerAskSquare = (ViewPager) this.findViewById(R.id.vpager_ask_square);
		rl_one = (RelativeLayout) findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		v_one = findViewById(R.id.v_one);
		v_two = findViewById(R.id.v_two);
		v_three = findViewById(R.id.v_three);
		tv_one.setText("捡人");
		tv_two.setText("问答");
		tv_three.setText("微拍");

		// The third tab is hidden, so only the first two tabs can be tapped.
		rl_three.setVisibility(View.GONE);
		
		initSeeUserTelnenia();
		
		// List order fixes the page indexes: 0 is CompayCollectFragment for tab one and 1 is
		// AskCollectFragment for tab two, matching the indexes used by widgetAskBtnClick and
		// setCurrTop.
		fragmentsList = new ArrayList<Fragment>();
		Fragment allFragment = CompayCollectFragment.newInstance(uid);
		Fragment related = AskCollectFragment.newInstance(uid);
		WeipaiCollectFragment.newInstance(uid);
		fragmentsList.add(allFragment);
		fragmentsList.add(related);
		vpagerAskSquare.setAdapter(new AskFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// 设置ViewPager当前页
		vpagerAskSquare.setCurrentItem(currItem);
		// 绑定ViewPager事件，滑动ViewPager时发生变化
		vpagerAskSquare.setOnPageChangeListener(askPageChangeListener);
		// The listener is attached after setCurrentItem, so the starting page fires no selection
		// callback. The explicit setCurrTop call that follows colours the starting tab instead.
		rl_one.setOnClickListener(widgetAskBtnClick(rl_one));
		rl_two.setOnClickListener(widgetAskBtnClick(rl_two));
		rl_three.setOnClickListener(widgetAskBtnClick(rl_three));
		// 设置当前顶部显示颜色
		setCurrTop(currItem);
	}
	
	public void initSeeUserTelnenia(){
		// The ids are compared as text, so a login uid of 42 matches the extra "42". On a match
		// the title becomes "我的收藏". Otherwise the Intent's nickname is used, and a missing
		// nickname shows as "null的收藏".
		if(uid.equals(appContext.getLoginUid()+"")){
			nickname = "我";
		}
		txtHeadTitle.setText(nickname+"的收藏");
		ll_back.setOnClickListener(new BackListener());
	}

	// 点击监听，头部按钮事件，绑定ViewPager
	private View.OnClickListener widgetAskBtnClick(final RelativeLayout btn) {
		// The listener closes over the layout it was made for and maps it by identity: rl_one to
		// page 0, rl_two to page 1, rl_three to page 2.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	// viewpage切换监听
	private ViewPager.OnPageChangeListener askPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(final int arg0) {
		}

		@Override
		public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
		}

		// Of the three callbacks, only page selection acts. It runs for both swipes and tab taps
		// because both change the pager's current item.
		@Override
		public void onPageSelected(final int arg0) {
			// 设置当前顶部显示颜色
			setCurrTop(arg0);
		}
	};

	// 设置当前顶部显示颜色
	public void setCurrTop(final int currItem) {
		// 设置默认颜色
		final int rl_defColor = Color.rgb(243, 244, 247);// 顶部背景色
		final int tv_defColor = Color.rgb(156, 157, 161);// 字体颜色

		// Every tab is reset to the default colours first, so only the selected one keeps the
		// highlight. Unselected underline views take the header background colour and blend into
		// it.
		rl_one.setBackgroundColor(rl_defColor);
		rl_two.setBackgroundColor(rl_defColor);
		rl_three.setBackgroundColor(rl_defColor);
		v_one.setBackgroundColor(rl_defColor);
		v_two.setBackgroundColor(rl_defColor);
		v_three.setBackgroundColor(rl_defColor);
		tv_one.setTextColor(tv_defColor);
		tv_two.setTextColor(tv_defColor);
		tv_three.setTextColor(tv_defColor);

		final int rl_currColor = Color.rgb(243, 209, 213);// 当前背景色
		final int v_currColor = Color.rgb(229, 82, 90);// 当前底部线色
		final int tv_currColor = Color.rgb(250, 116, 131);// 当前字体色

		// An index outside 0 to 2 leaves all three tabs in their default colours.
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
	 * 回退
	 */
	public class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Finishing the activity leads to onDestroy, which releases the image loader's cache.
			CollectActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fb is nulled after clearing, so a second pass through this block does nothing.
		if (fb != null) {
			fb.clearCache();
			fb = null;
		}
	}
}
