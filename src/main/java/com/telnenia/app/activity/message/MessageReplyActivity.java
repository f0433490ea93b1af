package com.telnenia.app.activity.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.message.adapter.MessageReplyAdapter;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of replies the logged-in user received, with a "clear all" action in the title bar.
 */
public class MessageReplyActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private AppContext appContext;
	private ListComm listComm;
	private FinalBitmap fb;
	private int uid;

	private MessageReplyAdapter msgReplyAdapter;

	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;

	@ViewInject(id = R.id.ui_handle)
	private TextView ui_handle;

	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;

	/**
	 * Built once per activity. The same Intent carries the is_show extra for every broadcast from
	 * this screen.
	 */
	private Intent intent = new Intent(
			"com.telnenia.app.action.SHOW_MSG_TIP_RECEIVER"); // 创建Intent对象
	private List<Map> msgReplyList = new ArrayList<Map>();
	private Map<String, Object> params = new HashMap<String, Object>();

	private ReplyMsgUpdateReceiver updateListViewReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_reply);

		context = this;
		appContext = (AppContext) getApplicationContext();
		// uid is read once here and used both for the list query and for the clear-all request.
		uid = appContext.getLoginUid();

		updateListViewReceiver = new ReplyMsgUpdateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telnenia.app.action.UPDATE_REPLY_MSG_LISTVIEW");
		this.registerReceiver(updateListViewReceiver, filter);

		// Tells MessageActivity to hide its unread tip, since the replies are now being viewed.
		intent.putExtra("is_show", "0");
		context.sendBroadcast(intent);

		initView();
	}

	/**
	 * 初始化标题栏和回复列表
	 */
	private void initView() {

		ui_handle.setText("清除");
		ui_handle.setVisibility(View.VISIBLE);

		txtHeadTitle.setText("我收到的回复");

		ui_handle.setOnClickListener(this);
		ll_back.setOnClickListener(this);

		this.fb = FinalBitmap.create(context);
		// The adapter holds msgReplyList itself, not a copy. Changes to the list show after
		// notifyDataSetChanged.
		this.msgReplyAdapter = new MessageReplyAdapter(appContext,
				msgReplyList, R.layout.activity_message_reply_list_item, this.fb);

		params.put("to_uid", this.uid);
		params.put("mtype", "2,3");

		this.listComm = new ListComm();
		this.listComm.initListView(appContext, this, msgReplyAdapter,
				msgReplyList, URLS.MESSAGE_NOTICE_URL, params, "nid",
				"messagelist");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ui_handle:
			cleanAllReplyMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除列表中的所有数据
	 */
	private void cleanAllReplyMsg() {
		// With an empty list the clear button does nothing, and no confirmation dialog appears.
		if (!msgReplyList.isEmpty()) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.alert_send_weixin_tip_popup, null);
			final TextView titleText = (TextView) v
					.findViewById(R.id.title_popup_text);
			TextView titleContent = (TextView) v
					.findViewById(R.id.title_popup_content);

			Button ui_cancle = (Button) v.findViewById(R.id.ui_cancle);
			Button ui_return = (Button) v.findViewById(R.id.ui_return);

			titleText.setText("提示");
			titleContent.setText("确定要清除列表中所有数据吗？");

			final AlertDialog imageDialog = new AlertDialog.Builder(context)
					.create();
			final Window window = imageDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.post_dialog);
			imageDialog.show();
			// Called after show(), so the layout isn't replaced by the dialog's defaults applied
			// when it is shown.
			window.setLayout(screenW, LayoutParams.MATCH_PARENT);
			window.setContentView(v);

			// 取消按钮
			ui_cancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});

			// 确定清除按钮
			ui_return.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Callback<JSONObject> callback = new Callback<JSONObject>() {
						@Override
						public void onCallback(JSONObject result) {

							// Re-enabled for every result, including null and parse failures, so
							// the button can't stay disabled.
							ui_handle.setEnabled(true);

							if (result != null) {

								try {
									if (!result.isNull("code")) {
										String code = result.getString("code");

										// The list is cleared only on code "SUCCESS". Any other
										// code leaves it unchanged.
										if ("SUCCESS".equals(code)) {
											// Cleared in place because the adapter and listComm
											// share this list object.
											msgReplyList.clear();

											msgReplyAdapter
													.notifyDataSetChanged();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};

					imageDialog.dismiss();

					// Disabled until the callback runs, to stop repeated clear requests while one
					// is pending.
					ui_handle.setEnabled(false);

					String url = URLS.MESSAGE_CLEAN_ALL_URL;

					// This local map shadows the params field, so the field keeps to_uid and mtype
					// for later list reloads.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", uid);

					appContext.postWebService(context, callback, null, url,
							params);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(updateListViewReceiver);
		super.onDestroy();
	}

	public class ReplyMsgUpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent wxChatIntent) {
			listComm.loadList(1, 2);
		}
	}

}
