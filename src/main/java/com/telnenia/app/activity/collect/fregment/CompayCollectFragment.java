/*
 * Supplies the first collection page, listing the items collected by the uid given to newInstance.
 * newInstance stores the uid in the fragment arguments and onCreate reads it back and builds the
 * image loader. onCreateView inflates the list layout and calls loadListView. That method picks an
 * adapter variant and hands the list view, adapter, shared row list, collect URL and uid parameter
 * to ListComm_new. Each lifecycle step catches and prints its own exceptions, so a failed step
 * leaves its fields null instead of stopping the fragment.
 */
package com.telnenia.app.activity.collect.fregment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.question.fragment.adapter.AskLastestAdapter;
import com.telnenia.app.adapter.TelneniaListviewAdapter;
import com.telnenia.app.common.ListComm_new;
import com.telnenia.app.common.URLS;
import com.telnenia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CompayCollectFragment extends Fragment {
	private Context context;
	private FinalBitmap fb;
	private AppContext appContext;
	private PullToRefreshListView plvJoke;
	private String uid;
	private WindowManager windowManager;
	private View lvJoke_footer;
	private TextView lvJoke_foot_more;
	private ProgressBar lvJoke_foot_progress;
	private int lvPictureSumData;
	private AskLastestAdapter xlvJokeAdapter;
	private TelneniaListviewAdapter telneNiaListAdapter;

	private int sw;
	private int sh;
	private View view;
	private List<Map> jokeList = new ArrayList<Map>();
	ListComm_new listComm;

	/**
	 * 通过getArguments().getString("uid")获取传入的数据.
	 */
	public static CompayCollectFragment newInstance(String uid) {
		// Fragment arguments are kept when the system recreates the fragment, so the uid survives
		// without relying on constructor fields.
		CompayCollectFragment newFragment = new CompayCollectFragment();
		try {
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			newFragment.setArguments(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.context = getActivity();
			appContext = (AppContext) getActivity().getApplication();
			// If an earlier line in this try throws, uid is never read and stays null, and the
			// uid.equals call in loadListView then fails.
			uid = getArguments().getString("uid");
			fb = FinalBitmap.create(context);
			fb.configLoadingImage(R.drawable.user_header_default_n);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// attachToRoot is false because the pager's fragment manager adds the returned view to
			// the container itself.
			view = inflater.inflate(R.layout.fragment_ask_lastest, container, false);
			loadListView(inflater);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void loadListView(LayoutInflater inflater) {
		// The ids are compared as text. When viewing one's own collections, the adapter is built
		// with an extra argument of 2; any other uid uses the four-argument constructor.
		if (uid.equals(appContext.getLoginUid() + "")) {
			telneNiaListAdapter = new TelneniaListviewAdapter(context, jokeList, R.layout.activity_telnenia_list_item, fb, 2);
		} else {
			telneNiaListAdapter = new TelneniaListviewAdapter(context, jokeList, R.layout.activity_telnenia_list_item, fb);
		}
		plvJoke = (PullToRefreshListView) view.findViewById(R.id.listview_ask_lastest);
		Map params = new HashMap();
		params.put("uid", uid);
		// jokeList lives as long as the fragment instance, so it is emptied here. Otherwise rows
		// from an earlier onCreateView would remain when the view is rebuilt.
		if (jokeList != null && jokeList.size() > 0) {
			jokeList.clear();
		}
		listComm = new ListComm_new();
		// The adapter and listComm receive the same jokeList object, so rows added through
		// listComm reach the adapter's data. "id" and "collectList" are passed as key names
		// alongside the collect URL.
		listComm.initListView(appContext, inflater, plvJoke, telneNiaListAdapter, jokeList, URLS.COLLECT_LIST_URL, params, "id", "collectList");
	}

	private void showdata() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserVisibleHint();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
