/*
 * Lets the user write a question, attach photos and offer a gold reward, then posts all of it to
 * the server. Photo paths live in the static lists of Bimp, which the picker, preview and camera
 * screens share; the grid adapter, the photo counter (refreshed by the BC_photoCount broadcast)
 * and publishAsk all read them. The question text is saved to an app property on every edit and
 * restored in initWidget, so a draft survives leaving the screen. The user's gold balance is
 * fetched only the first time the reward panel opens, and both btn_reward and publishAsk check the
 * chosen reward against it. A successful publish clears the shared photo state and the draft,
 * opens MainActivity and broadcasts APP_ASK.
 */
package com.telnenia.app.activity.question;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.MainActivity;
import com.telnenia.app.activity.PhotoActivity;
import com.telnenia.app.activity.SelectPhotoPicActivity;
import com.telnenia.app.adapter.PubTelneniaPicAdapter;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.UIHelper;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.utils.Bimp;
import com.telnenia.app.utils.FileUtils;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/*
 * 发布问题
 */
public class PublishAskActivity extends BaseActivity implements OnClickListener {
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(id = R.id.ui_handle)
	private TextView ui_handle;
	@ViewInject(id = R.id.photoCount)
	private TextView photoCount;
	@ViewInject(id = R.id.noScrollgridview)
	private GridView noScrollgridview;
	@ViewInject(id = R.id.ask_content)
	private EditText ask_content;
	@ViewInject(id = R.id.ib_camara)
	private Button ib_camara;

	@ViewInject(id = R.id.ll_reward_gold)
	private LinearLayout ll_reward_gold;
	@ViewInject(id = R.id.rb_reward_gold)
	private RadioButton rb_reward_gold;

	@ViewInject(id = R.id.ll_Scrollgridview)
	private LinearLayout ll_Scrollgridview;

	@ViewInject(id = R.id.ll_reward_gold_check)
	private LinearLayout ll_reward_gold_check;

	@ViewInject(id = R.id.btn_reward_1)
	private Button btn_reward_1;
	@ViewInject(id = R.id.btn_reward_2)
	private Button btn_reward_2;
	@ViewInject(id = R.id.btn_reward_3)
	private Button btn_reward_3;
	@ViewInject(id = R.id.btn_reward_4)
	private Button btn_reward_4;
	@ViewInject(id = R.id.btn_reward_5)
	private Button btn_reward_5;
	@ViewInject(id = R.id.btn_reward_6)
	private Button btn_reward_6;
	@ViewInject(id = R.id.btn_reward_7)
	private Button btn_reward_7;
	@ViewInject(id = R.id.btn_reward_8)
	private Button btn_reward_8;
	@ViewInject(id = R.id.btn_reward_9)
	private Button btn_reward_9;
	@ViewInject(id = R.id.btn_reward_10)
	private Button btn_reward_10;

	@ViewInject(id = R.id.tv_publish_telnenia)
	private TextView tv_publish_telnenia;
	@ViewInject(id = R.id.tx_golds)
	private TextView tx_golds;

	/**
	 * Gold offered with the question, sent as offer_gold; it stays 0 until a reward button is
	 * accepted by btn_reward.
	 */
	private int reward_gold = 0;
	/**
	 * Set to 1 by the first showRewardGold call, so the user info request runs at most once per
	 * activity instance, even when that request fails.
	 */
	private int is_user_api = 0;
	/**
	 * Balance parsed from the user info; it stays 0 until that request succeeds, so before then
	 * any reward above 0 is refused.
	 */
	private int user_golds = 0;
	/**
	 * Photo limit handed to both the grid adapter and the picker screen.
	 */
	private int limitCount = 4;

	private InputMethodManager imm;

	private Dialog dialog;
	private AppContext appContext;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int RESULT_LOAD_IMAGE = 0x000001;
	private static final int CUT_PHOTO_REQUEST_CODE = 0x000002;
	private static final int SELECTIMG_SEARCH = 0x000003;
	private PubTelneniaPicAdapter adapter;
	/**
	 * Uri of the file the camera writes to; camera() sets it and it is read back when TAKE_PICTURE
	 * returns.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_publish_ask);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Built once here; publishAsk shows it before the upload and its callback dismisses it.
		dialog = LoadDialog.createLoadingDialog(this, "发布中...");
		appContext = (AppContext) this.getApplicationContext();
		this.initWidget();

		// startPhotoZoom sets isImageGrid to "1" when it restarts this activity after a camera
		// shot, so the new instance opens with the photo panel showing.
		String isImageGrid = getIntent().getStringExtra("isImageGrid");
		if ("1".equals(isImageGrid)) {
			showCamara();
		}

		// Registered here and unregistered in onDestroy; the receiver refreshes the photo count
		// badge whenever BC_photoCount is sent.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BC_photoCount");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void initWidget() {
		txtHeadTitle.setText("描述您的问题");
		ll_back.setOnClickListener(this);

		ui_handle.setText("发布");
		ui_handle.setVisibility(View.VISIBLE);
		ui_handle.setOnClickListener(this);

		// Bimp.drr is static, so it may already hold paths from an earlier visit; the badge is
		// shown only when it holds at least one.
		int phoCount = Bimp.drr.size();
		photoCount.setVisibility(View.GONE);
		if (phoCount > 0) {
			photoCount.setText(phoCount + "");
			photoCount.setVisibility(View.VISIBLE);
		}

		// 图片选择
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PubTelneniaPicAdapter(this, limitCount, noScrollgridview);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(pubAskPicItemListener);

		ask_content.setOnClickListener(this);
		ib_camara.setOnClickListener(this);
		ll_reward_gold.setOnClickListener(this);
		rb_reward_gold.setOnClickListener(this);

		btn_reward_1.setOnClickListener(this);
		btn_reward_2.setOnClickListener(this);
		btn_reward_3.setOnClickListener(this);
		btn_reward_4.setOnClickListener(this);
		btn_reward_5.setOnClickListener(this);
		btn_reward_6.setOnClickListener(this);
		btn_reward_7.setOnClickListener(this);
		btn_reward_8.setOnClickListener(this);
		btn_reward_9.setOnClickListener(this);
		btn_reward_10.setOnClickListener(this);

		// The watcher saves under ask_pub_content, the same key that showTempEditContent is given
		// here and that publishAsk removes after a successful publish.
		ask_content.addTextChangedListener(this.recordAskContentWatcher);
		UIHelper.showTempEditContent(this, ask_content, "ask_pub_content");
	}

	@Override
	public void onClick(View v) {
		// Each reward button maps a 1-based index to a fixed gold amount, e.g. btn_reward_5 offers
		// 30 gold; index 1 offers 0, which clears the reward.
		switch (v.getId()) {
		case R.id.rb_reward_gold:
			showRewardGold();
			break;
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ask_content:
			this.hidBotton();
			break;
		case R.id.ib_camara:
			showCamara();
			break;
		case R.id.ll_reward_gold:
			showRewardGold();
			break;
		case R.id.btn_reward_1:
			btn_reward(1, 0);
			break;
		case R.id.btn_reward_2:
			btn_reward(2, 5);
			break;
		case R.id.btn_reward_3:
			btn_reward(3, 10);
			break;
		case R.id.btn_reward_4:
			btn_reward(4, 20);
			break;
		case R.id.btn_reward_5:
			btn_reward(5, 30);
			break;
		case R.id.btn_reward_6:
			btn_reward(6, 50);
			break;
		case R.id.btn_reward_7:
			btn_reward(7, 60);
			break;
		case R.id.btn_reward_8:
			btn_reward(8, 80);
			break;
		case R.id.btn_reward_9:
			btn_reward(9, 100);
			break;
		case R.id.btn_reward_10:
			btn_reward(10, 150);
			break;
		case R.id.ui_handle:
			publishAsk();
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses the choice when its gold exceeds the known balance, leaving the old highlight and
	 * reward_gold unchanged. Otherwise it resets all ten backgrounds, shows the amount on the
	 * radio button, stores it and highlights only the button for index. Example: index 3 with a
	 * balance of 8 is refused, since 10 > 8.
	 */
	public void btn_reward(int index, int gold) {
		if (gold > user_golds) {
			MyToast.Show(PublishAskActivity.this, "您的金币不足", 1000);
			return;
		}

		btn_reward_1
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_2
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_3
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_4
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_5
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_6
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_7
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_8
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_9
				.setBackgroundResource(R.drawable.widget_main_rounded_default);
		btn_reward_10
				.setBackgroundResource(R.drawable.widget_main_rounded_default);

		rb_reward_gold.setText(" " + gold);

		this.reward_gold = gold;

		if (index == 1) {
			btn_reward_1
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 2) {
			btn_reward_2
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 3) {
			btn_reward_3
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 4) {
			btn_reward_4
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 5) {
			btn_reward_5
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 6) {
			btn_reward_6
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 7) {
			btn_reward_7
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 8) {
			btn_reward_8
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 9) {
			btn_reward_9
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		} else if (index == 10) {
			btn_reward_10
					.setBackgroundResource(R.drawable.widget_main_rounded_check);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadUserinfo() {
		Callback<JSONObject> callback = new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {
				try {
					// A null result means the request failed; the balance is left as it was.
					if (result == null) {
						MyToast.Show(PublishAskActivity.this, "加载用信息失败", 1000);
						return;
					}

					String code = result.getString("code");
					if ("GET_USER_INFO_SUCCESS".equals(code)) {

						String userstr = result.getString("user");
						// An empty user string returns without the failure toast.
						if (StringUtils.isEmpty(userstr))
							return;

						Gson gson = new Gson();
						Map<String, Object> user = gson.fromJson(userstr,
								new HashMap<String, Object>().getClass());

						if (user == null) {
							MyToast.Show(PublishAskActivity.this, "加载用信息失败",
									1000);
							return;
						}

						String golds = StringUtils.getReplaceStr(user
								.get("golds").toString());
						user_golds = Integer.parseInt(golds);

						tx_golds.setText("您当前可用币：" + golds);
					} else {
						MyToast.Show(PublishAskActivity.this, "加载用信息失败", 1000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		appContext.loadUserinfo(this, callback);
	}

	/**
	 * Shows the photo panel, hides the reward panel and closes the keyboard; together with
	 * showRewardGold and hidBotton this keeps at most one of the two panels visible.
	 */
	public void showCamara() {
		ll_reward_gold_check.setVisibility(View.GONE);
		ll_Scrollgridview.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(ask_content.getWindowToken(), 0);
	}

	public void showRewardGold() {
		ll_reward_gold_check.setVisibility(View.VISIBLE);
		ll_Scrollgridview.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(ask_content.getWindowToken(), 0);

		// The flag is set before the request starts, so reopening the panel does not request
		// again, even after a failed load.
		if (this.is_user_api == 0) {
			is_user_api = 1;
			this.loadUserinfo();
		}
	}

	/**
	 * Called when the text field is tapped; it hides both bottom panels.
	 */
	public void hidBotton() {
		ll_reward_gold_check.setVisibility(View.GONE);
		ll_Scrollgridview.setVisibility(View.GONE);
	}

	/**
	 * Stores the full text on every change, so the draft outlives this activity until publishAsk
	 * removes it after success.
	 */
	private TextWatcher recordAskContentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 持久化存储
			appContext.setProperty("ask_pub_content", s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Recounts Bimp.drr the same way initWidget does, so the badge follows photos that other
	 * screens add or remove.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int phoCount = Bimp.drr.size();
			photoCount.setVisibility(View.GONE);
			if (phoCount > 0) {
				photoCount.setText(phoCount + "");
				photoCount.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Disables the publish button first, so repeated taps cannot start a second upload; every
	 * early return re-enables it, and so does the result callback.
	 */
	public void publishAsk() {
		ui_handle.setEnabled(false);
		// Concatenating with an empty string turns the Editable into a String for the emptiness
		// check.
		if (StringUtils.isEmpty("" + ask_content.getText())) {
			MyToast.Show(PublishAskActivity.this, "请填写描述的问题！", Toast.LENGTH_SHORT, Gravity.NO_GRAVITY, -100);
			ui_handle.setEnabled(true);
			return;
		}

		if (reward_gold > user_golds) {
			MyToast.Show(PublishAskActivity.this, "您的金币不足", 1000);
			ui_handle.setEnabled(true);
			return;
		}

		this.doAsync(new CallEarliest<JSONObject>() {

			@Override
			public void onCallEarliest() throws Exception {
				dialog.show();
			}
		}, new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				// Form fields are uid, content and offer_gold; the image files are sent alongside
				// them.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", appContext.getLoginUid());
				params.put("content", "" + ask_content.getText());
				params.put("offer_gold", reward_gold);

				List<String> list = new ArrayList<String>();
				// Each stored path is cut down to its file name without extension and rebuilt
				// under FileUtils.SDPATH with a .JPEG suffix, e.g. "/a/b/photo.jpg" becomes SDPATH
				// + "photo.JPEG". The upload therefore sends the file at that rebuilt path, not
				// the path stored in Bimp.drr.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String str = Bimp.drr.get(i).substring(
							Bimp.drr.get(i).lastIndexOf("/") + 1,
							Bimp.drr.get(i).lastIndexOf("."));
					list.add(FileUtils.SDPATH + str + ".JPEG");
				}

				List<File> imgFiles = new ArrayList<File>();

				for (String imgPath : list) {
					imgFiles.add(new File(imgPath));
				}

				// The server reply is parsed as JSON here; a reply that is not valid JSON throws
				// out of call().
				return new JSONObject(HttpUtil._postT(PublishAskActivity.this,
						URLS.PUBLISH_ASK_URL, params, imgFiles));
			}
		}, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {
				try {
					dialog.dismiss();
					ui_handle.setEnabled(true);
					// A null result gets the failure toast, and the button is already re-enabled
					// above.
					if (result == null) {
						MyToast.Show(PublishAskActivity.this, "发布失败", Toast.LENGTH_SHORT, Gravity.NO_GRAVITY, -100);
						return;
					}
					String code = result.getString("code");
					// On success the temporary directory, Bimp's shared bitmaps, paths and
					// counters, and the saved draft are all cleared, so the next question starts
					// empty.
					if ("PUBLISH_QUESTION_SUCCESS".equals(code)) {
						MyToast.Show(PublishAskActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY, -100);

						FileUtils.deleteDir();
						Bimp.max = 0;
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.act_bool = true;
						appContext.removeProperty("ask_pub_content");

						// Opens MainActivity and notifies receivers of APP_ASK with the action
						// add; this activity does not finish itself here.
						startActivity(new Intent(PublishAskActivity.this,
								MainActivity.class));

						Intent intent = new Intent("APP_ASK");
						intent.putExtra("action", "add");
						sendBroadcast(intent);
					} else {
						MyToast.Show(PublishAskActivity.this, "发布失败", Toast.LENGTH_SHORT, Gravity.NO_GRAVITY, -100);
					}
				} catch (Exception e) {
					dialog.dismiss();
					ui_handle.setEnabled(true);
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Output path of the last camera shot; onActivityResult and startPhotoZoom append it to
	 * Bimp.drr.
	 */
	private String path = "";
	private OnItemClickListener pubAskPicItemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// 选择图片
			if (position == Bimp.bmp.size()) {
				new PopupWindows(PublishAskActivity.this, noScrollgridview);
			} else {
				// 图片预览
				Intent intent = new Intent(PublishAskActivity.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};

	/**
	 * Full-screen popup anchored at the bottom over the grid, offering camera, gallery or cancel.
	 * The constructor shows it, so creating an instance is all a caller needs to do.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that, together with setOutsideTouchable, touches
			// outside the content can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view
					.findViewById(R.id.item_popupwindows_photo);
			Button cancle = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					camera();
					dismiss();
				}
			});
			photo.setOnClickListener(new OnClickListener() {
				// The picker is started with startActivity rather than for a result, so nothing it
				// returns reaches onActivityResult.
				public void onClick(View v) {
					Intent intent = new Intent(PublishAskActivity.this,
							SelectPhotoPicActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("limit_count", limitCount);

					startActivity(intent);

					dismiss();
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Starts the camera with a millisecond-timestamped output file under /51Telnenia/Pubimage/. If
	 * external storage is not mounted, no file is made and nothing starts. The path is kept in a
	 * field because onActivityResult reads it later.
	 */
	public void camera() {
		// 激活相机
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用
		String sdcardState = Environment.getExternalStorageState();

		// The directory is created on demand; the file name is the current time in milliseconds,
		// so shots taken in different milliseconds get separate files.
		String sdcardPathDir = Environment.getExternalStorageDirectory()
				.getPath() + "/51Jianren/Pubimage/";
		File file = null;

		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			File fileDir = new File(sdcardPathDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			file = new File(sdcardPathDir + System.currentTimeMillis()
					+ ".JPEG");
		}

		// file is null only when storage is not mounted; then the camera is not started and path
		// keeps its old value.
		if (null != file) {
			path = file.getPath();
			photoUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Both branches accept a result only while fewer than five paths are stored; a
			// cancelled or failed camera shot adds nothing.
			if (Bimp.drr.size() < 5 && resultCode == RESULT_OK) {
				startPhotoZoom(photoUri, false);
			}
			break;
		case RESULT_LOAD_IMAGE:
			if (Bimp.drr.size() < 5 && resultCode == RESULT_OK) {

				Bimp.drr.add(path);
			}
			break;
		}
	}

	/**
	 * Adds the camera path to Bimp.drr before branching. With isZoom false, the only value this
	 * class passes, it starts a new instance of this activity with isImageGrid "1", which opens on
	 * the photo panel. With isZoom true it asks the system crop action for a 1:1 crop written to a
	 * timestamped file.
	 */
	private void startPhotoZoom(Uri uri, boolean isZoom) {
		Bimp.drr.add(path);

		if (isZoom) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir(this, "");
			}
			Intent intent = new Intent("com.android.camera.action.CROP");

			Uri imageUri = Uri.parse("file:///sdcard/51Telnenia/Pubimage/"
					+ address + ".JPEG");

			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 600);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);

		} else {
			Intent data = new Intent(this, PublishAskActivity.class);
			data.putExtra("crop", "false");
			data.putExtra("isImageGrid", "1");
			startActivityForResult(data, CUT_PHOTO_REQUEST_CODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are called as a pair, so the analytics
		// library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
