/*
 * Lists search results for the "content" extra, which is shown as the title and sent as the
 * "content" parameter. ListComm loads pages from COMPANY_LISTS_URL into telneniaList, which the
 * adapter renders. Umeng page statistics are paired in onResume and onPause.
 */
package com.telnenia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.adapter.TelneniaListviewAdapter;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.URLS;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索捡人结果: 列出包含 "content" 的捡人
 */
public class SearchCompayActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;

	private FinalBitmap fb;
	private List<Map> telneniaList = new ArrayList<Map>();
	private Map<String, Object> params = new HashMap<String, Object>();
	ListComm listComm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telnenia_search);
		fb = FinalBitmap.create(this);
		String content = getIntent().getStringExtra("content");
		txtHeadTitle.setText(content);
		ll_back.setOnClickListener(this);

		// The adapter and ListComm share the same telneniaList, so the rows that ListComm adds are
		// what the adapter renders.
		TelneniaListviewAdapter adapter = new TelneniaListviewAdapter(this, telneniaList, R.layout.activity_telnenia_list_item, fb);
		params.put("content", content);
		listComm = new ListComm();
		// The field name "id" and the response key "companys" are passed as ListComm expects them
		// for this URL.
		listComm.initListView((AppContext) getApplication(), this, adapter, telneniaList, URLS.COMPANY_LISTS_URL, params, "id", "companys");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause must be called in pairs for Umeng to count the page
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
