package com.telnenia.app.activity.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.view.CircularImage;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * Adapter for the reply list. Each row shows the replying user's avatar, nickname, age, gender,
 * level, the reply content and its time.
 */
public class MessageReplyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Map> data;
	private FinalBitmap fb;

	/**
	 * 回复消息列表adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 * @param fb
	 */
	public MessageReplyAdapter(Context context, List<Map> data, int resource,
			FinalBitmap fb) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		// Keeps the caller's list, not a copy, so callers must call notifyDataSetChanged after
		// changing it.
		this.data = data;
		this.fb = fb;
	}

	public int getCount() {
		// A null list is treated as empty.
		return (data != null) ? data.size() : 0;
	}

	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		MessageItemView cache = null;

		// Recycled rows carry their view holder in the tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView != null) {
			cache = (MessageItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);

			cache = new MessageItemView();
			cache.iv_user_head_pic = (CircularImage) convertView
					.findViewById(R.id.iv_user_head_pic);
			cache.ui_nickname = (TextView) convertView
					.findViewById(R.id.ui_nickname);
			cache.ui_user_level = (ImageView) convertView
					.findViewById(R.id.ui_user_level);
			cache.ui_dateline = (TextView) convertView
					.findViewById(R.id.ui_dateline);
			cache.ui_gender_age = (RadioButton) convertView
					.findViewById(R.id.ui_gender_age);
			cache.ui_comment_content = (TextView) convertView
					.findViewById(R.id.ui_comment_content);
			cache.tv_reply_comment_content = (TextView) convertView
					.findViewById(R.id.tv_reply_comment_content);
			cache.ui_layout_parent = (LinearLayout) convertView
					.findViewById(R.id.ui_layout_parent);

			convertView.setTag(cache);
		}

		Map msg = this.data.get(position);
		// Each message must hold a "do_user" map. Every user field below is read from it.
		Map user = (Map) msg.get("do_user");

		String avatar = String.valueOf(user.get("avatar"));
		if (!StringUtils.isEmpty(avatar)) {
			this.fb.display(cache.iv_user_head_pic, avatar);
		} else {
			cache.iv_user_head_pic
					.setImageResource(R.drawable.user_header_default_n);
		}

		String nickname = String.valueOf(user.get("nickname"));
		if (!StringUtils.isEmpty(nickname)) {
			// Names over 8 characters keep their first 9 characters plus "...", e.g. a
			// 12-character name shows 9 characters and "...".
			if (nickname.length() > 8) {
				cache.ui_nickname.setText(nickname.substring(0, 9) + "...");
			} else {
				cache.ui_nickname.setText(nickname);
			}
		} else {
			cache.ui_nickname.setText("");
		}

		// An empty birthday falls back to a fixed default date, so every row still shows an age.
		String birthday = StringUtils
				.isEmpty(String.valueOf(user.get("birthday"))) ? "1996-06-12"
				: user.get("birthday").toString();
		final int age = StringUtils.getAge(StringUtils.toTime(birthday));

		if (!StringUtils.isEmpty(String.valueOf(user.get("gender")))) {
			// Gender "0" selects the female badge. Any other value, or an empty one, selects the
			// male badge.
			if (StringUtils.getReplaceStr(String.valueOf(user.get("gender")))
					.equals("0")) {
				cache.ui_gender_age.setBackgroundResource(R.drawable.home_female);
			} else {
				cache.ui_gender_age.setBackgroundResource(R.drawable.home_male);
			}
		} else {
			cache.ui_gender_age.setBackgroundResource(R.drawable.home_male);
		}
		cache.ui_gender_age.setText(String.valueOf(age));

		String level = String.valueOf(user.get("level"));
		if (!StringUtils.isEmpty(level)) {
			// A level that can't be parsed becomes 0 before it is mapped to an icon.
			int i_level = StringUtils.toInt(
					StringUtils.getReplaceStr(level), 0);
			cache.ui_user_level.setImageResource(StringUtils
					.getUserLevel(i_level));
		} else {
			cache.ui_user_level.setImageDrawable(null);
		}

		String content = String.valueOf(msg.get("content"));
		cache.ui_comment_content
				.setText(StringUtils.isEmpty(content) ? "" : content);

		String dateline = String.valueOf(msg.get("dateline"));
		dateline = StringUtils.friendly_time(StringUtils.isEmpty(dateline) ? ""
				: StringUtils.getReplaceStr(dateline));
		cache.ui_dateline.setText(dateline);

		// A new listener per bind captures this row's position. A recycled row gets its current
		// position.
		cache.ui_layout_parent.setOnClickListener(new ListviewItemClick(
				position));

		return convertView;
	}

	/**
	 * 子节点点击事件
	 */
	class ListviewItemClick implements View.OnClickListener {
		private int currP;

		public ListviewItemClick(int currP) {
			this.currP = currP;
		}

		public void onClick(View v) {

			int id = v.getId();
			// The map is read at click time, so the list must still hold this position when the
			// row is tapped.
			Map map = data.get(currP);

			switch (id) {
			case R.id.ui_layout_parent:
				redirectToComment(v, map);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 转向评论页面
	 */
	private void redirectToComment(View v, final Map map) {
		// An empty mid is sent as "0".
		String s = StringUtils.isEmpty(String.valueOf(map.get("mid"))) ? "0"
				: StringUtils.getReplaceStr(String.valueOf(map.get("mid")));

		Intent intent = new Intent(this.context, TelneniaCommentActivity.class);
		intent.putExtra("id", s);
		// NEW_TASK lets the launch work from a non-Activity context. EXCLUDE_FROM_RECENTS keeps
		// the comment task out of the recents list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		v.getContext().startActivity(intent);
	}

	/**
	 * 列表项中的控件归类及定义
	 * 
	 */
	private class MessageItemView {
		private CircularImage iv_user_head_pic;
		private TextView ui_nickname;
		private ImageView ui_user_level;
		private TextView ui_dateline;
		private RadioButton ui_gender_age;
		private TextView ui_comment_content;
		private TextView tv_reply_comment_content;
		private LinearLayout ui_layout_parent;
	}
}
