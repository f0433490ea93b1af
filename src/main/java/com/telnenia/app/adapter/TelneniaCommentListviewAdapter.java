/*
 * Binds a list of comment maps to rows inflated from a caller-given layout, reusing each row's
 * views through a holder kept in the row's tag. Each comment map supplies "user" (a nested map
 * with "avatar" and "nickname"), "content" and "dateline" for display. It also supplies
 * "company_id" and "company_userid", which are sent to the reply screen when the row's reply
 * button is tapped. The list is kept by reference, not copied, so after changing it the caller
 * must call notifyDataSetChanged.
 */
package com.telnenia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.activity.TelneniaCommentReplyActivity;
import com.telnenia.app.bean.SerializableMap;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.view.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 约伴评论列表适配器：评论者头像、昵称、评论内容、时间，以及"回复"
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TelneniaCommentListviewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Map> data;
	private FinalBitmap fb;

	// The layout passed as resource must contain all five view ids that getView looks up, or the
	// holder fields stay null and binding fails.
	public TelneniaCommentListviewAdapter(Context context, List<Map> data, int resource, FinalBitmap fb) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.data = data;
		this.fb = fb;
	}

	public int getCount() {
		// A null list shows as empty, but getItem and getView still index it directly.
		return (data != null) ? data.size() : 0;
	}

	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView cache;
		if (convertView != null) {
			// Recycled rows already carry their holder, so findViewById runs only once per
			// inflated row.
			cache = (CommentItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);
			cache = new CommentItemView();
			cache.iv_user_head_pic = (CircularImage) convertView.findViewById(R.id.iv_user_head_pic);
			cache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			cache.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			cache.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			cache.ui_comment_reply = (TextView) convertView.findViewById(R.id.ui_comment_reply);
			convertView.setTag(cache);
		}

		// comment is final so the reply listener created below captures this row's map; the
		// listener is replaced on every bind, so a recycled row never acts on an earlier comment.
		final Map comment = data.get(position);
		Map user = (Map) comment.get("user");
		String avatar = (user == null) ? "" : String.valueOf(user.get("avatar"));
		// The default head image is set explicitly when there is no avatar, which also clears a
		// picture left over from a recycled row.
		if (!StringUtils.isEmpty(avatar)) {
			fb.display(cache.iv_user_head_pic, avatar);
		} else {
			cache.iv_user_head_pic.setImageResource(R.drawable.user_header_default_n);
		}
		cache.tv_nickname.setText(user == null ? "" : StringUtils.valueOf(user.get("nickname")));
		cache.tv_comment_content.setText(StringUtils.valueOf(comment.get("content")));
		String dateline = String.valueOf(comment.get("dateline"));
		// An empty dateline shows as blank text instead of going through friendly_time.
		cache.tv_comment_time.setText(StringUtils.isEmpty(dateline) ? "" : StringUtils.friendly_time(dateline));

		// 回复：带上评论所属约伴的id和发布者uid
		cache.ui_comment_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the companion post's id and its poster's uid are passed, wrapped in
				// SerializableMap for the Intent extra.
				Map telnenia = new HashMap();
				telnenia.put("id", comment.get("company_id"));
				telnenia.put("uid", comment.get("company_userid"));
				SerializableMap serMap = new SerializableMap();
				serMap.setMap(telnenia);
				Intent intent = new Intent(context, TelneniaCommentReplyActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("telnenia", serMap);
				// Starting from the adapter's context requires it to be an Activity, since
				// startActivity from other contexts needs FLAG_ACTIVITY_NEW_TASK.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// Holder for one row's views, stored as the row's tag so lookups are not repeated.
	private class CommentItemView {
		private CircularImage iv_user_head_pic;
		private TextView tv_nickname;
		private TextView tv_comment_content;
		private TextView tv_comment_time;
		private TextView ui_comment_reply;
	}
}
