/*
 * Shows one post passed in the intent as a Map under weipai, with its comments below, and lets a
 * logged-in user add a comment. showWeipai fills a header view once. The header is then handed to
 * ListComm together with the comment list URL, the post's wid and commentList, the same list
 * CommentAdapter reads. Tapping the voice icon downloads the audio once into FileUtils.WEIPAI_DIR
 * and hands the local path to AudioService. A successful comment writes the new count into the
 * weipai map and the header, broadcasts it and reloads the list.
 */
package com.telnenia.app.activity.weipai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.OtherActivity;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 微拍详情: the post passed in "weipai" (pictures, text, voice, author), its comments and a box to
 * comment.
 */
@SuppressWarnings("rawtypes")
public class WeiPaiDetailsActivity extends BaseActivity implements OnClickListener {
	@ViewInject(id = R.id.ui_weipai_comment_back)
	private LinearLayout ui_weipai_comment_back;
	@ViewInject(id = R.id.ui_reply_comment)
	private EditText ui_reply_comment;
	@ViewInject(id = R.id.ui_comment_send)
	private Button ui_comment_send;

	/**
	 * Both views live in the header and are looked up in showWeipai, so they stay null until it
	 * runs.
	 */
	private TextView ui_total_comments;
	private ImageView ui_play_travel_sound;

	private Context mContext;
	private AppContext appContext;
	private FinalBitmap fb;
	private FinalHttp fh;
	private Dialog dialog;
	/**
	 * The post map from the intent; its comments value is overwritten after a successful comment.
	 */
	private Map weipai;
	private String wid;
	private List<Map> commentList = new ArrayList<Map>();
	private ListComm listComm;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weipai_details);
		mContext = this;
		appContext = (AppContext) getApplication();
		fb = FinalBitmap.create(this);
		fh = new FinalHttp();
		// A 30 second timeout for the audio download.
		fh.configTimeout(30 * 1000);
		dialog = LoadDialog.createLoadingDialog(mContext, "发送中...");

		// Precondition: the intent carries this map under weipai, since the next line reads wid
		// from it.
		weipai = (Map) getIntent().getSerializableExtra("weipai");
		wid = StringUtils.getReplaceStr(String.valueOf(weipai.get("wid")));

		View header = LayoutInflater.from(this).inflate(R.layout.activity_weipai_details_header, null);
		// The header is filled before ListComm receives it, and this call also sets
		// ui_total_comments and ui_play_travel_sound.
		showWeipai(header);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wid", wid);
		listComm = new ListComm();
		listComm.initListView(appContext, this, new CommentAdapter(), header, commentList,
				URLS.WEIPAI_COMMENT_LIST_URL, params, "id", "commentlist");

		ui_weipai_comment_back.setOnClickListener(this);
		ui_comment_send.setOnClickListener(this);
	}

	/** 显示微拍内容 */
	private void showWeipai(View header) {
		Map user = (Map) weipai.get("user");
		ImageView ui_avatar = (ImageView) header.findViewById(R.id.ui_avatar);
		TextView ui_nickname = (TextView) header.findViewById(R.id.ui_nickname);
		TextView ui_content = (TextView) header.findViewById(R.id.ui_content);
		TextView ui_createtime = (TextView) header.findViewById(R.id.ui_createtime);
		LinearLayout ui_show_pics = (LinearLayout) header.findViewById(R.id.ui_show_pics);
		TextView ui_audio_second = (TextView) header.findViewById(R.id.ui_audio_second);
		ui_play_travel_sound = (ImageView) header.findViewById(R.id.ui_play_travel_sound);
		ui_total_comments = (TextView) header.findViewById(R.id.ui_total_comments);

		// Avatar and nickname clicks are wired only when a user map exists, which the click
		// handler relies on when it reads the user's uid.
		if (user != null) {
			String avatar = String.valueOf(user.get("avatar"));
			if (!StringUtils.isEmpty(avatar)) fb.display(ui_avatar, avatar);
			ui_nickname.setText(StringUtils.valueOf(user.get("nickname")));
			ui_avatar.setOnClickListener(this);
			ui_nickname.setOnClickListener(this);
		}
		ui_content.setText(StringUtils.valueOf(weipai.get("content")));
		ui_createtime.setText(StringUtils.friendly_time(String.valueOf(weipai.get("dateline"))));
		showComments(String.valueOf(weipai.get("comments")));

		String pics = String.valueOf(weipai.get("pics"));
		if (!StringUtils.isEmpty(pics)) {
			// Pictures arrive as one comma-separated string; each is shown at full width, with its
			// height following the image's aspect ratio, so two addresses give two stacked images.
			for (String pic : pics.split(",")) {
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ui_show_pics.addView(iv);
				fb.display(iv, pic);
			}
		}

		String audioSecond = StringUtils.getReplaceStr(String.valueOf(weipai.get("audio_second")));
		// With no audio, both the seconds label and the play icon are hidden, and the play handler
		// is never attached.
		if (!StringUtils.isEmpty(String.valueOf(weipai.get("audio")))) {
			ui_audio_second.setText(audioSecond + getResources().getString(R.string.spec_apos));
			ui_play_travel_sound.setOnClickListener(this);
		} else {
			ui_audio_second.setVisibility(View.GONE);
			ui_play_travel_sound.setVisibility(View.GONE);
		}
	}

	private void showComments(String comments) {
		// An empty count is shown as 0 rather than left blank.
		if (StringUtils.isEmpty(comments)) comments = "0";
		ui_total_comments.setText("评论：" + StringUtils.getReplaceStr(comments));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_weipai_comment_back:
			finish();
			break;
		case R.id.ui_avatar:
		case R.id.ui_nickname:
			Intent intent = new Intent(mContext, OtherActivity.class);
			// Opens the author's profile with the user's uid; this case is reachable only from the
			// views wired when the user map was present.
			intent.putExtra("uid", StringUtils.getReplaceStr(String.valueOf(((Map) weipai.get("user")).get("uid"))));
			startActivity(intent);
			break;
		case R.id.ui_play_travel_sound:
			playAudio();
			break;
		case R.id.ui_comment_send:
			sendComment();
			break;
		default:
			break;
		}
	}

	/** 播放语音: downloaded into FileUtils.WEIPAI_DIR first when not there yet */
	private void playAudio() {
		String audioPath = String.valueOf(weipai.get("audio"));
		// The cache file keeps the last path segment of the audio address; for example, an address
		// ending in /v/123.amr is stored as WEIPAI_DIR + 123.amr, so a second tap plays the local
		// copy without downloading.
		final String target = FileUtils.WEIPAI_DIR + audioPath.substring(audioPath.lastIndexOf("/") + 1);
		if (new File(target).exists()) {
			startAudio(target);
		} else {
			// The directory is created before the download writes into it.
			new File(FileUtils.WEIPAI_DIR).mkdirs();
			// Only a successful download starts playback; a failed one leaves nothing playing.
			fh.download(audioPath, target, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					startAudio(target);
				}
			});
		}
	}

	private void startAudio(String path) {
		// Playback runs in AudioService, which receives the local file path as the path extra.
		Intent intent = new Intent(mContext, AudioService.class);
		intent.putExtra("path", path);
		startService(intent);
	}

	/** 发表评论 */
	private void sendComment() {
		// When showLogin returns true, nothing is sent.
		if (appContext.showLogin(mContext)) {
			return;
		}
		final String content = ui_reply_comment.getText().toString();
		// Emptiness is judged on the trimmed text, but the untrimmed text is posted.
		if (StringUtils.isEmpty(content.trim())) {
			MyToast.Show(mContext, "请填写评论内容！");
			return;
		}
		Callback<JSONObject> callback = new Callback<JSONObject>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(JSONObject result) {
				dialog.dismiss();
				// optString avoids a JSON exception here, so a missing code simply counts as a
				// failure.
				if (result == null || !"PUBLISH_WEIPAI_COMMENT_SUCCESS".equals(result.optString("code"))) {
					MyToast.Show(mContext, "评论失败");
					return;
				}
				ui_reply_comment.setText("");
				// The new total comes from the server's comments field, with the default 0 passed
				// to toInt when it cannot be read.
				int comments = StringUtils.toInt(StringUtils.getReplaceStr(result.optString("comments")), 0);
				// Writing the count back into weipai keeps the held map consistent with the
				// header.
				weipai.put("comments", comments);
				showComments(comments + "");
				Intent intent = new Intent("com.telnenia.app.ADD_WEIPAI_COMMENT");
				intent.putExtra("ucomments", comments);
				sendBroadcast(intent);
				// Reloads the comments so the new one appears in the list.
				listComm.loadList(1, 2);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getLoginUid());
		params.put("wid", wid);
		params.put("content", content);
		appContext.postWebService(mContext, callback, dialog, URLS.PUBLISH_WEIPAI_COMMENT_URL, params);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 评论列表 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Without a holder, every bind repeats the findViewById lookups for the row's
				// views.
				convertView = getLayoutInflater().inflate(R.layout.activity_weipai_comment_list_item, parent, false);
			}
			Map comment = commentList.get(position);
			Map user = (Map) comment.get("user");
			ImageView avatar = (ImageView) convertView.findViewById(R.id.ui_avatar);
			TextView nickname = (TextView) convertView.findViewById(R.id.ui_nickname);
			// A missing user or avatar falls back to the default head picture, which also clears
			// any image left from a recycled row.
			if (user != null && !StringUtils.isEmpty(String.valueOf(user.get("avatar")))) {
				fb.display(avatar, String.valueOf(user.get("avatar")));
			} else {
				avatar.setImageResource(R.drawable.user_header_default_n);
			}
			nickname.setText(user != null ? StringUtils.valueOf(user.get("nickname")) : "");
			((TextView) convertView.findViewById(R.id.ui_comment_content)).setText(StringUtils.valueOf(comment.get("content")));
			((TextView) convertView.findViewById(R.id.ui_createtime)).setText(StringUtils.friendly_time(String.valueOf(comment.get("dateline"))));
			return convertView;
		}
	}
}
