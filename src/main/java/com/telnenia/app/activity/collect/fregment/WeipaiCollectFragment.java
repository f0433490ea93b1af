/*
 * Lists a user's collected weipai items with the same pattern as the other collection page.
 * newInstance stores the uid in the arguments. onCreate prepares an image loader, an HTTP client
 * and an Intent aimed at AudioService, and reads the uid. onCreateView inflates the shared list
 * layout, and loadListView builds the adapter from those objects and hands everything to
 * ListComm_new with a uid and type request. onDestroy detaches the adapter from the list view.
 */
package com.telnenia.app.activity.collect.fregment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.weipai.adapter.WeiPaiListviewAdapterT;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.ListComm_new;
import com.telnenia.app.common.URLS;
import com.telnenia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class WeipaiCollectFragment extends Fragment {
	private Context context;
	private FinalBitmap fb;
	private FinalHttp fh;
	private Intent audioIntent;
	private AppContext appContext;
	private PullToRefreshListView plvJoke;
	private WeiPaiListviewAdapterT weipaiListAdapter;
	private String uid;
	private List<Map> jokeList = new ArrayList<Map>();
	private View view;

	ListComm_new listComm;

	/**
	 * 通过getArguments().getString("uid")获取传入的数据.
	 */
	public static WeipaiCollectFragment newInstance(String uid) {
		WeipaiCollectFragment newFragment = new WeipaiCollectFragment();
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
			fb = FinalBitmap.create(context);
			fh = new FinalHttp();
			fh.configTimeout(3000);
			// Intent aimed at AudioService, passed to the adapter together with the 3000 timeout
			// configured on fh.
			audioIntent = new Intent();
			audioIntent.setClass(context, AudioService.class);
			// uid is read last in the try, so an exception from any earlier line leaves it null
			// for the request parameters.
			uid = getArguments().getString("uid");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// attachToRoot is false because the pager's fragment manager attaches the returned
			// view.
			view = inflater.inflate(R.layout.fragment_ask_lastest, container, false);
			loadListView(inflater);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void loadListView(LayoutInflater inflater) {
		// The adapter depends on objects set up in onCreate (context, fb, fh, audioIntent). If
		// onCreate failed partway, the ones not yet created are passed as null.
		weipaiListAdapter = new WeiPaiListviewAdapterT(context, jokeList, R.layout.activity_weipai_list_item, fb, fh, 2, audioIntent);

		plvJoke = (PullToRefreshListView) view.findViewById(R.id.listview_ask_lastest);

		Map params = new HashMap();
		params.put("uid", uid);
		// The raw Map holds the String uid and the Integer 2 side by side.
		params.put("type", 2);
		// The list persists across view rebuilds of the same fragment instance and is emptied so
		// earlier rows are not shown twice.
		if (jokeList != null && jokeList.size() > 0) {
			jokeList.clear();
		}

		listComm = new ListComm_new();
		listComm.initListView(appContext, inflater, plvJoke, weipaiListAdapter, jokeList, URLS.COLLECT_LIST_URL, params, "id", "collectList");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreateView failed before the list view was found.
		// Clearing the adapter drops the list view's reference to it.
		if (plvJoke != null) {
			plvJoke.setAdapter(null);
		}
		if (weipaiListAdapter != null) {
			weipaiListAdapter = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
