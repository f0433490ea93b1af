/*
 * Binds a list of trip-post maps to rows, reusing a view holder kept in each row's tag, and opens
 * the comment screen with the whole map when a row is tapped. When flag is 1 or 2, each row shows
 * a delete control whose tag carries the item's ids, the shared list and the row position. With
 * flag 1 the caller's listener handles the tap. With flag 2 the inner listeners confirm in a
 * dialog and post the removal to the server; on a non-null reply they remove the item from the
 * list and refresh.
 */
package com.telnenia.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * 捡人列表适配器
 * flag 0: 普通列表; 1: 我的捡人(删除由传入的监听处理); 2: 我的收藏(删除收藏)
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TelneniaListviewAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Map> data;// 捡人信息集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	private FinalBitmap fb;
	// 0, 1 or 2 as in the class comment; any other value hides the delete area, as 0 does.
	private int flag;
	// Read only when flag is 1; the shorter constructors pass null, so a flag-1 delete tap then
	// has no handler.
	private View.OnClickListener delListener;
	private AppContext appContext;

	public TelneniaListviewAdapter(Context context, List<Map> data, int resource, FinalBitmap fb) {
		this(context, data, resource, fb, 0, null);
	}

	public TelneniaListviewAdapter(Context context, List<Map> data, int resource, FinalBitmap fb, int flag) {
		this(context, data, resource, fb, flag, null);
	}

	public TelneniaListviewAdapter(Context context, List<Map> data, int resource, FinalBitmap fb, int flag, View.OnClickListener delListener) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.data = data;
		this.fb = fb;
		this.flag = flag;
		this.delListener = delListener;
		// The cast requires the application object to be an AppContext, or the constructor throws
		// ClassCastException.
		this.appContext = (AppContext) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView cache = null;
		if (convertView != null) {
			cache = (ListItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);
			cache = new ListItemView();
			cache.iv_user_head_pic = (ImageView) convertView.findViewById(R.id.iv_user_head_pic);// 用户头像
			cache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);// 用户昵称
			cache.tv_trip = (TextView) convertView.findViewById(R.id.tv_trip);// 行程
			cache.tv_trip_time = (TextView) convertView.findViewById(R.id.tv_trip_time);// 时间
			cache.tv_trip_content = (TextView) convertView.findViewById(R.id.tv_trip_content);// 描述
			cache.tv_address = (TextView) convertView.findViewById(R.id.tv_address);// 地址
			cache.tv_browse_count = (TextView) convertView.findViewById(R.id.tv_browse_count);// 浏览量
			cache.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);// 评论数
			cache.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);// 删除布局
			cache.del_content = (TextView) convertView.findViewById(R.id.del_content);// 删除
			convertView.setTag(cache);
		}

		// final so the row click listener captures this item; both listeners are set again on
		// every bind, so recycled rows never keep an old item.
		final Map telnenia = data.get(position);
		Map user = (Map) telnenia.get("user");
		String avatar = user == null ? "" : String.valueOf(user.get("avatar"));
		// Setting the default image when there is no avatar also clears a picture left from a
		// recycled row.
		if (!StringUtils.isEmpty(avatar))
			fb.display(cache.iv_user_head_pic, avatar);
		else
			cache.iv_user_head_pic.setImageResource(R.drawable.user_header_default_n);
		cache.tv_nickname.setText(user == null ? "" : StringUtils.valueOf(user.get("nickname")));

		cache.tv_trip.setText("行程：" + StringUtils.valueOf(telnenia.get("trip_title")));
		cache.tv_trip_time.setText("时间：" + StringUtils.valueOf(telnenia.get("startdate")) + "至"
				+ StringUtils.valueOf(telnenia.get("enddate")));
		cache.tv_trip_content.setText(StringUtils.valueOf(telnenia.get("trip_desc")));

		// Province and city are joined with no separator; when the result is empty, the fixed
		// fallback label is shown instead.
		String address = StringUtils.valueOf(telnenia.get("province")) + StringUtils.valueOf(telnenia.get("city"));
		if (StringUtils.isEmpty(address))
			address = "来自猩猩的你";
		cache.tv_address.setText(address);

		cache.tv_browse_count.setText("浏览" + StringUtils.getReplaceStr(StringUtils.valueOf(telnenia.get("clicks"))));
		cache.tv_comment_count.setText(" 评论" + StringUtils.getReplaceStr(StringUtils.valueOf(telnenia.get("comments"))));

		// 删除: 标签为 {"id", "data", "currentp"}, flag 2 另带收藏id "cid"
		if (this.flag == 1 || this.flag == 2) {
			// A fresh tag map on each bind. "cid" is included for both flags, though only the
			// flag-2 listener here reads it. "data" is the same list object the adapter reads.
			Map paramMap = new HashMap();
			paramMap.put("id", telnenia.get("id"));
			paramMap.put("cid", telnenia.get("cid"));
			paramMap.put("data", data);
			// currentp is this bind's position, stored as an Integer and later recovered with
			// toString and Integer.parseInt.
			paramMap.put("currentp", position);
			cache.ll_del.setVisibility(View.VISIBLE);
			cache.del_content.setTag(paramMap);
			if (this.flag == 1) {
				cache.del_content.setOnClickListener(delListener);
			} else {
				cache.del_content.setOnClickListener(new DelCollectlickListener());
			}
		} else {
			cache.ll_del.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), TelneniaCommentActivity.class);
				// The cast assumes the item map is Serializable; a map type that is not would
				// throw ClassCastException when the row is tapped.
				intent.putExtra("transAskMap", (Serializable) telnenia);
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	private class ListItemView {
		private ImageView iv_user_head_pic;
		private TextView tv_nickname;
		private TextView tv_trip;
		private TextView tv_trip_time;
		private TextView tv_trip_content;
		private TextView tv_address;
		private TextView tv_browse_count;
		private TextView tv_comment_count;
		private LinearLayout ll_del;
		private TextView del_content;
	}

	/**
	 * 删除收藏
	 */
	public class DelCollectlickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without a login, the tap only opens the login screen, and the delete is not resumed
			// afterwards.
			if (!appContext.isLogin()) {
				context.startActivity(new Intent(context, LoginActivity.class));
			} else {
				Map collMap = (Map) v.getTag();
				String cid = StringUtils.getReplaceStr(String.valueOf(collMap.get("cid")));
				String id = StringUtils.getReplaceStr(String.valueOf(collMap.get("id")));
				// Reads back the Integer position put into the tag at bind time.
				int currentp = Integer.parseInt(collMap.get("currentp").toString());
				// Nothing is deleted until the positive button runs DelCollectlickListener2 with
				// the ids and position captured here.
				new AlertDialog.Builder(context).setMessage("确定要删除该条捡人收藏吗?")
						.setPositiveButton("确定", new DelCollectlickListener2(cid, id, currentp))
						.setNegativeButton("取消", null).show();
			}
		}
	}

	// Carries the favourite id, trip id and row position from the delete tap into the dialog's
	// confirm action.
	public class DelCollectlickListener2 implements DialogInterface.OnClickListener {
		public String cid;
		public String id;
		public int currentp;

		public DelCollectlickListener2(String cid, String id, int currentp) {
			this.cid = cid;
			this.id = id;
			this.currentp = currentp;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			com.telnenia.app.asynctask.Callback<JSONObject> callback = new com.telnenia.app.asynctask.Callback<JSONObject>() {
				@Override
				public void onCallback(JSONObject object) {
					// A null reply shows a toast and leaves the list as it is; any non-null object
					// counts as success, and its contents are not checked.
					if (object == null) {
						MyToast.Show(context, "删除失败", 1000);
					} else {
						// Removes by the position captured at tap time, and notifyDataSetChanged
						// rebinds the rows, so every later item moves up one position.
						data.remove(currentp);
						notifyDataSetChanged();
					}
				}
			};
			// The server receives the favourite's id as cid, the trip id as rid, the logged-in
			// uid, and the fixed type "company".
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", cid);
			params.put("rid", id);
			params.put("uid", appContext.getLoginUid());
			params.put("ridtype", "company");
			appContext.postWebService(context, callback, null, URLS.COLLECT_DEL_URL, params);
		}
	}
}
