/*
 * Binds each user map in the caller's list to a row with avatar, nickname, signature and a follow
 * button whose label and colour follow the is_follow flag. Rows are recycled through a
 * ListItemView holder kept in the row tag. The adapter does not act on follow taps itself. Each
 * button gets a fresh tag map with the row's uid, the button and the row map, and the caller's
 * listener reads that tag.
 */
package com.telnenia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 关注与粉丝列表适配器
 * 关注按钮的 tag 为 {"ta_uid": 该行用户, "followBtn": 按钮, "data": 该行数据}，点击交给传入的监听处理
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FollowListviewAdapter extends BaseAdapter {
	private List<Map> data;// 用户集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private FinalBitmap fb;
	private View.OnClickListener followListener;

	public FollowListviewAdapter(Context context, List<Map> data, int resource, FinalBitmap fb, View.OnClickListener followListener) {
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.data = data;
		this.fb = fb;
		this.followListener = followListener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView still assume a list.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView cache;
		if (convertView != null) {
			cache = (ListItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);
			cache = new ListItemView();
			cache.iv_user_head_pic = (ImageView) convertView.findViewById(R.id.iv_user_head_pic);// 头像
			cache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);// 昵称
			cache.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);// 签名
			cache.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);// 关注按钮
			convertView.setTag(cache);
		}

		Map user = data.get(position);
		String avatar = String.valueOf(user.get("avatar"));
		// An empty avatar resets the image to the default, so a recycled row does not keep the
		// previous user's picture.
		if (!StringUtils.isEmpty(avatar))
			fb.display(cache.iv_user_head_pic, avatar);
		else
			cache.iv_user_head_pic.setImageResource(R.drawable.user_header_default_n);
		cache.tv_nickname.setText(StringUtils.valueOf(user.get("nickname")));
		cache.tv_signature.setText(StringUtils.valueOf(user.get("signature")));

		// is_follow：1 已关注，0 未关注
		if ("1".equals(StringUtils.getReplaceStr(String.valueOf(user.get("is_follow"))))) {
			cache.btn_follow.setText("已关注");
			cache.btn_follow.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			cache.btn_follow.setText("加关注");
			cache.btn_follow.setTextColor(Color.parseColor("#1CADEC"));
		}
		// A new tag map is built on each bind, so a recycled button always points at the row it
		// now shows; the listener can change the label through followBtn and the row through data.
		Map<String, Object> tag = new HashMap<String, Object>();
		tag.put("ta_uid", StringUtils.getReplaceStr(String.valueOf(user.get("uid"))));
		tag.put("followBtn", cache.btn_follow);
		tag.put("data", user);
		cache.btn_follow.setTag(tag);
		cache.btn_follow.setOnClickListener(followListener);
		return convertView;
	}

	static class ListItemView {
		ImageView iv_user_head_pic;
		TextView tv_nickname;
		TextView tv_signature;
		Button btn_follow;
	}
}
