/*
 * Composes a post from text, pictures and an optional voice clip, then uploads them in one
 * request. Pictures live in the static lists of Bimp (drr holds paths, bmp holds bitmaps), which
 * the grid adapter reads, and taking a camera picture appends its path before the grid refreshes.
 * Recording uses a MediaRecorder driven by a one-second countdown Runnable on handler and a 500 ms
 * level meter on mHandler, while count, recordTime, isRecorded, isStop and myRecAudioFile carry
 * the clip's state between the dialog, the playback row and publishing. Playback goes through the
 * bound AudioService, whose finish handler resets the play button. After any server response,
 * publishWeiPai clears the shared picture state and opens MainActivity.
 */
package com.telnenia.app.activity.weipai;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.MainActivity;
import com.telnenia.app.activity.PhotoActivity;
import com.telnenia.app.activity.PublicWay;
import com.telnenia.app.activity.SelectPhotoPicActivity;
import com.telnenia.app.activity.weipai.adapter.PubWeiPaiPicAdapter;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.tools.SPUtils;
import com.telnenia.app.utils.Bimp;
import com.telnenia.app.utils.FileUtils;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.view.MyGridView;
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

/**
 * 发微拍
 */
public class PublishWeiPaiActivity extends BaseActivity implements OnClickListener{
	/**
	 * Compared in isServiceRunning with the class names of running services to decide whether
	 * onDestroy unbinds, so it must stay equal to AudioService's fully qualified name.
	 */
	private static final String AUDIO_SERVICE_NAME = "com.telnenia.app.common.AudioService";
	@ViewInject(id=R.id.im_back)private ImageView im_back;
	@ViewInject(id=R.id.txtHeadTitle)private TextView txtHeadTitle;
	@ViewInject(id=R.id.ui_handle)private TextView ui_handle;
	@ViewInject(id=R.id.ui_travel_memory)private EditText ui_travel_memory;
	@ViewInject(id=R.id.ui_weipei_gridview)private MyGridView ui_weipei_gridview;
	@ViewInject(id=R.id.ui_voice) private LinearLayout ui_voice;
	@ViewInject(id=R.id.ui_comment_audio_play) private LinearLayout ui_comment_audio_play;
	@ViewInject(id=R.id.ui_record_whiles) private TextView ui_record_whiles;
	@ViewInject(id=R.id.ui_record_tip_text) private TextView ui_record_tip_text;
	@ViewInject(id=R.id.ui_audio_wave)private ImageView ui_audio_wave;
	@ViewInject(id=R.id.ui_record_voice)private ImageView ui_record_voice;
	private static final int RESULT_LOAD_IMAGE = 1;// 从相册选择
	private static final int TAKE_PICTURE = 0;// 相机
	private static final int CUT_PHOTO_REQUEST_CODE = 2;// 剪切
	/**
	 * Passed to the adapter and to SelectPhotoPicActivity as limit_count, and checked against
	 * Bimp.drr.size() in onActivityResult.
	 */
	private int limitCount = 8;
	private static final int SELECTIMG_SEARCH = 3;
	private PubWeiPaiPicAdapter adapter;
	private Context mContext;
	private AppContext appContext;
	private InputMethodManager imm;
	private Dialog dialog;
	private Uri photoUri;
	/**
	 * Read from the "pubsort" extra; when true, onCreate restores the clip saved in preferences
	 * before the picture picker opened.
	 */
	private Boolean sort;
	private DisplayMetrics dm;
	private MediaRecorder mediaRecorder;
	private File myRecAudioDir,myRecAudioFile;
	/**
	 * recodeName prefixes every clip file name; recordPath is the clip's absolute path, saved to
	 * preferences and handed to AudioService as "path".
	 */
	private String recodeName = "weipaiyin" ,recordPath;
	private final  String SUFFIX = ".aac";
	private AudioService audioService;
	@ViewInject(id=R.id.ui_del_record) private RadioButton ui_del_record;
	private RadioButton ui_record;
	private AnimationDrawable animationDrawable;
	private Intent intent;
	/**
	 * Seconds recorded so far, raised by each countdown tick; it becomes recordTime when a
	 * recording finishes.
	 */
	private int count = 0;
	/**
	 * Static, so every instance shares it; refresh resets it to 60. With 60, ticks 1 to 60 record
	 * and the 61st run finds 0 and ends the recording.
	 */
	private static int second = 60;
	private Handler handler;
	private Runnable runnable;
	/**
	 * True while a recording is running; the record button in the dialog toggles on it.
	 */
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_weipai);
		mContext = PublishWeiPaiActivity.this;
		appContext = (AppContext) mContext.getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog=LoadDialog.createLoadingDialog(mContext, "发布中...");
		PublicWay.activityList.add(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			sort = bundle.getBoolean("pubsort");
			// getBoolean yields false when the key is missing, so unboxing sort here cannot meet
			// null.
			if(sort) isOnloadRadio();
		}
		init();
	}
	private void init(){
		txtHeadTitle.setText("发微拍");
		ui_handle.setText("发布");
		ui_handle.setVisibility(View.VISIBLE);
		ui_weipei_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() loads the current Bimp state into the adapter before it is attached to the
		// grid.
		adapter = new PubWeiPaiPicAdapter(mContext, limitCount, ui_weipei_gridview, dm);
		adapter.update();
		ui_weipei_gridview.setAdapter(adapter);
		ui_weipei_gridview.setOnItemClickListener(gridViewItemListener);
		im_back.setOnClickListener(this);
		ui_del_record.setOnClickListener(this);//删除录音
		ui_record_voice.setOnClickListener(this);//录音
		ui_comment_audio_play.setOnClickListener(this);//录音播放
		ui_handle.setOnClickListener(this);//发布
		// One wave animation shared by isPlayRecord, which starts it, and the service's finish
		// handler, which stops it.
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.anim.audio_wave_loading);
		// This one intent is used to bind, start and stop AudioService; playback adds the "path"
		// extra to it.
		intent = new Intent();
		intent.setClass(this,AudioService.class);
		// Bound through the application context, so onDestroy unbinds through the same context.
		mContext.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	@Override
	// 返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back recycles and clears the PhotoActivity bitmaps, clears the Bimp lists and deleted
		// local picture files when paths exist, reopens picture selection, and finishes every
		// registered activity before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (PhotoActivity.bmp != null && PhotoActivity.bmp.size() > 0) {
				for (int i = 0; i < PhotoActivity.bmp.size(); i++) {
					PhotoActivity.bmp.get(i).recycle();
				}
				PhotoActivity.bmp.clear();
			}
			if (Bimp.drr.size() > 0) {
				Bimp.bmp.clear();//清空缓存图片
				Bimp.drr.clear();//清空图片URL
				Bimp.max = 0;//将图片选择数量清零
				FileUtils.deleteDir();//删除保存在本地的图片文件
				Bimp.act_bool = true;
			} else {
				Bimp.act_bool = true;
			}
			finishCurrActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_back:
			if (Bimp.drr.size() > 0) {
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
				FileUtils.deleteDir();
				Bimp.act_bool = true;
			} else {
				Bimp.act_bool = true;
			}
			finishCurrActivity();
			break;
		case R.id.ui_record_voice://录音
			recording();
			break;
		case R.id.ui_comment_audio_play://录音播放
			isPlayRecord(isPalying);
			break;
		case R.id.ui_del_record://删除录音
			// Deleting the file first makes isRecordFinish(false) find no file and show the prompt
			// again; audioRelease then stops any playback of the removed clip.
			isDeleteRecordFile(true);
			isRecordFinish(false);
			audioRelease();
			break;
		case R.id.ui_handle:
			publishWeiPai();
			break;

		default:
			break;
		}
	}
	
	/**保存录音当前内容*/
	private void isSaveRadioFile() {
		// Saves only a clip that exists on disk, so an unfinished or deleted clip does not
		// overwrite a saved one.
		if(!StringUtils.isEmpty(recordPath)&&myRecAudioFile!=null&&myRecAudioFile.exists()){
			SPUtils.put(mContext, "audio_path", recordPath);
			SPUtils.put(mContext, "audio_time", count);
		}
		
	}
	
	/**加载当前录音内容*/
	private void isOnloadRadio() {
		// audio_time is read through String.valueOf and toInt with a default of 0, so a missing
		// key yields 0 for both recordTime and count.
		recordTime = count = StringUtils.toInt(String.valueOf(SPUtils.get(mContext, "audio_time", "")),0);
		recordPath = String.valueOf(SPUtils.get(mContext, "audio_path", ""));
		if(!StringUtils.isEmpty(recordPath)){
			myRecAudioFile = new File(recordPath);
			// The playback row appears only when the saved path still names an existing file.
			if(myRecAudioFile!=null&&myRecAudioFile.exists()){
				ui_record_whiles.setText(recordTime+getResources().getString(R.string.spec_apos));
				ui_del_record.setVisibility(View.VISIBLE);
				ui_record_tip_text.setVisibility(View.GONE);
				ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
				ui_comment_audio_play.setVisibility(View.VISIBLE);
			}
		}
	} 
	/**
	 * Duration sent as audio_second; isRecordFinish copies count into it and isDeleteRecordFile
	 * resets it to 0.
	 */
	private int recordTime;//录音时长
	
	/**录音*/
	private void recording() {
		alertTipRecord();//录音
	}
	/**录音弹出框*/
	@SuppressLint("NewApi")
	private void alertTipRecord() {
		// Bottom dialog whose record button toggles between starting and stopping; its close
		// button ends a running recording but keeps the file.
		View v = LayoutInflater.from(mContext).inflate(R.layout.alert_record_tip_popup, null);
		TextView ui_close = (TextView) v.findViewById(R.id.ui_close);//取消
		ui_record = (RadioButton) v.findViewById(R.id.ui_record);//录音
		final AlertDialog imageDialog = new AlertDialog.Builder(mContext).create();
		Window window = imageDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.post_dialog);
		imageDialog.show();
		window.setLayout(screenW, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(v);
		ui_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap resets count and starts. The second cancels both timers, marks the
				// clip recorded, lets isRecordFinish(true) copy count into recordTime, then
				// releases the recorder and closes the dialog.
				if(!isStop){
					isStop= true;
					count=0;
					ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume1));
					startRecord(imageDialog);
				}else{
					if(mHandler!=null)mHandler.removeCallbacks(mUpdateMicStatusTimer);
					isStop = false;
					if(handler!=null&&runnable!=null)refresh();
					isRecorded=true;
					isRecordFinish(true);//录音完成后的显示内容
					mediaRecorderRelease();	//录音释放
					imageDialog.dismiss();
				}
			}
		});
		ui_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close stops a running recording; isRecordFinish(false) then still shows the clip
				// if a file exists, but only with the duration shown when isRecorded was set
				// earlier.
				if(handler!=null&&runnable!=null)refresh();
				if(isStop){
					isStop = false;
					mediaRecorderRelease();
				}
				if(mHandler!=null)mHandler.removeCallbacks(mUpdateMicStatusTimer);
				isRecordFinish(false);//未完成
				// Passing false leaves any file on disk.
				isDeleteRecordFile(false);//不删除录音文件
				imageDialog.dismiss();
			}
		});
	}
	/**
	 * Set when a recording stops by tap or timeout; isRecordFinish shows the playback row only
	 * while it holds.
	 */
	private boolean isRecorded;
	/**开始录音*/
	public void startRecord(final AlertDialog dialog){
		// Each tick, from one second after start, schedules a level reading, lowers second, raises
		// count and shows count on the button. When second reaches 0, the same steps as a manual
		// stop run.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				if (second > 0) {
					//开始
					start();
					second--;
					++count;
					ui_record.setText(count + getResources().getString(R.string.spec_apos));
					handler.postDelayed(this, 1000);// 1s后再次执行
				} else {
					isRecorded = true;//录完成
					isStop = false;
					dialog.dismiss();
					refresh();
					mediaRecorderRelease();//录音释放;
					isRecordFinish(true);//录音完成后的显示内容
				}
			}
		};
		handler.postDelayed(runnable, 1000);// 1s后执行
		// Created when missing; the file name is the prefix, an underscore and a yyyyMMddHHmmss
		// stamp, so two recordings started in the same second share a name.
		myRecAudioDir = new File(Environment.getExternalStorageDirectory()+File.separator+"51Telnenia"+File.separator+"Record");
		if (!myRecAudioDir.exists())myRecAudioDir.mkdirs();// 创建文件夹
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String time=dateFormat.format(new Date());
		// recordPath and myRecAudioFile are built from the same parts, so they name the same file.
		recordPath = myRecAudioDir + File.separator + recodeName + "_" + time + SUFFIX;
		myRecAudioFile = new File(myRecAudioDir,recodeName+"_"+time+SUFFIX);
		// 创建MediaRecorder对象
		mediaRecorder = new MediaRecorder();
		// 设定MediaRecorder的音频源为麦克风
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设定录制文件的输出格式
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		// 设定录制文件的音频编码
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 设置录制文件的保存地址
		mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
		//设置录音采样率(单位：Hz)
		mediaRecorder.setAudioSamplingRate(8000);
		try {
			// 进行录音
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// 录音失败: no countdown, and the next tap starts again
			mediaRecorder.release();
			mediaRecorder = null;
			// The countdown was posted before prepare, so refresh is what removes it here.
			refresh();
			isStop = false;
			MyToast.Show(mContext, "录音失败");
		}
	}

	private void start() {
		// Schedules one level reading 500 ms later.
		mHandler.postDelayed(mUpdateMicStatusTimer, 500);
	}

	private final Handler mHandler = new Handler();// 监听声音频率的高低变化来显示声音（模拟电平）
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			int decibel = 0;
			if (mediaRecorder != null &&ui_record!= null) {
				// The peak amplitude is divided by BASE and turned into decibels only when the
				// ratio exceeds 1. For example, 6000 gives a ratio of 3 and 9.54 dB, and 2000 or
				// less stays 0.
				double ratio = (double) mediaRecorder.getMaxAmplitude() / BASE;
				double db = 0;// 分贝
				if (ratio > 1){
					db = 20 * Math.log10(ratio);
				}

				// The cast truncates, so 9.54 becomes 9; dividing by 1 changes nothing.
				decibel = (int) db / 1;
			}
			updateMicStatus(decibel);
			// Reschedules itself every 500 ms until refresh or a stop path removes it; the null
			// check keeps it from reading the recorder once it has been released.
			mHandler.postDelayed(mUpdateMicStatusTimer, 500);
		}
	};
	/**
	 * The amplitude treated as 0 dB in the level calculation.
	 */
	private int BASE = 2000;

	@SuppressLint("NewApi")
	private void updateMicStatus(int decibel) {
		// Levels 0 to 19 pick a volume drawable for the record button, and any other level, such
		// as 24 from a full-scale peak, falls to the default.
		switch (decibel) {
		case 0:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume1));
			break;
		case 1:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume2));
			break;
		case 2:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume3));
			break;
		case 3:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume4));
			break;
		case 4:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume5));
			break;
		case 5:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume6));
			break;
		case 6:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume5));
			break;
		case 7:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume7));
			break;
		case 8:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume8));
			break;
		case 9:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume9));
			break;
		case 10:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume10));
			break;
		case 11:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume11));
			break;
		case 12:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume12));
			break;
		case 13:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume13));
			break;
		case 14:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume14));
			break;
		case 15:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume15));
			break;
		case 16:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume16));
			break;
		case 17:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume17));
			break;
		case 18:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume18));
			break;
		case 19:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume19));
			break;
		default:
			ui_record.setBackground(getResources().getDrawable(R.drawable.audio_volume10));
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void camera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String sdcardState = Environment.getExternalStorageState();
		String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/51Jianren/WeiPaiimage/";
		File fileDir = null;
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			fileDir = new File(sdcardPathDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
		}
		if (file != null) {
			path = file.getPath();
			photoUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	/**
	 * Appends path to Bimp.drr before either branch. The call in onActivityResult passes false,
	 * which starts this activity class for CUT_PHOTO_REQUEST_CODE, and the grid is refreshed when
	 * that result returns.
	 */
	private void startPhotoZoom(Uri uri, boolean isZoom) {
		Bimp.drr.add(path);
		if (isZoom) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new java.util.Date());
			if(!FileUtils.isFileExist("")){
				FileUtils.createSDDir(mContext,"");
			}
			// Crop request for a 1:1 aspect with 800 by 600 output written to a file Uri instead
			// of returned data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri imageUri = Uri.parse("file:///sdcard/51Telnenia/WeiPaiimage/"+address+".JPEG");//裁剪后保存到文件中
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 600);
			intent.putExtra("output", imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false); // no face detection
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} else {
			Intent data = new Intent(mContext, PublishWeiPaiActivity.class);
			data.putExtra("crop", "false");
			startActivityForResult(data, CUT_PHOTO_REQUEST_CODE);
		}
	}
	/**
	 * Path of the last camera file, set by camera() and added to Bimp.drr afterwards.
	 */
	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// With limitCount 8, this passes while drr holds 0 to 8 paths.
			if (Bimp.drr.size() <= limitCount && resultCode == RESULT_OK) {
				startPhotoZoom(photoUri, false);
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK&&data!=null) {
				adapter.update();
			}
			// Runs on every result of this code, cancelled ones included, to restore the clip
			// saved by isSaveRadioFile before the picker opened.
			isOnloadRadio();//加载当前录音内容
			break;
		case RESULT_LOAD_IMAGE:
			if (Bimp.drr.size() <= limitCount && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

	/* 音频播放 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = ((AudioService.AudioBinder) service).getService();
			Handler finishHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						animationDrawable.stop();
						ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
						isPalying = false;
						stopService(intent);
					}
				}
			};
			audioService.setFinishHandler(finishHandler);
		}
	};

	/**刷新显示*/
	private void refresh() {
		// Callers check that handler is non-null first. It resets the shared countdown, clears the
		// button label, and removes both the countdown and the level meter.
		second = 60;
		ui_record.setText("");
		handler.removeCallbacks(runnable);
		if(mHandler!=null) mHandler.removeCallbacks(mUpdateMicStatusTimer);
	}
	/* 录音停止 */
	private void mediaRecorderRelease() {
		// The null check lets every stop path call this freely, and nulling the field also stops
		// the level meter from reading the recorder.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	/* 录音播放停止 */
	private void audioRelease() {
		if (audioService != null) {
			audioService.stop();
		}
	}
	/*录音后显示 */
	private void isRecordFinish(boolean isRecordFinish) {
		// With false and no file on disk, the view goes back to the prompt. Otherwise recordTime
		// takes count if it is still 0 or the argument is true, and the playback controls show only
		// when isRecorded is set. A true argument always leaves recordTime equal to count: stopping
		// after 12 ticks gives 12, which is shown and sent as audio_second.
		if(!isRecordFinish&&(myRecAudioFile==null||!myRecAudioFile.exists())){
			ui_record_whiles.setText("");
			ui_del_record.setVisibility(View.GONE);
			ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
			ui_comment_audio_play.setVisibility(View.GONE);
			ui_record_tip_text.setVisibility(View.VISIBLE);
		} else {
			if(recordTime==0||isRecordFinish){
				recordTime = count;
			}
			ui_record_whiles.setText(count+getResources().getString(R.string.spec_apos));
			ui_del_record.setVisibility(View.VISIBLE);
			ui_record_tip_text.setVisibility(View.GONE);
			ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
			ui_comment_audio_play.setVisibility(View.VISIBLE);
			if(isRecorded){
				ui_record_whiles.setText(recordTime+getResources().getString(R.string.spec_apos));
				ui_del_record.setVisibility(View.VISIBLE);
				ui_record_tip_text.setVisibility(View.GONE);
				ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
				ui_comment_audio_play.setVisibility(View.VISIBLE);
			}else{
				ui_record_whiles.setText("");
				ui_del_record.setVisibility(View.GONE);
				ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
				ui_comment_audio_play.setVisibility(View.GONE);
				ui_record_tip_text.setVisibility(View.VISIBLE);
			}
		}
		if(isRecordFinish){
			recordTime = count;
		}
	}
	/* 删除录音文件 */
	private void isDeleteRecordFile(boolean deleteFile) {
		// Acts only when asked and the file exists; afterwards recordTime is 0, so a later publish
		// sends audio_second 0 and no audio file.
		if(deleteFile&&myRecAudioFile!=null&&myRecAudioFile.exists()){
			count=0;
			myRecAudioFile.delete();
			isRecorded=false;
			recordTime=0;
		}
	}

	/**
	 * Current playback state, passed to isPlayRecord to choose start or stop; the finish handler
	 * clears it.
	 */
	private boolean isPalying = false;

	/* 播放录音 */
	private void isPlayRecord(boolean isPalyRecord) {
		// Nothing happens without an existing clip. false starts the animation and the service
		// with recordPath, and true stops both.
		if(myRecAudioFile!=null&&myRecAudioFile.exists()){
			if (!isPalyRecord) {
				ui_audio_wave.setImageDrawable(animationDrawable);
				animationDrawable.start();
				isPalying = true;
				intent.putExtra("path", recordPath);
				mContext.getApplicationContext().startService(intent);
			} else {
				animationDrawable.stop();
				ui_audio_wave.setImageResource(R.drawable.comment_audio_play_button);
				isPalying = false;
				mContext.getApplicationContext().stopService(intent);
			}
		}
	}
	@Override
	public boolean stopService(Intent name) {
		// Reached from the finish handler; the stop in isPlayRecord goes through the application
		// context and does not pass here.
		audioService.stop();
		return super.stopService(name);
	}
	@SuppressLint("DefaultLocale") 
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();

		/* 取得扩展名 */// 最后一个. 的位置
		String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();
		if (end.equals("mp3") || end.equals("aac") || end.equals("amr")|| end.equals("mpeg")||end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")|| end.equals("jpeg")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/";
		return type;
	}

	/**添加&发布微拍*/
	private void publishWeiPai(){
		//联网才做的操作
		if (appContext.isNetworkConnected()) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Keeps only the file name between the last slash and the last dot and re-roots it
				// as a .JPEG under FileUtils.SDPATH; for example "/x/123.jpg" becomes SDPATH plus
				// "123.JPEG".
				String str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
				list.add(FileUtils.SDPATH + str + ".JPEG");//文件URl
			}
			// With no pictures the post is refused and the button is re-enabled.
			if (list == null || list.size() == 0) {
				MyToast.Show(mContext, "至少选择一张图片！",Toast.LENGTH_SHORT,Gravity.NO_GRAVITY,-100);
				ui_handle.setEnabled(true);
				return;
			} else {
				List<File> files = new ArrayList<File>();
				for (String filepath : list) {
					files.add(new File(filepath));
				}
				// The clip is attached only when its file exists.
				if(myRecAudioFile!=null&&myRecAudioFile.exists()){
					files.add(myRecAudioFile);
				}
				final String content = ui_travel_memory.getText().toString();
				// Checked after the files are gathered; empty text refuses the post the same way
				// as no pictures.
				if (StringUtils.isEmpty(content)) {
					MyToast.Show(mContext, "请填写内容！",Toast.LENGTH_SHORT,Gravity.NO_GRAVITY,-100);
					ui_handle.setEnabled(true);
					return;
				}
				
				Callback<JSONObject> callback = new Callback<JSONObject>() {
					@Override
					public void onCallback(JSONObject result) {
						// A null result keeps the pictures and clip for another try. Any other
						// result deletes the clip and the local pictures and clears the Bimp
						// lists, whatever the code. Only the success code broadcasts the "add"
						// action, and MainActivity opens in both cases.
						try {
							dialog.dismiss();
							ui_handle.setEnabled(true);
							if(result==null){MyToast.Show(mContext, "发布失败",Toast.LENGTH_SHORT,Gravity.NO_GRAVITY,-100); return ; }
							isDeleteRecordFile(true);//删除录音文件
							FileUtils.deleteDir();
							Bimp.max = 0;
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.act_bool = true;//将选择图片功能打开
							String code = result.optString("code");
							if ("PUBLISH_WEIPAI_SUCCESS".equals(code)) {
								MyToast.Show(mContext, result.getString("msg"),Toast.LENGTH_SHORT,Gravity.NO_GRAVITY,-100);
								Intent intent = new Intent("com.51jianren.app.action.PUB_WEIPAI");
								intent.putExtra("action", "add");
								mContext.sendBroadcast(intent);
							}else{
								MyToast.Show(mContext, "发布失败",Toast.LENGTH_SHORT,Gravity.NO_GRAVITY,-100);
							}
							startActivity(new Intent(mContext,MainActivity.class));
						} catch (Exception e) {
							dialog.dismiss();
							ui_handle.setEnabled(true);
							e.printStackTrace();
						}
					}
				};
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("content", content);
				// recordTime is 0 when no clip was finished or it was deleted.
				params.put("audio_second",recordTime);//录音时长
				params.put("uid", appContext.getLoginUid());
				String url = URLS.PUBLISH_WEIPAI_URL;
				appContext.postWebService(mContext, callback, dialog, url, params,files);
			}
		} else {
			MyToast.Show(mContext, getString(R.string.conntect_state_prompt_network_unavailable));
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the shared picture state; drr is cleared here only when bmp holds bitmaps. It
		// then stops the countdown, releases the recorder, and unbinds only when the service is
		// listed as running.
		super.onDestroy();
		Bimp.max = 0;
		Bimp.act_bool = true;//将选择图片功能开放
		FileUtils.deleteDir();//删除相关文件
		int i;
		if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
			for (i = 0; i < Bimp.bmp.size(); i++) {
				Bimp.bmp.get(i).recycle();
			}
			Bimp.bmp.clear();
			Bimp.drr.clear();
		}
		if(PhotoActivity.bmp!=null&&PhotoActivity.bmp.size()>0){
			for (i = 0; i < PhotoActivity.bmp.size(); i++) {
				PhotoActivity.bmp.get(i).recycle();
			}
			PhotoActivity.bmp.clear();
		}
		if(handler!=null&&runnable!=null)refresh();//录音计时停止
		mediaRecorderRelease();//录音释放
		if(isServiceRunning(mContext,AUDIO_SERVICE_NAME)){
			mContext.getApplicationContext().unbindService(conn);
		}
	}
	/**判断是否开启录音服务*/
	private boolean isServiceRunning(Context context,String service_Name) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, which is then matched by class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if(serviceList.size()>0){
			for (ActivityManager.RunningServiceInfo runningServiceInfo:serviceList) {
				if(service_Name.equals(runningServiceInfo.service.getClassName())){
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent pairs this with the onPause call to track time on the screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void finishCurrActivity(){
		// Finishes every non-null registered activity, this one included, without clearing the
		// list.
		if(PublicWay.activityList !=null&&PublicWay.activityList.size()>0){
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if(PublicWay.activityList.get(i)!=null){
					PublicWay.activityList.get(i).finish();
				}
			}
		}
	}
	private OnItemClickListener gridViewItemListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			// Only the cell just past the last picture opens the popup; the clip is saved first so
			// that isOnloadRadio can restore it when the picker returns.
			if (position == Bimp.bmp.size()) {
				isSaveRadioFile();//保存当前录音内容
				new PopupWindows(mContext, ui_weipei_gridview);
			}
		}
	};

	/**
	 * Full-screen popup shown at the bottom as soon as it is built: camera runs camera(), photo
	 * opens SelectPhotoPicActivity with the limit and flag 3, and cancel just dismisses it.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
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
					Intent mIntent = new Intent(PublishWeiPaiActivity.this, SelectPhotoPicActivity.class);
					mIntent.putExtra("limit_count", limitCount);
					mIntent.putExtra("flag", 3);
					startActivity(mIntent);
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
}
