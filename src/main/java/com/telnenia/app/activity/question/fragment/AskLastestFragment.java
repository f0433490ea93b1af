/*
 * Shows a pull-to-refresh list of questions filtered by an integer type, and hands list loading to
 * ListComm_new. The type goes from newInstance into the fragment arguments, is read in onCreate,
 * and then becomes the request parameter built in loadListView during onCreateView. A broadcast
 * receiver is registered on the host activity when the fragment attaches and unregistered on
 * destroy. When it gets an "add" action, it reloads through the same ListComm_new instance.
 */
package com.telnenia.app.activity.question.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class AskLastestFragment extends Fragment {
    private Context context;
    private View view;
    private AppContext appContext;
    private FinalBitmap fb;
    private PullToRefreshListView plvJoke;
    private List<Map> jokeList = new ArrayList<Map>();
    private AskLastestAdapter xlvJokeAdapter;
    private int type=0;
    ListComm_new listComm;
    /**
     * The type is kept in the argument bundle rather than a field so that it survives when the
     * system re-creates the fragment.
     */
    public static AskLastestFragment newInstance(int type){
        AskLastestFragment newFragment = new AskLastestFragment();
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("type",type);
            newFragment.setArguments(bundle);
        }catch (Exception e){
            e.printStackTrace();
        }

        return newFragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered on the host activity, so it must be unregistered from that
        // same activity, which onDestroy does.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_ASK");
        activity.registerReceiver(broadcastReceiver, intentFilter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this.getActivity();
            appContext = (AppContext) this.getActivity().getApplication();
            fb = FinalBitmap.create(context);
            // If the fragment was created without newInstance, getArguments returns null; the
            // catch then leaves type at its default of 0.
            type=this.getArguments().getInt("type");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        try {
            view = inflater.inflate(R.layout.fragment_ask_lastest, container,false);
            loadListView(inflater);
        }catch(Exception e ){
            e.printStackTrace();
        }

        return view;
    }
    /**
     *读取问题列表
     */
    public void loadListView(LayoutInflater inflater){
        xlvJokeAdapter=new AskLastestAdapter(this.context,jokeList,R.layout.fragment_ask_lastest_list_item,0,fb);
        plvJoke=(PullToRefreshListView)view.findViewById(R.id.listview_ask_lastest);
        // The only request parameter is type, so newInstance(3) sends type=3.
        Map pram=new HashMap();
        pram.put("type",type);
        // The list is cleared in place because the adapter built above holds this same list
        // object, so a re-created view starts empty while the adapter keeps its data reference.
        if(this.jokeList!=null && this.jokeList.size()>0){
            this.jokeList.clear();
        }
        listComm=new ListComm_new();
        listComm.initListView(appContext,inflater,plvJoke,xlvJokeAdapter,this.jokeList, URLS.LISH_ASK_URL,pram,"qid","list");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity can already be null at this point, and the check avoids a
        // NullPointerException on unregister.
        if (this.getActivity() != null) {
            this.getActivity().unregisterReceiver(broadcastReceiver);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // 当接收到广播时回调
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "action" extra is read, and any other value or a missing extra is ignored.
            String action = intent.getStringExtra("action");
            if ("add".equals(action)) {
                // This reuses the component set up in loadListView, so the reload keeps the same
                // URL and type parameter.
                listComm.loadList(1,2);
            }
        }
    };
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
