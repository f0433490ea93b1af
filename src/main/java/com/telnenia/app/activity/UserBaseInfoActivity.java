/*
 * Shows and edits the signed-in user's profile. onCreate either asks AppContext to load the
 * profile, whose JSON reply the load callback parses into the user map for showUserInfo to copy
 * into the text views, or opens LoginActivity when nobody is logged in. Tapping a row opens
 * UpdateUserInfoActivity with that field's cached value, and onActivityResult writes the returned
 * value back into the view, the cached field and the user map. Tapping the avatar goes from camera
 * or gallery to the system crop action and then to an upload, whose callback shows the new image.
 * Leaving by the back row returns any new avatar URL and posts the sound switch state if it was
 * moved.
 */
package com.telnenia.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.AppManager;
import com.telnenia.app.R;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.Constants;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.ImageUtils;
import com.telnenia.app.common.MediaUtils;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.PicUtils;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.view.MyScrollView;
import com.telnenia.app.widget.view.SlipButton;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so every profile row and the logout button share one onClick that
 * dispatches by view id.
 */
public class UserBaseInfoActivity extends BaseActivity implements OnClickListener {
	//个人中心返回按钮
	private LinearLayout llUserInfoBack;
	
	@ViewInject(id=R.id.iv_mine_avatar)
	private ImageView ivMineAvatar;
	@ViewInject(id=R.id.tv_mine_nickname)
	private TextView tvMineNickname;
	@ViewInject(id=R.id.tv_mine_gender)
	private TextView tvMineGender;
	@ViewInject(id=R.id.tv_mine_age)
	private TextView tvMineAge;
	@ViewInject(id=R.id.tv_mine_signature)
	private TextView tvMineSignature;
	@ViewInject(id=R.id.tv_mine_marriage)
	private TextView tvMineMarriage;
	@ViewInject(id=R.id.tv_mine_job)
	private TextView tvMineJob;
	@ViewInject(id=R.id.tv_mine_wxnumber)
	private TextView tvMineWxNumber;
	@ViewInject(id=R.id.tv_mine_wbnumber)
	private TextView tvMineWbNumber;
	@ViewInject(id=R.id.tv_mine_qqnumber)
	private TextView tvMineQQNumber;
	
	//标题下的布局
	@ViewInject(id=R.id.ui_mine_avatar)
	private LinearLayout uiMineAvatar;
	@ViewInject(id=R.id.ui_mine_nickname)
	private LinearLayout uiMineNickName;
	@ViewInject(id=R.id.ui_mine_gender)
	private LinearLayout uiMineGender;
	@ViewInject(id=R.id.ui_mine_birthday)
	private LinearLayout uiMineBirthday;
	@ViewInject(id=R.id.ui_mine_signature)
	private LinearLayout uiMineSignature;
	@ViewInject(id=R.id.ui_mine_marriage)
	private LinearLayout uiMineMarriage;
	@ViewInject(id=R.id.ui_mine_job)
	private LinearLayout uiMineJob;
	@ViewInject(id=R.id.ui_mine_wx)
	private LinearLayout uiMineWX;
	@ViewInject(id=R.id.ui_mine_wb)
	private LinearLayout uiMineWB;
	@ViewInject(id=R.id.ui_mine_qq)
	private LinearLayout uiMineQQ;
	@ViewInject(id=R.id.wiperSwitch1)
	private SlipButton wiperSwitch;
	
	//滚动视图
	@ViewInject(id=R.id.ui_myscrollview)
	private MyScrollView ui_myscrollview;
	
	@ViewInject(id=R.id.ui_user_logout)
	private Button ui_user_logout;
	
	
	/**
	 * Avatar image loader; it shows the default header drawable while a remote avatar loads.
	 */
	private FinalBitmap fb;
	
	private AppContext appContext;
	private Context mContext;
	/**
	 * Profile as parsed by Gson. It is null until the load callback succeeds, which is why
	 * onActivityResult checks it before storing an edit.
	 */
	private Map user;
	/**
	 * Set only when an upload succeeds and returns an image URL; the back listener hands it to the
	 * caller and sends null if no upload succeeded.
	 */
	private String newAvatarUrl;
	/**
	 * Both temp-file helpers set theLarge, protraitPath and protraitFile to the same path under
	 * PicUtils.FILE_SAVEPATH; uploadNewImg reads protraitPath and protraitFile after the crop.
	 */
	private String theLarge;
	private String protraitPath;
	private File protraitFile;
	private File theLargeImgFile;// 原始图像
	private Bitmap protraitBitmap;
	
	/**
	 * Cached profile values, each passed as the current value when its row is tapped. They stay
	 * null until showUserInfo runs, so turnToUpdateUserInfo ignores taps made before the load.
	 */
	private String nickname;
	private String gender;
	private String birthday;
	private String signature;
	private String marriage;
	private String work;
	private String weixin;
	private String weibo;
	private String qq;
	
	private int d_type = 1; // 大于0时裁剪输出480x480，否则200x200
	
	/**
	 * Sent as the op extra to the update service; it is set to 1 when an upload succeeds but
	 * returns an empty img.
	 */
	private int isUpdateUI = 0;
	
	/**
	 * -1 means the switch was never moved, so updateToneState posts nothing; 0 or 1 is the last
	 * position the user chose.
	 */
	private int state = -1;//切换按钮状态
	
	/**
	 * Camera output location from getCameraTempFile; it is handed to the crop action once the
	 * camera returns RESULT_OK.
	 */
	private Uri origUri;
	/**
	 * Location the crop action writes its output to, set by both temp-file helpers.
	 */
	private Uri cropUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_base_info);
		
		mContext = this;
		appContext = (AppContext) getApplicationContext();
		
		fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.user_header_default_n);
        
		// Loads only when the user is logged in with a positive uid. Otherwise LoginActivity is
		// started, but this activity is not finished.
		if (appContext.isLogin() && appContext.getLoginUid() > 0) {
			loadUserinfo();
		} else {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
		// Runs in both branches, so the listeners are in place even without a profile; row taps
		// then do nothing because the cached values are still null.
		initView();
		
	}

	private void initView() {
		
		//返回按钮
		llUserInfoBack = (LinearLayout) this.findViewById(R.id.ll_user_info_back);
		
		llUserInfoBack.setOnClickListener(backListener);
		//个人信息部分
		uiMineAvatar.setOnClickListener(this);
		uiMineNickName.setOnClickListener(this);
		uiMineGender.setOnClickListener(this);
		uiMineBirthday.setOnClickListener(this);
		uiMineSignature.setOnClickListener(this);
		uiMineMarriage.setOnClickListener(this);
		uiMineJob.setOnClickListener(this);
		uiMineWX.setOnClickListener(this);
		uiMineWB.setOnClickListener(this);
		uiMineQQ.setOnClickListener(this);
		ui_user_logout.setOnClickListener(this);
		
		//切换按钮
		wiperSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// Only records the position. The server learns of it in updateToneState, when the
				// user leaves by the back row.
				state = checkState ? 1 : 0;
			}
		});
	}
	 
	
	
	/**
	 * Only code GET_USER_INFO_SUCCESS with a non-empty user string reaches showUserInfo. A null
	 * reply, another code, a null map or any exception shows the failure toast, and an empty user
	 * string does nothing at all.
	 */
	private Callback<JSONObject> callback = new Callback<JSONObject>() {

		@Override
		public void onCallback(JSONObject result) {
			try {
				if (result == null) {
					MyToast.Show(mContext, "加载用信息失败", 1000);
					
				} else {
					// A missing "code" throws JSONException. The catch below prints it and shows
					// the failure toast.
					String code = result.getString("code");
					if ("GET_USER_INFO_SUCCESS".equals(code)) {
						String userstr = result.getString("user");
						if(!StringUtils.isEmpty(userstr)){
							Gson gson = new Gson();
							// The raw HashMap class makes Gson pick value types from the JSON, so
							// JSON numbers arrive as Double rather than String; that is why
							// showUserInfo converts each value with toString or String.valueOf.
							user = gson.fromJson(userstr, new HashMap<String, String>().getClass());
							if(user == null){
								MyToast.Show(mContext, "加载用信息失败", 1000);
								
							} else{
								showUserInfo();
							}
						}
					} else {
						MyToast.Show(mContext, "加载用信息失败", 1000);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				MyToast.Show(mContext, "加载用信息失败", 1000);
			}
		}
	};
	/*
	 * 读取用户信息
	 */
	private void loadUserinfo() {
		// The reply is delivered to callback, which parses it and fills the views.
		appContext.loadUserinfo(mContext, callback);
	}
	
	
	private void showUserInfo(){
		String avatar = String.valueOf(user.get("avatar"));
		//用户头像
		if(StringUtils.isEmpty(avatar) == false){
			// Asks the loader for a 72x72 image in the avatar view.
			fb.display(ivMineAvatar, avatar, 72, 72);
		}
		//昵称
		nickname = user.get("nickname") != null ? user.get("nickname").toString() : ""  ;
		tvMineNickname.setText(nickname);
		//性别
		gender = user.get("gender") != null ? StringUtils.getReplaceStr(user.get("gender").toString()) : "0"  ;
		// Only the exact string "0" selects the first label; every other gender value shows the
		// second.
		tvMineGender.setText("0".equals(gender) ? "女" : "男");
		//生日和年龄
		birthday = user.get("birthday")!= null ? StringUtils.getReplaceStr(user.get("birthday").toString()) : "1996-10-01";
		// Any exception thrown in showUserInfo is caught by the callback's catch, which shows the
		// failure toast. Fields after the failing step stay unset.
		int age = StringUtils.getAge(StringUtils.toTime(birthday));
		String constellation = StringUtils.isConstellation(birthday.substring(5, birthday.length()));
		tvMineAge.setText(age + "岁\b\b" + constellation);//设置年龄
		
		//城市
		if(user.get("city") != null ){
			user.get("city").toString();
		}
		//个性签名
		signature = user.get("signature") != null ? user.get("signature").toString() : " "  ;
		tvMineSignature.setText(signature);
		//婚恋状态
		marriage = user.get("marriage") != null ? StringUtils.getReplaceStr(user.get("marriage").toString()) : "0";
		// The raw string is cached, but the view shows getMarriage of its int value, with 0 passed
		// to toInt as the default.
		tvMineMarriage.setText(StringUtils.getMarriage(StringUtils.toInt(StringUtils.getReplaceStr(marriage), 0)));
		//职业
		work = user.get("work") != null ? StringUtils.getReplaceStr(user.get("work").toString()) : "其他"  ;
		tvMineJob.setText(work);
		//微信
		weixin = user.get("weixin") != null ?  StringUtils.getReplaceStr(user.get("weixin").toString()) : " --- "  ;
		tvMineWxNumber.setText(weixin);
		//微博
		weibo = user.get("weibo") != null ? StringUtils.getReplaceStr(user.get("weibo").toString()) : " --- "  ;
		tvMineWbNumber.setText(weibo);
		//QQ
		qq = user.get("qq") != null ? StringUtils.getReplaceStr(user.get("qq").toString()) : " --- "  ;
		tvMineQQNumber.setText(qq);
		//切换按钮状态
		String isOpenTone = "0";
		if (user.get("is_open_tone") != null) {
			isOpenTone = StringUtils.getReplaceStr(user.get("is_open_tone").toString());
		}
		// The switch is on only when is_open_tone is exactly "1" after getReplaceStr; an absent
		// key leaves it off.
		if("1".equals(isOpenTone)){
			wiperSwitch.setCheck(true);
		}else{
			wiperSwitch.setCheck(false);
		}
		
		
	}
	
	@SuppressLint("InflateParams")
	public void imageChooseItem() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows,
				null);
		Button ll_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button ll_photo = (Button) view.findViewById(R.id.item_popupwindows_photo);
		Button ll_cancle = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		final AlertDialog imageDialog = new AlertDialog.Builder(this).create();
		Window window = imageDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.post_dialog);
		imageDialog.show();
		window.setLayout(screenW, LayoutParams.WRAP_CONTENT);// 设置宽高
		window.setContentView(view);
		ll_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageDialog.dismiss();
				// getCameraTempFile runs first so that origUri and protraitPath point at the photo
				// location before the camera starts.
				PicUtils.startActionCamera(UserBaseInfoActivity.this, getCameraTempFile());
			}
		});

		ll_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageDialog.dismiss();
				PicUtils.startImagePick(UserBaseInfoActivity.this);
			}
		});

		ll_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageDialog.dismiss();
			}
		});
	}
	/**
	 * Builds a timestamped jpg path under PicUtils.FILE_SAVEPATH, creating the folder if needed,
	 * and points theLarge, protraitPath, protraitFile, cropUri and origUri at it. It returns null
	 * with a toast when external storage is not mounted, and then none of those fields is changed.
	 */
	private Uri getCameraTempFile() {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(PicUtils.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			// The timestamp has one-second resolution, so two calls within the same second produce
			// the same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "51jianren_camera_" + timeStamp + ".jpg";

			theLarge = PicUtils.FILE_SAVEPATH + cropFileName;

			protraitPath = PicUtils.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);

			this.cropUri = Uri.fromFile(protraitFile);
			origUri = this.cropUri;

			cropUri = this.cropUri;
		} else {
			MyToast.Show(mContext, "无法保存照片，请检查SD卡是否挂载", 1000);
		}
		return cropUri;
	}
	/**
	 * Same folder and timestamp scheme as getCameraTempFile, but the extension is whatever
	 * FileUtils.getFileFormat reports for the source image, or jpg if that is empty. origUri is
	 * left alone, and protraitPath moves to this crop file.
	 */
	private Uri getUploadTempFile(Uri uri) {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(PicUtils.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());

			// A non-empty result means a non-standard Uri that resolved directly; an empty one
			// means a standard content Uri, which getAbsoluteImagePath resolves instead.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

			// 照片命名
			String cropFileName = "aya_crop_" + timeStamp + "." + ext;
			// 裁剪头像的绝对路径
			theLarge = PicUtils.FILE_SAVEPATH + cropFileName;

			protraitPath = PicUtils.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);

			cropUri = Uri.fromFile(protraitFile);
			this.cropUri = cropUri;
			
		} else {
			MyToast.Show(mContext, "无法保存上传的头像，请检查SD卡是否挂载", 1000);
		}
		return cropUri;
	}
	@SuppressWarnings("unused")
	private void saveLargePic(int code, Uri uri) {

		if (code == 0) {
			String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtils.isEmpty(path)) {
				theLarge = ImageUtils.getAbsoluteImagePath(this, uri);
			} else {
				theLarge = path;
			}
			theLargeImgFile = new File(theLarge);

			// 判断是否为图片文件
			if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
				MyToast.Show(mContext, "请选择图片文件！", 1000);
				return;
			}

		} else if (code == 1) {
			theLargeImgFile = new File(theLarge);
		}

		// 压缩大图
		try {
			protraitPath = theLarge;
			// 开始对图像进行压缩 (800 , 100)范围
			
			ImageUtils.createImageThumbnail(mContext, theLarge, protraitPath, 800, 100);
			theLargeImgFile = new File(theLarge);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_mine_avatar:
			imageChooseItem();
			break;
		case R.id.ui_mine_nickname:
			turnToUpdateUserInfo(1000, nickname);
			break;
		case R.id.ui_mine_gender:
			turnToUpdateUserInfo(1001, gender);
			break;
		case R.id.ui_mine_birthday:
			turnToUpdateUserInfo(1002, birthday);
			break;
		case R.id.ui_mine_signature:
			turnToUpdateUserInfo(1003, signature);
			break;
		case R.id.ui_mine_marriage:
			turnToUpdateUserInfo(1004, marriage);
			break;
		case R.id.ui_mine_job:
			turnToUpdateUserInfo(1005, work);
			break;
		case R.id.ui_mine_wx:
			turnToUpdateUserInfo(1006, weixin);
			break;
		case R.id.ui_mine_wb:
			turnToUpdateUserInfo(1007, weibo);
			break;
		case R.id.ui_mine_qq:
			turnToUpdateUserInfo(1008, qq);
			break;
		case R.id.ui_user_logout:
			logout();
			break;
		default:
			break;
		
		}
	}
	/**
	 * ui names the field to edit and content is its current value. Request code 100 is not matched
	 * by the first switch in onActivityResult, so only the resultCode switch reacts. Until the
	 * profile has loaded, content is null and there is nothing to edit.
	 */
	private void turnToUpdateUserInfo(int ui, String content){
		if (content == null)
			return;
		Intent intent = new Intent(this,UpdateUserInfoActivity.class);
		intent.putExtra("ui", ui);
		intent.putExtra("content", content);
		startActivityForResult(intent, 100);
		
	}
	
	/**
	 * A null reply or a missing or null code counts as failure. On success with a non-empty img,
	 * the URL goes into the user map and newAvatarUrl, and the view loads it with AVATAR_SUFFIX
	 * appended. On success with an empty img, the update service is started with op 1 instead.
	 */
	private Callback<JSONObject> uploadUserImgCallback = new Callback<JSONObject>() {

		@Override
		public void onCallback(JSONObject result) {
			
			if(result == null){
				MyToast.Show(mContext, "上传头像失败", 1000);
				return;
			}
			String code = "";
			try {
				// Any exception while reading code is swallowed and leaves code empty, which leads
				// to the failure toast.
				code = result.isNull("code") ? "" : result.getString("code");
			} catch (Exception e) {}

			if ("UPLOAD_USER_IMG_SUCCESS".equals(code)) {
				MyToast.Show(mContext, "上传头像成功", 1000);
				try {
					if(!StringUtils.isEmpty(result.getString("img"))){
						user.put("avatar", result.getString("img"));
						newAvatarUrl = result.getString("img");
						fb.display(ivMineAvatar, result.getString("img") + StringUtils.AVATAR_SUFFIX);
					} else {
						isUpdateUI = 1;
						startService(isUpdateUI);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyToast.Show(mContext, "上传头像失败", 1000);
			}
		}
	};
	
	private void uploadNewImg() {

		// Uploads only when protraitPath is set, its file exists and a 200x200 thumbnail decodes
		// from it. The thumbnail is only kept in protraitBitmap; the full file at protraitPath is
		// what gets sent.
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
			if (protraitBitmap != null) {
				// 上传新照片
				File file = new File(protraitPath);
				
				appContext.uploadNewPhoto(mContext, file, 0, uploadUserImgCallback);
			}
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		// Request code 0 is the crop return, 1 the camera and 2 the gallery; the flow is camera or
		// gallery, then crop, then upload. Case 0 does not check resultCode, so uploadNewImg's
		// file checks decide whether anything is sent.
		switch (requestCode) {
		case 0: // 裁剪完成后上传
			uploadNewImg();
			break;
		case 1: // 拍照完成后裁剪
			// origUri is the camera file set by getCameraTempFile. startActionCrop then moves
			// protraitPath to a new aya_crop_ file, so the upload reads the crop output, not the
			// raw photo. A cancelled camera starts no crop.
			if (resultCode == RESULT_OK) {
				startActionCrop(origUri);// 拉起裁剪程序
			}
			break;
		case 2: // 从相册选图后裁剪
			// 取消选择时没有返回数据
			if (data != null) {
				startActionCrop(data.getData());// 拉起裁剪程序
			}
			break;
		default:
			break;
		}
		
    	// Runs after the request-code switch for every result that carries data. resultCode 1000
    	// to 1008 names the edited field, and an empty or absent result extra changes nothing.
    	if (data != null) {
			
			String result = data.getStringExtra("result");
			if(StringUtils.isEmpty(result)){
				return;
			}
			switch (resultCode) {
			//昵称
			case 1000:
				tvMineNickname.setText(result);
				if(user != null){
					nickname = result;
					user.put("nickname", result);
					
					// Only nickname, gender and birthday changes are also broadcast, under the
					// APP_LOADUSERINFO action with the new value as an extra; the other fields are
					// updated only on this screen.
					Intent intent =  new Intent("com.51jianren.app.action.APP_LOADUSERINFO");
					intent.putExtra("nickname", nickname);
					sendBroadcast(intent);
				}
				break;
			//性别
			case 1001:
				// The view is updated before the user check, so it changes even when the profile
				// never loaded; the same holds for the other cases.
				tvMineGender.setText("1".equals(result) ? "男" : "女");
				if(user != null){
					gender = result;
					user.put("gender", gender);
					
					Intent intent =  new Intent("com.51jianren.app.action.APP_LOADUSERINFO");
					intent.putExtra("gender", gender);
					sendBroadcast(intent);
				}
				break;
			//生日、年龄和星座
			case 1002:
				// Same yyyy-MM-dd parsing as showUserInfo; a result shorter than five characters
				// makes substring throw here.
				int age = StringUtils.getAge(StringUtils.toTime(result));
				String constellation = StringUtils.isConstellation(result.substring(5, result.length()));
				tvMineAge.setText(age + "岁\b\b" + constellation);//设置年龄
				if(user != null){
					birthday = result;
					user.put("birthday", birthday);
					
					Intent intent =  new Intent("com.51jianren.app.action.APP_LOADUSERINFO");
					intent.putExtra("birthday", birthday);
					sendBroadcast(intent);
				}
				break;
			//签名
			case 1003:
				tvMineSignature.setText(result);
				if(user != null){
					signature = result;
					user.put("signature", signature);
				}
				break;
			//婚恋
			case 1004:
				// The cached marriage and the map keep the code string, while the view shows
				// getMarriage of its int value, with 0 as the toInt default.
				tvMineMarriage.setText(StringUtils.getMarriage(StringUtils.toInt(result,0)));
				if(user != null){
					marriage = result;
					user.put("marriage", marriage);
				}
				break;
			//职业
			case 1005:
				tvMineJob.setText(result);
				if(user != null){
					work = result;
					user.put("work", work);
				}
				break;
			//微信
			case 1006:
				tvMineWxNumber.setText(result);
				if(user != null){
					weixin = result;
					user.put("weixin", weixin);
				}
				break;
			//微博
			case 1007:
				tvMineWbNumber.setText(result);
				if(user != null){
					weibo = result;
					user.put("weibo", weibo);
				}
				break;
			//QQ
			case 1008:
				tvMineQQNumber.setText(result);
				if(user != null){
					qq = result;
					user.put("qq", qq);
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Launches the system crop action on the source Uri, asking for a 1:1 output written to the
	 * Uri from getUploadTempFile. The output is 480x480 when d_type is above 0 and 200x200
	 * otherwise. The result comes back as request code 0, which triggers uploadNewImg.
	 */
	private void startActionCrop(Uri data) {// 剪切图片的方法
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// 设置数据源
		// 裁剪结果的保存位置
		intent.putExtra("output", getUploadTempFile(data));
		// “crop”表示是用来剪切的
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 设置剪切框的比例为1：1
		intent.putExtra("aspectY", 1);// 同上
		if (d_type > 0) {
			intent.putExtra("outputX", 480);// 设置剪切的大小
			intent.putExtra("outputY", 480);
		} else {
			intent.putExtra("outputX", 200);// 设置剪切的大小
			intent.putExtra("outputY", 200);
		}
		
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);//设置请求码
	}
	
	/**
	 * Wraps the op value in a Bundle and starts the service by its action string; onDestroy stops
	 * the same action.
	 */
	private void startService(int isUpdateUI){
		Intent intent = new Intent("com.telnenia.app.common.UpdateUIService");
		Bundle bundle = new Bundle();
		bundle.putInt("op", isUpdateUI);
		intent.putExtras(bundle);
        startService(intent);
	}
	
	/**
	 * For a logged-in user: finishes the activities AppManager tracks, clears the app login, ends
	 * the QQ SDK session, shows a toast and opens MainActivity. Otherwise it only shows a toast.
	 */
	private void logout(){
		if (appContext.isLogin() && appContext.getLoginUid() > 0) {
			//清空堆栈内容
			AppManager.getAppManager().finishAllActivity();
			appContext.Logout();
			
			//QQ退出登录
			Tencent mTencent = Tencent.createInstance(Constants.QQ_APP_ID, mContext); 
	        mTencent.logout(mContext); 
			
			MyToast.Show(mContext, "你已成功退出登录", 1000);
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
		} else {
			MyToast.Show(mContext, "你已退出登录", 1000);
		}
	}

	@Override
    public void onDestroy(){
    	// Stops the update service that a successful upload with an empty img may have started,
    	// using the same action string.
    	super.onDestroy();
    	Intent intent =  new Intent("com.telnenia.app.common.UpdateUIService");
    	if(intent != null){
    		stopService(intent);
    	}
    }
	
	private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Returns result code 2000 with new_avatar_url, which is null if no upload succeeded.
        	// It then posts the switch state and finishes.
        	Intent resultIntent = new Intent();
        	resultIntent.putExtra("new_avatar_url", newAvatarUrl);
    		setResult(2000, resultIntent);
    		updateToneState();
        	UserBaseInfoActivity.this.finish();
            
        }
    };
    
    private void updateToneState() {
    	// Posts uid and is_open_tone only if the switch was moved while this screen was open; the
    	// empty callback ignores the reply.
    	if(state >= 0){
    		Callback<JSONObject> callback = new Callback<JSONObject>() {
    			@Override
    			public void onCallback(JSONObject result) {
    			}
    	    };
    	    Map<String, Object> params = new HashMap<String, Object>();
    		params.put("uid", appContext.getLoginUid());
    		params.put("is_open_tone", state);
    		appContext.postWebService(mContext, callback, null, URLS.MESSAGE_TONE_STATE_URL, params);
    	}
    }
}
