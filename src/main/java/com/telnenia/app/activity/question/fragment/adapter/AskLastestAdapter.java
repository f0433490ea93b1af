/*
 * Binds each question map in the caller's list to a row showing the asker's avatar and nickname,
 * the question text, the offered gold and a friendly posting time. Rows are recycled through a
 * ListItemView holder stored as the row's tag. Because the adapter reads the caller's list
 * directly, entries the caller adds appear once the adapter is notified.
 */
package com.telnenia.app.activity.question.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.utils.StringUtils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 问题列表适配器：提问人、问题内容、悬赏金币、发布时间
 * 列表就是调用者传入的那一个（ListComm_new 直接往里面加数据）
 */
@SuppressWarnings("rawtypes")
public class AskLastestAdapter extends BaseAdapter {
	private List<Map> data;// 问题集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private int flag;// 列表来源（调用者都传 0）
	private FinalBitmap fb;

	public AskLastestAdapter(Context context, List<Map> data, int resource, int flag, FinalBitmap fb) {
		this.listContainer = LayoutInflater.from(context);
		this.data = data;
		this.itemViewResource = resource;
		this.flag = flag;
		this.fb = fb;
	}

	@Override
	public int getCount() {
		// A null list gives an empty ListView instead of failing, but getItem and getView still
		// expect a list that is not null.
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
		// A recycled row already carries the holder set when it was first inflated, so the
		// findViewById lookups run only once per row view.
		if (convertView != null) {
			cache = (ListItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);
			cache = new ListItemView();
			cache.iv_user_head_pic = (ImageView) convertView.findViewById(R.id.iv_user_head_pic);// 提问人头像
			cache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);// 提问人昵称
			cache.tv_ask_content = (TextView) convertView.findViewById(R.id.tv_ask_content);// 问题内容
			cache.ui_gold = (TextView) convertView.findViewById(R.id.ui_gold);// 悬赏金币
			cache.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);// 发布时间
			convertView.setTag(cache);
		}

		Map ask = data.get(position);
		Map user = (Map) ask.get("user");
		// A missing user map leaves avatar null, which falls through to the default head picture
		// below; the nickname then shows empty.
		String avatar = user != null ? String.valueOf(user.get("avatar")) : null;
		if (!StringUtils.isEmpty(avatar))
			fb.display(cache.iv_user_head_pic, avatar);
		else
			cache.iv_user_head_pic.setImageResource(R.drawable.user_header_default_n);
		cache.tv_nickname.setText(user != null ? StringUtils.valueOf(user.get("nickname")) : "");
		cache.tv_ask_content.setText(StringUtils.valueOf(ask.get("content")));

		// 悬赏为 0 时不显示
		String gold = StringUtils.getReplaceStr(String.valueOf(ask.get("offer_gold")));
		// Visibility is set in both branches because a recycled row may still be shown or hidden
		// from its previous question; for example offer_gold 20 shows 悬赏 20, while 0 hides the
		// label.
		if (StringUtils.toInt(gold) > 0) {
			cache.ui_gold.setText("悬赏 " + gold);
			cache.ui_gold.setVisibility(View.VISIBLE);
		} else {
			cache.ui_gold.setVisibility(View.GONE);
		}
		cache.tv_ask_time.setText(StringUtils.friendly_time(String.valueOf(ask.get("dateline"))));
		return convertView;
	}

	static class ListItemView {
		ImageView iv_user_head_pic;
		TextView tv_nickname;
		TextView tv_ask_content;
		TextView ui_gold;
		TextView tv_ask_time;
	}
}
