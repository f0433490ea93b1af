package com.telnenia.app.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;

import io.rong.imkit.RongIM;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Message tab screen. It shows the unread-reply tip and opens the reply list, the RongIM
 * conversation list or the customer-service chat.
 */
public class MessageActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private AppContext appContext;

	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;

	@ViewInject(id = R.id.msgCustomLayout)
	LinearLayout msgCustomLayout;

	private LinearLayout msgReplyLayout = null;
	private LinearLayout msgPrivateLayout = null;
	private TextView msgCount = null;

	private MsgReceiver showMsgTipReceiver;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		context = this;

		appContext = (AppContext) getApplicationContext();

		// 注册接收有未读消息通知的广播接收器
		showMsgTipReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// This action must match the one MessageReplyActivity broadcasts with is_show "0".
		intentFilter.addAction("com.telnenia.app.action.SHOW_MSG_TIP_RECEIVER");
		this.registerReceiver(showMsgTipReceiver, intentFilter);

		initWidget();
	}
	
	public void initWidget() {
		txtHeadTitle.setText("消息");
		// This screen hides its back button, so the ll_back case in onClick is not reached from
		// this layout.
		ll_back.setVisibility(View.GONE);
		
		this.msgReplyLayout = (LinearLayout) findViewById(R.id.msgReplyLayout);
		this.msgPrivateLayout = (LinearLayout) findViewById(R.id.msgPrivateLayout);
		this.msgCount = (TextView) findViewById(R.id.msgCount);

		this.msgPrivateLayout.setOnClickListener(this);
		this.msgCustomLayout.setOnClickListener(this);
		this.msgReplyLayout.setOnClickListener(this);

		this.mHandler = new Handler();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.msgReplyLayout:
			showMessageReply();
			break;
		case R.id.msgPrivateLayout:
			startConversationList();
			break;
		case R.id.msgCustomLayout:
			startCustomerServiceChat();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示我收到的回复页面
	 */
	private void showMessageReply() {
		// The reply page opens only when showLogin returns false. Opening it also hides the unread
		// tip at once.
		boolean hasLogin = appContext.showLogin(context);

		if (!hasLogin) {
			Intent intent = new Intent(context, MessageReplyActivity.class);
			startActivity(intent);
			this.msgCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示会话列表页面
	 */
	public void startConversationList() {
		boolean hasLogin = appContext.isLogin();

		if (!hasLogin) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			// Posting defers the RongIM launch until the current click handling has returned.
			mHandler.post(new Runnable() {
				public void run() {

					// 跳到显示会话列表的Activity
					RongIM.getInstance().startConversationList(
							MessageActivity.this);
				}
			});
		}
	}

	/**
	 * 打开聊天窗口
	 */
	public void startCustomerServiceChat() {
		
		boolean hasLogin = appContext.isLogin();

		if (!hasLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			mHandler.post(new Runnable() {
				public void run() {

					String title = "系统客服"; // 客服聊天界面的标题
					// Fixed customer-service account id passed to RongIM.
					String customerServiceUserId = "KEFU1413810810552";

					RongIM.getInstance().startCustomerServiceChat(
							MessageActivity.this, customerServiceUserId, title);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Leaving it out leaks the receiver past this
		// activity.
		this.unregisterReceiver(showMsgTipReceiver);
		super.onDestroy();
	}

	/**
	 * 动态广播接收器
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	public class MsgReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent wxChatIntent) {

			// This is overridden at once by showReplyMsgTip, so the extra alone decides
			// visibility.
			msgCount.setVisibility(View.VISIBLE);

			final String isShow = wxChatIntent.getStringExtra("is_show");

			showReplyMsgTip(isShow);
		}
	}

	/**
	 * 是否显示消息提醒
	 */
	private void showReplyMsgTip(final String isShow) {

		// Only the exact string "1" shows the tip. A missing extra or any other value hides it.
		if ("1".equals(isShow)) {
			msgCount.setVisibility(View.VISIBLE);
		} else {
			msgCount.setVisibility(View.GONE);
		}
	}

}
