/*
 * Shows one trip-companion post above a paged list of its comments, and lets a logged-in user post
 * comments with emoji, favourite the post, copy the poster's contact ids and share it. The post
 * arrives either as a serialized map in the launching intent or by fetching it by id in
 * loadCompanyInfo. Both paths fill the fields userMap and telnenia, and listViewHeaderInfo then
 * renders them into a header view that ListComm places above the comment list. Each network call
 * goes through doAsync in three parts: an empty earliest step, a background Callable that returns
 * parsed JSON or null, and a Callback that acts on that result. After a successful post, or on a
 * comment-update broadcast, the post is fetched again and ListComm reloads the list. The broadcast
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.telnenia.app.activity.telnenia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.OtherActivity;
import com.telnenia.app.activity.ShowTelneniaPicsActivity;
import com.telnenia.app.adapter.GridViewFaceAdapter;
import com.telnenia.app.adapter.TelneniaCommentListviewAdapter;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.ShareApp;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.titlebar.ActionItem;
import com.telnenia.app.widget.titlebar.TitlePopup;
import com.telnenia.app.widget.view.CircularImage;
import com.telnenia.app.widget.view.NineImageView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 描述：约伴评论
 */
@SuppressLint("NewApi")
public class TelneniaCommentActivity extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Share API created in onCreate. Share responses reach onResponse through handleWeiboResponse,
     * which is called in onCreate on recreation and in onNewIntent.
     */
    private IWeiboShareAPI mWeiboShareAPI;

    private Context mContext;
    /**
     * Id of the shown post. It is used for the comment-list request, the favourite request and
     * every refetch. It comes either from the passed map's "id" after getReplaceStr, or from the
     * "id" string extra.
     */
    private String id;
    /**
     * Poster's user map. It stays null until the intent map or a fetch supplies it, and the user
     * part of the header is skipped while it is null or empty.
     */
    private Map userMap;
    /**
     * Post map read by the header, the share click and publishReplyComment. While it is null the
     * header's post part is skipped, a share tap does nothing, and a published comment goes out
     * with company_id "0".
     */
    private Map telnenia;
    private InputMethodManager imm;
    /**
     * Measured in onCreate. Both bottom dialogs use it as their width in pixels.
     */
    private int screenW;// 屏幕宽
    private AppContext appContext;
    private FinalBitmap fb;
    private LinearLayout llTelneniaCommentBack;
    private TitlePopup titlePopup;
    private ImageButton ibTitlepopupCallback;
    /**
     * Map handed over by the launching screen. It becomes the post map itself, and its "user"
     * entry becomes userMap.
     */
    private Map transAskMap;
    private EditText etReplyComment;
    private Button btCommentSend;
    /**
     * Inflated once in initView and handed to ListComm as the list header. Each listViewHeaderInfo
     * call refills the widgets of this same view.
     */
    private View lvTelneniaComment_header;
    private ImageView ivCommentShare;
    private ImageView commentPubFootbarFace;

    // 评论列表
    private List<Map> telneniaCommentList = new ArrayList<>();
    private TelneniaCommentListviewAdapter telneNiaCommentAdapter;
    /**
     * Drives the comment list's loading. setErrorMsg hides it, and it reloads after a post or a
     * broadcast.
     */
    ListComm listComm;

    /**
     * Emoji grid. showFace and hideFace switch its visibility.
     */
    private GridView commentPubFacesGridView;
    private GridViewFaceAdapter mGVFaceAdapter;

    /**
     * No findViewById call assigns this view or tv_error here; their values come through the
     * ViewInject annotation.
     */
    @ViewInject(id = R.id.ll_telnenia_footer)
    private LinearLayout ll_telnenia_footer;

    @ViewInject(id = R.id.tv_error)
    private TextView tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telnenia_comment);

        mContext = this;

        appContext = (AppContext) getApplication();
        // The share API is built from the app context and a key string.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The default display's metrics give the screen width in pixels for the dialogs.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        fb = FinalBitmap.create(mContext);
        // Order matters. initView sets id and inflates the header, which initListView then uses
        // for the request params and the list header. The emoji grid inserts into etReplyComment,
        // which initView finds.
        initView();

        initGridView();

        initListView();

        // The launching intent is checked for a share response only when the activity is recreated
        // from saved state. Later responses arrive through onNewIntent.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // The receiver reacts only to broadcasts sent with this exact action string.
        filter.addAction("com.51jianren.app.action.REPLY_COMMENT");
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 描述：找出各个控件
     */
    private void initView() {

        ibTitlepopupCallback = (ImageButton) findViewById(R.id.ib_titlepopup_callback);
        llTelneniaCommentBack = (LinearLayout) findViewById(R.id.ll_telnenia_comment_back);
        etReplyComment = (EditText) findViewById(R.id.btn_reply_comment);
        btCommentSend = (Button) findViewById(R.id.bt_comment_send);
        commentPubFootbarFace = (ImageView) findViewById(R.id.comment_pub_footbar_face);
        commentPubFootbarFace.setOnClickListener(faceClickListener);

        btCommentSend.setOnClickListener(sendCommentClickListener);
        etReplyComment.setOnEditorActionListener(sendCommentEditorAction);

        llTelneniaCommentBack.setOnClickListener(backListener);
        // addAction order fixes the item positions: 0 is favourite and 1 is report, matching the
        // branches in itemOnClickListener.
        titlePopup = new TitlePopup(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(itemOnClickListener);
        titlePopup.addAction(new ActionItem(mContext, "收藏", R.drawable.icon_collect));
        titlePopup.addAction(new ActionItem(mContext, "举报", R.drawable.icon_report));
        ibTitlepopupCallback.setOnClickListener(titlepopupOnClickListener);
        // Inflated with no parent view, so its layout params come from the list it is added to.
        lvTelneniaComment_header = getLayoutInflater()
                .inflate(R.layout.activity_telnenia_comment_list_header, null);

        Intent intent = getIntent();
        // With a passed map the header fills at once. Otherwise userMap and telnenia are still null
        // when listViewHeaderInfo runs below, so the header stays blank until loadCompanyInfo's
        // callback calls it again.
        if (intent.getSerializableExtra("transAskMap") != null) {
            transAskMap = (Map) getIntent().getSerializableExtra("transAskMap");
            telnenia = transAskMap;
            userMap = (Map) transAskMap.get("user");
            id = StringUtils.getReplaceStr(transAskMap.get("id").toString());
        } else {
            id = getIntent().getStringExtra("id");
            // The fetch runs asynchronously, so listViewHeaderInfo below first runs with empty
            // data and runs again from the fetch's callback.
            loadCompanyInfo(id);
        }
        listViewHeaderInfo();
    }

    /**
     * 初始化发表评论框的表情列表视图
     */
    private void initGridView() {
        // GridView初始化
        mGVFaceAdapter = new GridViewFaceAdapter(this);
        commentPubFacesGridView = (GridView) findViewById(R.id.comment_pub_faces);
        commentPubFacesGridView.setAdapter(mGVFaceAdapter);
        commentPubFacesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell's tag is the text that gets inserted. One ImageSpan covers all
                // of it, so the text shows as a 35 by 35 pixel image while the field's text still
                // holds the tag. For example, a four-character tag gets a span over indexes 0 to
                // 4.
                SpannableString ss = new SpannableString(view.getTag().toString());

                // The adapter's item id is used directly as the drawable resource id.
                Drawable d = getResources().getDrawable((int) mGVFaceAdapter.getItemId(position));
                d.setBounds(0, 0, 35, 35);//设置表情图片的显示大小
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ss.setSpan(span, 0, view.getTag().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The emoji goes in at the selection start. If a range is selected, the emoji is
                // inserted before it and the selection is not replaced.
                etReplyComment.getText().insert(etReplyComment.getSelectionStart(), ss);
            }
        });
    }

    private void initListView() {
        telneNiaCommentAdapter = new TelneniaCommentListviewAdapter(this, telneniaCommentList,
                R.layout.activity_telnenia_comment_list_item, fb);
        // company_id is the post id after getReplaceStr. The key and kind strings that follow go
        // to ListComm as they stand.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("company_id", StringUtils.getReplaceStr(id));
        listComm = new ListComm();
        listComm.initListView(appContext, this, telneNiaCommentAdapter, lvTelneniaComment_header, telneniaCommentList,
                URLS.COMPANY_COMMENT_LIST_URL, params, "ccid", "company_comment");
    }

    /**
     * 点击评论区发表按钮监听
     */
    private OnClickListener sendCommentClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Same path as the keyboard Send action. toSendComment disables the button while a
            // post is in flight.
            toSendComment();
        }
    };

    /**
     * 输入框输入完成监听，点击回车发表留言、评论
     */
    private TextView.OnEditorActionListener sendCommentEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the keyboard's Send action or an Enter key event triggers a send.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && KeyEvent.KEYCODE_ENTER == event
                    .getKeyCode())) {
                // A hardware Enter comes down and up; the up is taken without a second send.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return true;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制关闭软键盘
                // The result is true only when a post request actually started. Otherwise false is
                // returned, so the editor's default handling still runs.
                return toSendComment();
            }
            return false;
        }
    };

    /**
     * 描述：顶部菜单popup窗口点击回调
     */
    private OnClickListener titlepopupOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is shown anchored to the tapped title button.
            titlePopup.show(v);
        }
    };

    /**
     * 描述：popup菜单中item点击事件
     */
    private TitlePopup.OnItemOnClickListener itemOnClickListener = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, View view, int position) {
            // The dialog layout is inflated on every item click, though only the report branch
            // uses it.
            View v = LayoutInflater.from(mContext).inflate(R.layout.local_pic_popup, null);
            TextView titleText = (TextView) v.findViewById(R.id.title_popup_text);
            TextView titleContent = (TextView) v.findViewById(R.id.title_popup_content);
            Button btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
            if (position == 0) {// 收藏
                // Favouriting needs a login with a uid above zero. Otherwise only a toast is
                // shown.
                if (appContext.isLogin() && appContext.getLoginUid() > 0) {
                    collectTelnenia();
                } else {
                    MyToast.Show(mContext, "请登录后点击收藏", 1000);
                }
            } else if (position == 1) {// 举报
                // The report branch only fills in the dialog texts and shows the dialog. This
                // handler makes no request.
                titleText.setText("举报捡人信息");
                titleContent.setText("信息举报成功，管理员稍后进行处理！");

                final AlertDialog imageDialog = new AlertDialog.Builder(mContext).create();
                Window window = imageDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.post_dialog);
                // show() comes before setLayout and setContentView, so the custom view replaces
                // the dialog's own layout. Width is the full screen width in pixels, and the height
                // is MATCH_PARENT.
                imageDialog.show();
                window.setLayout(screenW, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setContentView(v);
                // 为取消按钮添加事件，关闭对话框
                btn_cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cancel button is the dialog's only close control set here.
                        imageDialog.dismiss();
                    }

                });
            }
        }
    };

    /**
     * 描述：键盘和表情切换
     */
    private OnClickListener faceClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles between the soft keyboard and the emoji grid.
            showOrHideIMM();
        }
    };

    /**
     * 描述：返回
     */
    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 描述：展开显示图片
     */
    private NineImageView.OnItemClickListener showPicListener = new NineImageView.OnItemClickListener() {
        @Override
        public void onItemClick(List<String> mLists, String url, int id) {
            // An empty or null picture list opens nothing.
            if (mLists == null || mLists.size() == 0) {
                return;
            }
            // Offline, a toast is shown instead of opening the viewer.
            if (appContext.isNetworkConnected()) {
                // PIC_URLS is a static list that ShowTelneniaPicsActivity reads; the URLs are
                // appended to it rather than passed in the intent.
                for (String uri : mLists) {
                    // Each URL is appended to the viewer's static list; nothing here clears it
                    // first.
                    ShowTelneniaPicsActivity.PIC_URLS.add(uri);
                }
                // Any non-empty mLists leaves the static list with at least one entry, so the
                // viewer opens.
                if (ShowTelneniaPicsActivity.PIC_URLS != null
                        && ShowTelneniaPicsActivity.PIC_URLS.size() > 0) {
                    Intent intent = new Intent(mContext, ShowTelneniaPicsActivity.class);
                    // The click's id argument is passed on as the "ID" extra.
                    intent.putExtra("ID", id);
                    startActivity(intent);
                }
            } else {
                MyToast.Show(mContext, mContext.getResources().getString(R.string.network_not_connected), 1000);
            }

        }
    };

    /**
     * 描述：发表评论
     */
    private boolean toSendComment() {
        boolean flag = false;
        // The button is disabled first, so repeated taps cannot start a second send. Each failure
        // path here re-enables it; otherwise publishReplyComment's callback or its catch does.
        btCommentSend.setEnabled(false);
        if (appContext.isLogin() && appContext.getLoginUid() > 0) {
            String content = etReplyComment.getText().toString();
            // Empty content shows a toast and sends nothing.
            if (StringUtils.isEmpty(content)) {
                MyToast.Show(mContext, "请填写评论内容", 1000, Gravity.NO_GRAVITY, 200);
                btCommentSend.setEnabled(true);
            } else {
                imm.hideSoftInputFromWindow(etReplyComment.getWindowToken(), 0); // 强制关闭软键盘
                // Comment type "0" is sent; publishReplyComment also sets reply_userid to "0".
                publishReplyComment(content, "0");
                flag = true;
            }
        } else {
            MyToast.Show(mContext, "请登录之后发表评论", 1000, Gravity.NO_GRAVITY, 200);
            btCommentSend.setEnabled(true);
        }

        // True only when publishReplyComment was called.
        return flag;
    }

    /**
     * 描述：键盘和表情切换
     */
    private void showOrHideIMM() {
        // The face icon's tag is the toggle's only state. It is null while the grid is hidden,
        // showFace sets it to 1, and hideFace clears it.
        if (commentPubFootbarFace.getTag() == null) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(etReplyComment.getWindowToken(), 0);
            showFace();
        } else {
            imm.showSoftInput(etReplyComment, 0);
            hideFace();
        }
    }

    /**
     * 描述：隐藏表情
     */
    private void hideFace() {
        // Puts back the face icon so the next tap opens the grid.
        commentPubFootbarFace.setImageResource(R.drawable.widget_bar_face);
        commentPubFootbarFace.setTag(null);
        commentPubFacesGridView.setVisibility(View.GONE);
    }

    /**
     * 描述：显示表情
     */
    private void showFace() {
        // The keyboard icon shows that the next tap brings the keyboard back.
        commentPubFootbarFace.setImageResource(R.drawable.widget_bar_keyboard);
        commentPubFootbarFace.setTag(1);
        commentPubFacesGridView.setVisibility(View.VISIBLE);
    }

    /**
     * 描述：获取捡人信息
     */
    private void loadCompanyInfo(final String id) {
        // The earliest step is empty. The callable fetches the post and the callback renders it.
        doAsync(new CallEarliest<JSONObject>() {

            @Override
            public void onCallEarliest() throws Exception {

            }
        }, new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                JSONObject json = null;
                Map<String, Object> requestParamsMap = new HashMap<String, Object>();
                requestParamsMap.put("id", StringUtils
                        .getReplaceStr(id));
                // Builds a GET URL from COMPANY_INFO_URL and the id.
                String url = HttpUtil._MakeURL(mContext, URLS.COMPANY_INFO_URL, requestParamsMap);
                String responseData = HttpUtil.http_get(url);
                // An empty response, a missing code, or any code other than the success code
                // returns null. So the callback gets a non-null result only on success.
                if (StringUtils.isEmpty(responseData)) {
                    return null;
                }
                json = new JSONObject(responseData);

                String code = "";
                if (json.isNull("code")) {
                    code = "";
                } else {
                    code = json.getString("code");
                }

                if (StringUtils.isEmpty(code)
                        || !code.equals("GET_COMPANY_INFO_SUCCESS")) {
                    return null;
                }
                if (code.equals("GET_COMPANY_INFO_SUCCESS")) {
                    return json;
                } else {
                    return null;
                }
            }
        }, new Callback<JSONObject>() {

            @Override
            public void onCallback(JSONObject result) {
                // A non-null result always carries the success code. The "user" and "company"
                // values replace the fields only when present, and then the header is rendered
                // again.
                if (result != null) {
                    try {
                        String user = "";
                        if (result.isNull("user")) {
                            user = "";
                        } else {
                            user = result.getString("user");
                        }

                        String company = "";
                        if (result.isNull("company")) {
                            company = "";
                        } else {
                            company = result.getString("company");
                        }

                        Gson gson = new Gson();

                        if (!StringUtils.isEmpty(user)) {
                            // Gson turns JSON numbers in a raw map into Double, so a numeric value
                            // reads back as text such as "12.0".
                            userMap = gson.fromJson(user, new HashMap<String, Object>().getClass());
                        }
                        if (!StringUtils.isEmpty(company)) {
                            telnenia = gson.fromJson(company, new HashMap<String, Object>().getClass());
                        }

                        // A parse failure in this block is caught and leaves the fields and the
                        // header as they were.
                        listViewHeaderInfo();
                    } catch (Exception e) {
                    }
                } else {
                    // Without a result, the list and footer are hidden and this message is shown.
                    setErrorMsg("此捡人信息不存在，可能被删除");
                }
            }
        });
    }

    /**
     * Hides the comment list and the input footer and shows the message. Nothing in this class
     * shows them again.
     */
    public void setErrorMsg(String msg) {
        listComm.setVisibility(View.GONE);
        ll_telnenia_footer.setVisibility(View.GONE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setText(msg);
    }

    /**
     * 描述：头部设值
     */
    private void listViewHeaderInfo() {

        // The widgets are looked up on every call from the same header view, so repeated calls
        // overwrite the earlier values.
        LinearLayout llTelneniaContact = (LinearLayout) lvTelneniaComment_header.findViewById(R.id.ll_telnenia_contact);
        CircularImage ivUserHeadPic = (CircularImage) lvTelneniaComment_header.findViewById(R.id.iv_user_head_pic);
        RadioButton ui_gender_age = (RadioButton) lvTelneniaComment_header.findViewById(R.id.ui_gender_age);
        ImageView ivJianrenwx = (ImageView) lvTelneniaComment_header.findViewById(R.id.iv_telnenia_wx);
        ImageView ui_user_level = (ImageView) lvTelneniaComment_header.findViewById(R.id.ui_user_level);
        ImageView ivJianrenqq = (ImageView) lvTelneniaComment_header.findViewById(R.id.iv_telnenia_qq);
        TextView tvNickName = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_nickname);
        TextView tvPubTime = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_pub_time);
        TextView tvTripTitle = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_trip);
        TextView tvTripTime = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_trip_time);
        TextView tvTripContent = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_trip_content);
        TextView tvJianrenqq = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_telnenia_qq);
        TextView tvJianrenwx = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_telnenia_wx);
        TextView tv_address = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_address);
        TextView tvBrowseCount = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_browse_count);
        TextView tvCommentCount = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_comment_count);
        TextView tvCommentTotalCount = (TextView) lvTelneniaComment_header.findViewById(R.id.tv_comment_total_count);

        NineImageView imgviewPictures = (NineImageView) lvTelneniaComment_header.findViewById(R.id.gv_pictures);

        ivCommentShare = (ImageView) lvTelneniaComment_header.findViewById(R.id.iv_comment_share);
        // telnenia is read when the icon is tapped, so the share uses the most recently loaded
        // data; before any has loaded, a tap does nothing.
        ivCommentShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (telnenia == null)
                    return;
                // The post id and its trip_desc go in a map set as the tapped view's tag. ShareApp
                // receives that view.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", telnenia.get("id"));
                map.put("content", telnenia.get("trip_desc"));
                v.setTag(map);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制关闭软键盘
                new ShareApp("1", mContext, v, wxapi, mTencent, "");
            }
        });

        // While userMap is null or empty, the user widgets keep whatever they showed before.
        if (userMap != null && userMap.size() > 0) {
            String avatarUrl = (userMap.get("avatar") != null) ? userMap.get("avatar").toString() : "";
            fb.display(ivUserHeadPic, avatarUrl);
            // The listener reads userMap when tapped, so it uses the latest map.
            ivUserHeadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing uid opens the profile screen with uid "0".
                    String uid = (userMap.get("uid") == null) ? "0" : userMap.get("uid").toString();
                    Intent intent = new Intent(mContext, OtherActivity.class);
                    intent.putExtra("uid", StringUtils.getReplaceStr(uid));
                    mContext.startActivity(intent);
                }
            });

            String nickName = (userMap.get("nickname") != null) ? userMap.get("nickname").toString() : "";
            tvNickName.setText(nickName);

            // An empty birthday falls back to a fixed default so an age can still be computed.
            String birthday = StringUtils.isEmpty(String.valueOf(userMap.get("birthday"))) ? "1996-06-12" : userMap.get("birthday").toString();
            int age = StringUtils.getAge(StringUtils.toTime(birthday));
            if (!StringUtils.isEmpty(String.valueOf(userMap.get("gender")))) {
                // A gender of "0" shows the female icon. Any other value, or an empty one, shows
                // the male icon.
                if (StringUtils.getReplaceStr(String.valueOf(userMap.get("gender"))).equals("0")) {//0是女，1是男，默认为男
                    ui_gender_age.setBackgroundResource(R.drawable.home_female);
                } else {
                    ui_gender_age.setBackgroundResource(R.drawable.home_male);
                }
            } else {
                ui_gender_age.setBackgroundResource(R.drawable.home_male);
            }
            // The label is four backspace characters followed by the age. For age 25 it reads
            // "\b\b\b\b25".
            ui_gender_age.setText("\b\b\b\b" + age);

            String level = String.valueOf(userMap.get("level"));
            if (!StringUtils.isEmpty(level)) {
                // A level that cannot be parsed becomes 0 before getUserLevel maps it to an icon.
                int i_level = StringUtils.toInt(StringUtils.getReplaceStr(level), 0);
                ui_user_level.setImageResource(StringUtils.getUserLevel(i_level));
            }
        }

        if (telnenia != null) {
            String createTime = (telnenia.get("create_time") != null) ? telnenia.get("create_time").toString() : "";
            if (!StringUtils.isEmpty(StringUtils.getReplaceStr(createTime))) {

                String time = StringUtils.getReplaceStr(createTime);
                int timeLen = time.length();
                // Publish times longer than five characters are shown with their first five
                // characters dropped. Shorter or empty times show an empty string.
                if (timeLen > 5) {
                    tvPubTime.setText(createTime.trim().substring(5, timeLen));
                } else {
                    tvPubTime.setText("");
                }
            } else {
                tvPubTime.setText("");
            }

            String linetrip = (telnenia.get("trip_title") != null) ? telnenia.get("trip_title").toString() : "";
            tvTripTitle.setText("行程：" + linetrip);

            // Start and end dates are parsed as year-month-day and shown in month-and-day form. If
            // parsing fails, the raw string is shown.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
            String startdate = (telnenia.get("startdate") != null) ? telnenia.get("startdate").toString() : "";
            if (!StringUtils.isEmpty(startdate)) {
                try {
                    Date date = sdf1.parse(StringUtils.getReplaceStr(startdate));
                    startdate = sdf2.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String enddate = (telnenia.get("enddate") != null) ? telnenia.get("enddate").toString() : "";
            if (!StringUtils.isEmpty(enddate)) {
                try {
                    Date date = sdf1.parse(StringUtils.getReplaceStr(enddate));
                    enddate = sdf2.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String estimateDays = (telnenia.get("estimate_days") != null) ? telnenia.get("estimate_days").toString() : "";
            String budgetMoney = (telnenia.get("budget_money") != null) ? telnenia.get("budget_money").toString() : "";
            // The time line joins the start and end dates, the estimated day count and the budget.
            tvTripTime.setText("时间：" + startdate + "至" + enddate + " " + "共"
                    + StringUtils.getReplaceStr(estimateDays) + "天" + " " + "预算"
                    + StringUtils.getReplaceStr(budgetMoney) + "元");

            String desc = (telnenia.get("trip_desc") != null) ? telnenia.get("trip_desc").toString() : "";
            tvTripContent.setText(desc);

            String wx = (telnenia.get("wx") != null) ? telnenia.get("wx").toString() : "";
            String qq = (telnenia.get("qq") != null) ? telnenia.get("qq").toString() : "";

            // The contact row appears when at least one of the WeChat or QQ ids is non-empty, and
            // each id gets its own text and icon only when non-empty.
            if (!StringUtils.isEmpty(wx) || !StringUtils.isEmpty(qq)) {
                llTelneniaContact.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(wx)) {
                    tvJianrenwx.setText(wx);
                    tvJianrenwx.setVisibility(View.VISIBLE);
                    ivJianrenwx.setVisibility(View.VISIBLE);
                    // The listener captures a final copy of the id. Tapping copies it and shows
                    // the dialog, with type 1 for WeChat and 0 for QQ.
                    final String s = wx;
                    tvJianrenwx.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alterTipCopyPopup(s, 1);
                        }
                    });
                }
                if (!StringUtils.isEmpty(qq)) {
                    tvJianrenqq.setText(qq);
                    tvJianrenqq.setVisibility(View.VISIBLE);
                    ivJianrenqq.setVisibility(View.VISIBLE);
                    final String s = qq;
                    tvJianrenqq.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alterTipCopyPopup(s, 0);
                        }
                    });
                }
            }

            String province = (telnenia.get("province") != null) ? telnenia.get("province").toString() : "";
            String city = (telnenia.get("city") != null) ? telnenia.get("city").toString() : "";

            // Province and city are joined with no separator. If both are empty, a placeholder
            // text is shown.
            String address = province + city;
            if (StringUtils.isEmpty(address)) {
                address = "来自猩猩的你";
            }
            tv_address.setText(address);

            String clicks = (telnenia.get("clicks") != null) ? telnenia.get("clicks").toString() : "";
            tvBrowseCount.setText("浏览" + StringUtils.getReplaceStr(clicks));

            String comments = (telnenia.get("comments") != null) ? telnenia.get("comments").toString() : "";
            // The same comment count feeds both the short counter and the "all answers" heading.
            tvCommentCount.setText(" 评论" + StringUtils.getReplaceStr(comments));
            tvCommentTotalCount.setText("全部回答（" + StringUtils.getReplaceStr(comments) + "）");

            String postId = (telnenia.get("postId") != null) ? telnenia.get("postId").toString() : "";
            String tripPics = (telnenia.get("trip_pics") != null) ? telnenia.get("trip_pics").toString() : "";
            // The picture string and postId go to NineImageView, with the launcher icon as both
            // placeholder images. Picture taps go to showPicListener.
            imgviewPictures.setImageList(tripPics, R.drawable.ic_launcher,
                    R.drawable.ic_launcher, postId);
            imgviewPictures.setOnItemClickListener(showPicListener);
        }
    }

    /**
     * 描述：发表对约伴评论
     */
    private void publishReplyComment(final String content, final String type) {
        // Posts a comment on the shown post. The callback re-enables the send button and reports
        // the outcome.
        doAsync(new CallEarliest<JSONObject>() {

            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<JSONObject>() {

            @Override
            public JSONObject call() {
                JSONObject json = null;
                try {
                    // These locals shadow the activity's id. company_id comes from the loaded
                    // telnenia map and falls back to "0" when the map is null or empty.
                    String id = "0";
                    String company_userid = "0";

                    if (telnenia != null && telnenia.size() > 0) {
                        id = (telnenia.get("id") != null) ? telnenia.get("id").toString() : "0";
                        company_userid = (telnenia.get("uid") != null) ? telnenia.get("uid").toString() : "0";
                    }
                    Map<String, Object> requestParamsMap = new HashMap<String, Object>();
                    requestParamsMap.put("company_id",
                            StringUtils.getReplaceStr(id));
                    // The sender is the logged-in uid, and company_userid is the post owner's uid
                    // or "0".
                    requestParamsMap.put("userid", appContext.getLoginUid());
                    requestParamsMap.put("company_userid", StringUtils
                            .getReplaceStr(company_userid));
                    requestParamsMap.put("type", type);
                    requestParamsMap.put("reply_userid", "0");
                    requestParamsMap.put("content", content);

                    // Sent as a POST. An empty response returns null, and the callback treats that
                    // as a failure.
                    String responseData = HttpUtil.post(mContext,
                            URLS.PUBLISH_COMPANY_COMMENT_URL, requestParamsMap);
                    if (StringUtils.isEmpty(responseData)) {
                        return null;
                    }
                    json = new JSONObject(responseData);
                } catch (Exception e) {
                    // The button is re-enabled through runOnUiThread because this call runs off
                    // the UI thread. The null result also makes the callback show the failure
                    // toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            btCommentSend.setEnabled(true);
                        }
                    });
                    e.printStackTrace();
                }
                return json;
            }
        }, new Callback<JSONObject>() {

            @Override
            public void onCallback(JSONObject result) {
                // Re-enabled first, so every outcome below leaves the button usable.
                btCommentSend.setEnabled(true);
                if (result == null) {
                    MyToast.Show(mContext, "发表失败", 1000, Gravity.NO_GRAVITY, 100);
                } else {
                    try {
                        String code = "";

                        if (result.isNull("code")) {
                            code = "";
                        } else {
                            code = result.getString("code");
                        }

                        // On success, the input is cleared, the server's msg is shown, the post is
                        // refetched so the header counts update, and ListComm reloads the list
                        // with the arguments as given.
                        if (code.equals("PUBLISH_COMPANY_COMMENT_SUCCESS")) {
                            etReplyComment.setText("");
                            MyToast.Show(mContext, result.getString("msg"), 1000, Gravity.NO_GRAVITY, 100);
                            // This is the activity's id field, not the local id from the
                            // background call.
                            loadCompanyInfo(id);
                            listComm.loadList(1, 2);
                        } else {
                            MyToast.Show(mContext, "发表失败", 1000, Gravity.NO_GRAVITY, 100);
                        }
                    } catch (Exception e) {
                        btCommentSend.setEnabled(true);
                        MyToast.Show(mContext, "发表失败", 1000, Gravity.NO_GRAVITY, 100);
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share responses that arrive while the activity already exists come through here.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Success, cancel and failure each show a toast. Any other error code shows nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and other keys keep the base class's behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies nu to the clipboard and then shows a bottom dialog naming what was copied: type 0 is
     * QQ and type 1 is WeChat. Any other type leaves the layout's own texts.
     */
    private void alterTipCopyPopup(String nu, int type) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.alert_wx_qq_tip_popup, null);
        TextView titleText = (TextView) v.findViewById(R.id.title_popup_text);
        TextView titleContent = (TextView) v.findViewById(R.id.title_popup_content);
        Button btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
        // Above Honeycomb the content ClipboardManager stores a plain-text clip labelled "nu". At
        // Honeycomb or below, the text ClipboardManager is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            c.setPrimaryClip(ClipData.newPlainText("nu", nu));
        } else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(nu);
        }

        switch (type) {
            case 0:
                titleText.setText("提示：QQ号已复制到剪切版中");
                titleContent.setText("QQ号：" + nu);
                break;
            case 1:
                titleText.setText("提示：微信号已复制到剪切版中");
                titleContent.setText("微信号：" + nu);
                break;
        }

        // Same bottom-dialog pattern as the report dialog: show first, then the screen width and
        // the custom view.
        final AlertDialog imageDialog = new AlertDialog.Builder(mContext).create();
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.post_dialog);
        imageDialog.show();
        window.setLayout(screenW, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(v);
        // 为取消按钮添加事件，关闭对话框
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }

        });
    }

    /**
     * 描述：收藏捡人
     */
    private void collectTelnenia() {
        // Adds the post to the user's favourites. It runs only after the login check in
        // itemOnClickListener.
        doAsync(new CallEarliest<JSONObject>() {

            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<JSONObject>() {

            @Override
            public JSONObject call() {
                JSONObject json = null;
                try {
                    Map<String, Object> requestParamsMap = new HashMap<String, Object>();
                    // The request carries the post id as rid, "company" as its type, and the
                    // logged-in uid.
                    requestParamsMap.put("rid", id);
                    requestParamsMap.put("ridtype", "company");
                    requestParamsMap.put("uid", appContext.getLoginUid());

                    String responseData = HttpUtil.post(mContext,
                            URLS.COLLECT_ADD_URL, requestParamsMap);
                    if (StringUtils.isEmpty(responseData)) {
                        return null;
                    }
                    json = new JSONObject(responseData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }, new Callback<JSONObject>() {

            @Override
            public void onCallback(JSONObject result) {
                if (result == null) {
                    MyToast.Show(mContext, "收藏失败", 1000, Gravity.NO_GRAVITY, 100);
                } else {
                    try {
                        String code = "";

                        if (result.isNull("code")) {
                            code = "";
                        } else {
                            code = result.getString("code");
                        }

                        // COLLECT_SUCCESS and COLLECT_EXIST each get their own toast. Any other
                        // code, a parse error or a null result shows a failure toast.
                        if (code.equals("COLLECT_SUCCESS")) {
                            MyToast.Show(mContext, "收藏成功", 1000);
                        } else if (code.equals("COLLECT_EXIST")) {
                            MyToast.Show(mContext, "已收藏", 1000);
                        } else {
                            MyToast.Show(mContext, "收藏失败", 1000);
                        }
                    } catch (Exception e) {
                        MyToast.Show(mContext, "收藏失败", 1000);
                    }
                }
            }
        });
    }

    /**
     * 评论更新广播接收者，刷新捡人信息和评论列表
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast refetches the post. Only the "add" and "delete" actions also reload
            // the comment list.
            String action = intent.getStringExtra("action");

            loadCompanyInfo(id);

            if ("add".equals(action)) {
                listComm.loadList(1, 2);
            } else if ("delete".equals(action)) {
                listComm.loadList(1, 2);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image loader's cache and drops the reference.
        if (fb != null) {
            fb.clearCache();
            fb = null;
        }

        if (telneniaCommentList != null) {
            telneniaCommentList.clear();
            telneniaCommentList = null;
        }
        // Undoes the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 描述：页面可视变为true
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent and logs a "companyDetail" event each time the
        // screen becomes visible.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "companyDetail");
    }

    /**
     * 描述：页面可视变为false
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume report to the analytics agent.
        MobclickAgent.onPause(this);
    }
}
