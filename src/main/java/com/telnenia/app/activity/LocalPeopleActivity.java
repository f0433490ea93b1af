/*
 * Shows the local-people screen and turns each of its three rows into a link that starts another
 * activity. onCreate inflates the layout and then calls initView, which finds the rows and
 * attaches one listener to each. The listeners are field initializers, so they already exist when
 * initView runs.
 */
package com.telnenia.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telnenia.app.R;
import com.telnenia.app.activity.mine.GoldMallActivity;
import com.telnenia.app.activity.question.AskSquareActivity;

@SuppressLint("NewApi")
public class LocalPeopleActivity extends BaseActivity {

	private LinearLayout llToAskQuare;
	private LinearLayout llGoldmall;
	private LinearLayout llFoundCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_people);
		initView();
	}

	/**
	 * This must run after setContentView, because findViewById searches the inflated layout.
	 * Before that it returns null, and the setOnClickListener calls would throw.
	 */
	private void initView() {
		llToAskQuare = (LinearLayout) findViewById(R.id.ll_to_ask_quare);
		llGoldmall = (LinearLayout) findViewById(R.id.ll_gold_mall);
		llFoundCar = (LinearLayout) findViewById(R.id.ll_found_car);
		llToAskQuare.setOnClickListener(turnToAskQuareClickListener);
		llGoldmall.setOnClickListener(turnToGoldmallClickListener);
		llFoundCar.setOnClickListener(turnToFoundCarClickListener);
	}

	/**
	 * Each listener builds an explicit Intent from this activity to a fixed target class. No
	 * extras are added, so the target starts with no data from this screen.
	 */
	private View.OnClickListener turnToAskQuareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LocalPeopleActivity.this,
					AskSquareActivity.class));
		}
	};
	private View.OnClickListener turnToGoldmallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LocalPeopleActivity.this,
					GoldMallActivity.class));
		}
	};
	private View.OnClickListener turnToFoundCarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LocalPeopleActivity.this,
					AskSquareActivity.class));
		}
	};
}
