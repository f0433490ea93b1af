/*
 * Collects a trip post (title, start and return dates, days, budget, description, province and
 * city, contact ids and up to nine pictures), checks the required fields and posts everything,
 * with the compressed picture files, through AppContext.postWebService. Chosen pictures live in
 * the shared Bimp lists. Camera shots are appended in onActivityResult, and update on the
 * PubTelneniaPicAdapter loads them into the grid on create, after a shot and on every resume.
 * Leaving by the back button, or after a successful post, clears those lists and the saved files
 * so the next publish screen starts empty.
 */
package com.telnenia.app.activity.telnenia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.GetAddressInfoActivity;
import com.telnenia.app.activity.PhotoActivity;
import com.telnenia.app.activity.SelectPhotoPicActivity;
import com.telnenia.app.adapter.PubTelneniaPicAdapter;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.utils.Bimp;
import com.telnenia.app.utils.FileUtils;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 发布捡人
 */
public class PublishTelneniaActivity extends BaseActivity implements OnClickListener {
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ui_handle)
	private TextView ui_handle;
	@ViewInject(id = R.id.et_trip_title)
	private EditText et_trip_title;
	@ViewInject(id = R.id.tv_startdate)
	private TextView tv_startdate;
	@ViewInject(id = R.id.tv_enddate)
	private TextView tv_enddate;
	@ViewInject(id = R.id.et_estimate_days)
	private EditText et_estimate_days;
	@ViewInject(id = R.id.et_budget_money)
	private EditText et_budget_money;
	@ViewInject(id = R.id.et_trip_desc)
	private EditText et_trip_desc;
	@ViewInject(id = R.id.ui_address)
	private TextView ui_address;
	@ViewInject(id = R.id.et_wx)
	private EditText et_wx;
	@ViewInject(id = R.id.et_qq)
	private EditText et_qq;
	@ViewInject(id = R.id.noScrollgridview)
	private GridView noScrollgridview;

	/**
	 * Request codes that onActivityResult uses to tell a camera shot from an address pick.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int REQUEST_ADDRESS = 1;
	/**
	 * Upper bound on chosen pictures, enforced for camera shots here and passed on to the album
	 * picker.
	 */
	private int limitCount = 9;

	private AppContext appContext;
	private Dialog dialog;
	private PubTelneniaPicAdapter adapter;
	/**
	 * Output file of the last camera launch, kept until its result arrives in onActivityResult.
	 */
	private String path = "";
	/**
	 * Filled only by the address screen; sent as empty strings when no address was picked.
	 */
	private String province = "";
	private String city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_telnenia);
		appContext = (AppContext) getApplicationContext();
		dialog = LoadDialog.createLoadingDialog(this, "发布中...");

		txtHeadTitle.setText(R.string.telnenia_pub_trip_title_text);
		ui_handle.setText(R.string.telnenia_pub_trip_title_pub);
		ui_handle.setVisibility(View.VISIBLE);
		ui_handle.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		tv_startdate.setOnClickListener(this);
		tv_enddate.setOnClickListener(this);
		ui_address.setOnClickListener(this);

		// A transparent selector hides the default press highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PubTelneniaPicAdapter(this, limitCount, noScrollgridview);
		// Loads any pictures already listed in Bimp before the grid is attached.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(picItemListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The back button discards the chosen pictures before closing, so they do not reappear
			// on the next publish screen.
			clearPics();
			finish();
			break;
		case R.id.tv_startdate:
		case R.id.tv_enddate:
			pickDate((TextView) v);
			break;
		case R.id.ui_address:
			startActivityForResult(new Intent(this, GetAddressInfoActivity.class), REQUEST_ADDRESS);
			break;
		case R.id.ui_handle:
			publishTelnenia();
			break;
		default:
			break;
		}
	}

	/** 选择日期, 以 yyyy-MM-dd 显示 */
	private void pickDate(final TextView tv) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePickerDialog months start at zero, so month 0 prints as 01, and zero padding
				// turns day 5 into 05; this gives the yyyy-MM-dd text that is sent as it is.
				tv.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void publishTelnenia() {
		String title = et_trip_title.getText().toString().trim();
		String startdate = tv_startdate.getText().toString().trim();
		String enddate = tv_enddate.getText().toString().trim();
		String desc = et_trip_desc.getText().toString().trim();
		// Title, both dates and description are required. They are checked in that order, with one
		// toast for the first one missing; days, budget, wx and qq may go out empty.
		if (StringUtils.isEmpty(title)) {
			MyToast.Show(this, "请填写行程", 1000);
			return;
		}
		if (StringUtils.isEmpty(startdate) || StringUtils.isEmpty(enddate)) {
			MyToast.Show(this, "请选择出发和返回时间", 1000);
			return;
		}
		if (StringUtils.isEmpty(desc)) {
			MyToast.Show(this, "请填写捡人描述", 1000);
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getLoginUid());
		params.put("trip_title", title);
		params.put("startdate", startdate);
		params.put("enddate", enddate);
		params.put("estimate_days", et_estimate_days.getText().toString().trim());
		params.put("budget_money", et_budget_money.getText().toString().trim());
		params.put("trip_desc", desc);
		params.put("province", province);
		params.put("city", city);
		params.put("wx", et_wx.getText().toString().trim());
		params.put("qq", et_qq.getText().toString().trim());

		// 上传的是 PubTelneniaPicAdapter 压缩保存在 FileUtils.SDPATH 下的图片
		List<File> imgFiles = new ArrayList<File>();
		for (String p : Bimp.drr) {
			// The upload name is the chosen file's base name plus .JPEG; for example, a path
			// ending in IMG_01.jpg maps to FileUtils.SDPATH + IMG_01.JPEG.
			String name = p.substring(p.lastIndexOf("/") + 1, p.lastIndexOf("."));
			imgFiles.add(new File(FileUtils.SDPATH + name + ".JPEG"));
		}

		// The publish button stays disabled until the callback runs, which keeps a second tap from
		// sending the post twice.
		ui_handle.setEnabled(false);
		appContext.postWebService(this, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				dialog.dismiss();
				ui_handle.setEnabled(true);
				try {
					// Only a result whose code is PUBLISH_COMPANY_SUCCESS counts as published; a
					// null result, any other code or a JSON error falls through to the failure
					// toast below.
					if (result != null && "PUBLISH_COMPANY_SUCCESS".equals(result.getString("code"))) {
						MyToast.Show(PublishTelneniaActivity.this, result.getString("msg"), 1000);
						clearPics();
						// The broadcast with action add lets any registered receiver know a trip
						// was added.
						Intent intent = new Intent("com.51jianren.app.action.APP_TELNENIA");
						intent.putExtra("action", "add");
						sendBroadcast(intent);
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyToast.Show(PublishTelneniaActivity.this, "发布失败", 1000);
			}
		}, dialog, URLS.PUBLISH_COMPANY_URL, params, imgFiles);
	}

	/** 清空已选图片 */
	private void clearPics() {
		// The lists and saved files are reset only when pictures were chosen; resetting Bimp.max
		// to 0 keeps the count of loaded paths in step with the emptied lists.
		if (Bimp.drr.size() > 0) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
			FileUtils.deleteDir();
		}
		Bimp.act_bool = true;
	}

	private AdapterView.OnItemClickListener picItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Index Bimp.bmp.size(), one past the last loaded picture, is the add cell and opens
			// the camera or album choice; a lower index opens PhotoActivity on that picture.
			if (position == Bimp.bmp.size()) {
				new PopupWindows(PublishTelneniaActivity.this, noScrollgridview);
			} else {
				Intent intent = new Intent(PublishTelneniaActivity.this, PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};

	/** 拍照 / 从相册选择 / 取消 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A PopupWindow needs a background drawable for a touch outside it to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_photo);
			Button cancle = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			camera.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					camera();
					dismiss();
				}
			});
			photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PublishTelneniaActivity.this, SelectPhotoPicActivity.class);
					// The album picker is started without asking for a result, so its picks are
					// loaded by the update call in onResume.
					intent.putExtra("flag", 1);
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

	public void camera() {
		// Without mounted external storage the camera is not started and nothing happens.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return;
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/51Telnenia/Pubimage/");
		if (!dir.exists())
			dir.mkdirs();
		// The current time in milliseconds gives each shot its own file name.
		File file = new File(dir, System.currentTimeMillis() + ".JPEG");
		path = file.getPath();
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to this file, which is why
		// onActivityResult reads path rather than the returned intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or address screen changes nothing; the unused path is simply
		// overwritten by the next shot.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == TAKE_PICTURE) {
			// A shot taken when limitCount paths are already listed is dropped.
			if (Bimp.drr.size() < limitCount) {
				Bimp.drr.add(path);
				adapter.update();
			}
		} else if (requestCode == REQUEST_ADDRESS && data != null) {
			province = StringUtils.valueOf(data.getStringExtra("province"));
			city = StringUtils.valueOf(data.getStringExtra("city"));
			// Province and city are shown joined with no separator.
			ui_address.setText(province + city);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the grid whenever the screen comes back, which picks up paths the album picker
		// added to Bimp.drr.
		adapter.update();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
