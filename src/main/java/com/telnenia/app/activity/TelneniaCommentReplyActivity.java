/*
 * Posts a comment or a reply on a company entry. The type extra ("0" comment, "1" reply) sets the
 * title and is sent with the request, and the telnenia map from the intent supplies the company id
 * and owner uid. The publish button hides the keyboard, rejects empty text and sends a GET through
 * doAsync. On the success code it shows the server's msg, broadcasts the REPLY_COMMENT action with
 * "add" and closes. Picking (request 0) or capturing (request 1) an image is handled in
 * onActivityResult, where a worker thread builds a preview bitmap and a thumb_ file, then posts
 * the bitmap to a handler on the UI thread.
 */
package com.telnenia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.bean.SerializableMap;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.ImageUtils;
import com.telnenia.app.common.MediaUtils;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TelneniaCommentReplyActivity extends BaseActivity {
	
	private Context mContext;
	private AppContext		appContext;
	private LinearLayout 	llTelneniaCommentReplyBack;		 // 返回Button
	private InputMethodManager imm;
	private EditText 		etReplyCommentContent;	 // 回复内容
	private TextView 		tvPublishReplyComment;	 // 发布评论
	private Map 			telnenia;
	/**
	 * Replaced in onCreate by the intent's type extra; it picks the title in initView and is sent
	 * as the type parameter.
	 */
	private String type = "1"; //0:评论，1:回复
	private TextView 		tvReplyCommentTitle;	//标题修改 ，评论，回复
	private ImageView replyCommentFootbarPhoto;	//回复评论，添加照片
	private ImageView replyCommentFootbarCamara;	//回复评论，照相
	private ImageView replyCommentImage;	//添加的照片
	/**
	 * imgFile, theLarge and theThumbnail are set by camara and onActivityResult. theLarge must be
	 * set by camara before a capture result arrives, because request 1 reads it.
	 */
	private File				imgFile;
	private String theLarge;							// 原图
	private String theThumbnail;						// 缩略图
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telnenia_comment_reply);
		mContext = this;
		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any value other than "0" or "1" leaves the title as the layout sets it.
		type = getIntent().getStringExtra("type");
		// The intent must carry extras, since getExtras() is dereferenced. A missing telnenia map
		// leaves telnenia null, and the request then sends "0" ids.
		SerializableMap serMap = (SerializableMap)getIntent().getExtras().get("telnenia");
		if(serMap!=null){
			telnenia = serMap.getMap();
		}
		
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		llTelneniaCommentReplyBack = (LinearLayout) findViewById(R.id.ll_telnenia_comment_reply_back);
		etReplyCommentContent = (EditText) findViewById(R.id.et_reply_comment_content);
		tvPublishReplyComment = (TextView) findViewById(R.id.tv_publish_reply_comment);
		tvReplyCommentTitle = (TextView) findViewById(R.id.tv_reply_comment_title);
		replyCommentImage = (ImageView) findViewById(R.id.reply_comment_image);

		llTelneniaCommentReplyBack.setOnClickListener(backListener);
		tvPublishReplyComment.setOnClickListener(publishReplyCommentClickListener);
		
		if("0".equals(type)){
			tvReplyCommentTitle.setText("评论");
		}else if("1".equals(type)){
			tvReplyCommentTitle.setText("回复");
		}
	}
	
	/**
	 * 发布回复的点击事件
	 */
	private View.OnClickListener publishReplyCommentClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the check, so it also closes when the empty-content
			// toast is shown.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			//点击按钮，但文本内容为空
			String theReplyContent = etReplyCommentContent.getText().toString();
			if(StringUtils.isEmpty(theReplyContent)){
				MyToast.Show(mContext, "请填写内容", 1000,Gravity.NO_GRAVITY,-100);
				return;
			}
			//发布回复评论内容
			publishReplyComment(theReplyContent);

		}
	};
	
	/**
	 * 发布商家评论
	 */
	 
	private void publishReplyComment(final String content){
		doAsync(new CallEarliest<JSONObject>() {

			@Override
			public void onCallEarliest() throws Exception {
				
			}
		}, new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {
				
				// "0" is sent for company_id or company_userid when telnenia is absent or lacks id
				// or uid.
				String id = "0";
				String company_userid = "0";
				// An empty map is treated like a missing one.
				if(telnenia != null && telnenia.size()>0){
					if(telnenia.get("id")!=null){
						id = telnenia.get("id").toString();
					}else{
						id = "0";
					}
					if(telnenia.get("uid")!=null){
						company_userid = telnenia.get("uid").toString();
					}else{
						company_userid = "0";
					}
				}

				Map<String, Object> params = new HashMap<String ,Object>();
				params.put("company_id",StringUtils.getReplaceStr(id));
				params.put("userid",appContext.getLoginUid());
				params.put("company_userid",StringUtils.getReplaceStr(company_userid));
				params.put("type",type);
				// No reply target user is set; "0" is always sent.
				params.put("reply_userid","0");
				params.put("content",content);				
				String url = HttpUtil._MakeURL(mContext,URLS.PUBLISH_COMPANY_COMMENT_URL, params);
				String responseStr = HttpUtil.http_get(url);
				
				// An empty response becomes null, which the callback shows as 发表失败.
				return StringUtils.isEmpty(responseStr) ? null : new JSONObject(responseStr);
			}
		}, 
		new com.telnenia.app.asynctask.Callback<JSONObject>(){
			@Override
			public void onCallback(JSONObject result) {
				// Only PUBLISH_COMPANY_COMMENT_SUCCESS counts as success. Any other code, or a
				// null result, keeps the page open so the text can be sent again.
				if (result != null && "PUBLISH_COMPANY_COMMENT_SUCCESS".equals(result.optString("code"))) {
					MyToast.Show(mContext, result.optString("msg"), 1000);
					// Tells any receiver registered for this action that a comment was added;
					// action "add" is the only value sent here.
					Intent intent = new Intent("com.51jianren.app.action.REPLY_COMMENT");
					intent.putExtra("action", "add");
					sendBroadcast(intent);
					finish();
				} else {
					MyToast.Show(mContext, "发表失败", 1000);
				}
			}
		});
		
	}
	
	// 相册选择图片监听器
	private View.OnClickListener invokePhotoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			photo();
		}
	};
	
	// 拍照监听器
	private View.OnClickListener invokeCamaraClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			camara();
		}
	};
	 
	 /**
	  * 从相册选择回复的图片
	  */	
	private void photo() { 	
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
		innerIntent.setType("image/*"); 	 
		Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
		startActivityForResult(wrapperIntent, 0); 
	}
	
	private void camara() { 
        String savePath = "";
        // The folder is only prepared while external storage is mounted. Otherwise savePath stays
        // empty and the toast below ends the call.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "51jianren"
                    + File.separator + "Camara";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
 
        if (StringUtils.isEmpty(savePath)) {
        	MyToast.Show(mContext, "无法保存照片，请检查SD卡是否挂载", 1000);
               return;
        }
 
        // 照片命名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // The name is jr_ plus a 14-digit yyyyMMddHHmmss timestamp, so captures taken in the same
        // second get the same name.
        String fileName = "jr_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName); 
        Uri uri = Uri.fromFile(out); 
        // Stored before launching the camera, because the camera writes to the EXTRA_OUTPUT uri
        // and the request 1 branch reads this path.
        theLarge = savePath + File.separator + fileName;// 保存完整路径；
 
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }
	

	/**
	 * 处理选择或拍摄的图片，生成缩略图并显示
	 */
	@Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {	 
            // Created here on the UI thread, so handleMessage can update the ImageView. The worker
            // thread below only sends it message 1 with the bitmap.
            final Handler picHandler = new Handler() {
            	@Override
            	public void handleMessage(Message msg) {
            		switch (msg.what) {
            		case 1:
            			if(null != msg.obj){
            				replyCommentImage.setVisibility(View.VISIBLE);
            				replyCommentImage.setImageBitmap((Bitmap)msg.obj);
            			}
            			break;
            		}
            	}                    	
            };                    
            
            new Thread(){                          
            	public void run() {                            		
            		Bitmap bitmap = null;
            		if (requestCode == 0) {
            			if(data == null)
            				return;
            			Uri uri = data.getData();
            			// A path read from a non-standard uri is used first; if none is found, the
            			// uri is resolved through the content provider.
            			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            			
            			//如果是标准Uri 
            			if(StringUtils.isEmpty(thePath)){
            				theLarge = ImageUtils.getAbsoluteImagePath(TelneniaCommentReplyActivity.this, uri);
            			}
            			else 
            				theLarge = thePath;
            			
            			imgFile = new  File(theLarge);
            			
            			String imgFormat = FileUtils.getFileFormat(theLarge);
            			String imgType = MediaUtils.getContentType(imgFormat);
            			// Files whose extension MediaUtils does not map to "photo" are rejected,
            			// and no preview is shown.
            			if(!"photo".equals(imgType)){
            				MyToast.Show(mContext, "请选择图片文件！", 1000);
            				return;
            			}
            				
            			
            			// On ECLAIR_MR1 and later, the system micro thumbnail is tried first,
            			// looked up by file name. If it is missing, the file itself is decoded,
            			// bounded by 800 by 800.
            			if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
            				String imgName = FileUtils.getFileName(theLarge);
            				bitmap = ImageUtils.loadImgThumbnail(TelneniaCommentReplyActivity.this, imgName,MediaStore.Images.Thumbnails.MICRO_KIND);
            			}
            			if (bitmap == null &&!StringUtils.isEmpty(theLarge)) {
            				bitmap = ImageUtils.loadImgThumbnail(theLarge,800,800);
            			}
            		} else if (requestCode == 1) {
            			// Capture result: the photo is at the path camara stored, so no intent
            			// data is needed.
            			imgFile = new  File(theLarge);
            			if (bitmap == null &&!StringUtils.isEmpty(theLarge)) {
            				bitmap = ImageUtils.loadImgThumbnail(theLarge,800,800);
            			}
            		}
                                
            		if (bitmap != null) {
            			//生成上传的缩略图
            			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/51Jianren/Camara/";
            			File savedir = new File(savePath);
            			if (!savedir.exists()) {
            				savedir.mkdirs();
            			}
            			String largeFileName = FileUtils.getFileName(theLarge);// 原图的文件名
            			String largeFilePath = savePath + largeFileName;// 生成缩略图的路径
            			// A picked file that is already a thumb_ file in the thumbnail folder is
            			// reused as is. Otherwise thumb_ plus the original name is used, and the
            			// file is created only if it does not exist yet. A failed write is
            			// printed, and the preview is still shown.
            			if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
            				theThumbnail = largeFilePath;
            			} else {
            				String thumbFileName = "thumb_" + largeFileName;
            				theThumbnail = savePath + thumbFileName;// 生成缩略图的路径
            				if (!(new File(theThumbnail).exists())) {
            					try {
            						ImageUtils.createImageThumbnail(mContext, theLarge, theThumbnail, 800, 100);// 压缩图片
            					} catch (IOException e) {
            						e.printStackTrace();
            					}
            				}
            			}           
            			// The preview bitmap, not the thumbnail file, is what the handler
            			// displays.
            			Message msg = new Message();
            			msg.what = 1;
            			msg.obj = bitmap;
            			picHandler.sendMessage(msg);
            		}
            	}
            }.start();
        }
	}
	
	
	// 返回按钮监听器
	private View.OnClickListener backListener = new View.OnClickListener() {
		// Closes without sending anything; text typed so far is lost.
		public void onClick(View v) {
			TelneniaCommentReplyActivity.this.finish();
		}

	};
 
}
