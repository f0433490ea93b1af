/*
 * Shows a pull-to-refresh list of collected questions for a uid. The uid travels in the fragment
 * arguments from newInstance. onCreate reads it and creates the image loader, then onCreateView
 * inflates the layout and hands list, adapter and parameters to ListComm_new for loading from
 * COLLECT_LIST_URL.
 */
package com.telnenia.app.activity.collect.fregment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.question.fragment.adapter.AskLastestAdapter;
import com.telnenia.app.common.ListComm_new;
import com.telnenia.app.common.URLS;
import com.telnenia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * Page 1 of the collection screen: the collected questions of the uid passed to newInstance,
 * loaded like CompayCollectFragment, with "type" 1 (questions).
 */
public class AskCollectFragment extends Fragment {
	private Context context;
	private FinalBitmap fb;
	private AppContext appContext;
	private PullToRefreshListView plvJoke;
	private String uid;
	private AskLastestAdapter xlvJokeAdapter;
	private View view;
	private List<Map> jokeList = new ArrayList<Map>();
	ListComm_new listComm;

	/**
	 * 通过getArguments().getString("uid")获取传入的数据.
	 */
	public static AskCollectFragment newInstance(String uid) {
		// The uid goes into arguments, which Android keeps when it re-creates the fragment.
		AskCollectFragment newFragment = new AskCollectFragment();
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
			// Without newInstance, getArguments is null; the exception is only logged and uid and
			// fb stay unset.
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
			view = inflater.inflate(R.layout.fragment_ask_lastest, container, false);
			// loadListView looks up the list inside view, so it must run after inflation.
			loadListView(inflater);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If inflation throws, null is returned and the fragment shows no view.
		return view;
	}

	public void loadListView(LayoutInflater inflater) {
		xlvJokeAdapter = new AskLastestAdapter(context, jokeList, R.layout.fragment_ask_lastest_list_item, 0, fb);
		plvJoke = (PullToRefreshListView) view.findViewById(R.id.listview_ask_lastest);
		Map params = new HashMap();
		params.put("uid", uid);
		params.put("type", 1);
		// 视图重建时从空列表开始
		if (jokeList != null && jokeList.size() > 0) {
			jokeList.clear();
		}
		listComm = new ListComm_new();
		// The key "qid" and the response key "collectList" are passed as ListComm_new expects them
		// for this URL.
		listComm.initListView(appContext, inflater, plvJoke, xlvJokeAdapter, jokeList, URLS.COLLECT_LIST_URL, params, "qid", "collectList");
	}
}
