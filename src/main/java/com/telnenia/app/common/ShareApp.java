/*
 * Shows a bottom popup with a grid of share targets and, when one is tapped, sends a fixed
 * promotional text and a link to the chosen social app. The public constructor does the work in
 * order: it stores the WeChat and QQ clients, lets initData pick the link from the share type and
 * the anchor view's Map tag, shows the window, then fills the grid from getShareItems through
 * SharedBoardItemAdapter. The grid carries the Activity as its tag so the item listener can pass
 * it to the per-platform methods, which all read the shared content, target_url and bitmap fields.
 */
package com.telnenia.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenia.app.R;
import com.telnenia.app.utils.StringUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareApp extends PopupWindow {
	
	private static boolean is_test = false;
	
	private static String www_host = "www.share-app.example";
	private static String host_production = "http://app2.share-app.example";
	private static String host_test = "http://192.168.3.26:8186/";
	/**
	 * Chosen once during class initialisation; the URL constants below are concatenated from host
	 * at that moment, so changing is_test or host later does not change them.
	 */
	private static String host = is_test ? host_test : host_production;
	
	private static String APP_NAME = "旅伴示例";
	private static String APP_THEME_TITLE ="结伴而行，有你有我";
	private static String APP_LOGO_URL = host + "/applogo-72.png"; 
	private static String TELNENIA_TARGET_URL = host + "/comment/sharecomment?company_id=";
	private static String WEIPAI_TARGET_URL =host+"/weipai/sharecomment?wid=";
	private static String QUESTION_TARGET_URL = host+"/question/sharecomment?qid=";
	
	private static String APP_TELNENIA_TARGET_URL = www_host;
	private static String SHARE_PIC_URL = "http://www.share-app.example/images/share.png";
	private static ShareApp instance = getIntance();
	/**
	 * During class initialisation instance is still null here, so the static field receives a
	 * freshly built popup.
	 */
	public static synchronized ShareApp getIntance(){
		return instance==null?new ShareApp():instance;
	}
	private ShareApp(){
	
	}
	
	private Context context;
	private Tencent mTencent;
	private IWXAPI api;
	
	/**
	 * mContext must be an Activity, because it is cast for display metrics and for the Tencent
	 * calls, and parent's tag must be a Map or null, because initData casts it.
	 */
	public ShareApp(String type,final Context mContext, View parent,IWXAPI api,Tencent mTencent,String cropPath) {
		// Must be assigned before initData, which decodes the launcher bitmap through
		// context.getResources().
		this.context = mContext;
		this.api=api;
		this.mTencent=mTencent;
		Object shareBean = parent.getTag();
		
		initData(type,shareBean,cropPath);
		View view =  View.inflate(mContext, R.layout.platform_share_popupwindows_t, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets a tap outside
		// the window dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		int[] location=new int[2];   
		parent.getLocationOnScreen(location);
		// Anchored to the bottom of parent's window at full width, with its height wrapped to the
		// inflated content.
		this.showAtLocation(parent, Gravity.BOTTOM, 0,  0);
        this.update();
        Button bt_share_cancel = (Button) view.findViewById(R.id.share_cancel);
        
        GridView gridview = (GridView)view.findViewById(R.id.gv_platform_item);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));  
        
        DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// Four equal columns, for example a 1080 px wide screen gives 270 px; the adapter reuses
		// this value so each cell is square.
		int columnWidth = (int) (w * (1.0/4.0));
        SharedBoardItemAdapter shareBoardItemAdapter = new SharedBoardItemAdapter(mContext, getShareItems(), columnWidth);  
        gridview.setColumnWidth(columnWidth);
        gridview.setAdapter(shareBoardItemAdapter);
        // The item listener reads the Activity back from this tag, since the anonymous listener
        // field has no other reference to it.
        gridview.setTag(mContext);
        gridview.setOnItemClickListener(shareItemClickListener);
        
        bt_share_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});  
	}
	
	private AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Context mContext = (Context) arg0.getTag();
			// Positions follow the order of getShareItems (0 Weibo, 1 QQ, 2 WeChat, 3 Moments, 4
			// Qzone), so reordering that list requires the same change here.
			switch (position) {
			case 0:
				shareSinaWeibo(mContext);
				break;
			case 1:
				shareQQFriends(mContext);
				break;
			case 2:
				shareWeiXin(mContext);
				break;
			case 3:
				shareWeixinCircle(mContext);
				break;
			case 4:
				shareQzone(mContext);
				break;
			case 5:
				shareTXWeibo(mContext);
				break;
			case 6:
				shareRenRen(mContext);
				break;
			default:
				break;
			}
			if(instance != null) {
			
				// The popup is dismissed after every tap, whichever position was chosen.
				dismiss();
			}
		}
	};

	private String content;
	private String target_url;
	private Bitmap bitmap;
	
	/**
	 * Sends the shared text and link through the Tencent SDK; onComplete and onCancel each show a
	 * short toast, while onError shows nothing.
	 */
	private void shareQQFriends(final Context _context) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("appName", APP_NAME);
		params.putString("imageUrl", APP_LOGO_URL);
		params.putString("title", APP_THEME_TITLE);
		params.putString("summary", content);
		params.putString("imageUrl", SHARE_PIC_URL);
		params.putString("targetUrl", target_url);
		params.putInt("cflag", 1);//分享时自动打开qq空间
		mTencent.shareToQQ((Activity) _context, params, new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				
			}
			@Override
			public void onComplete(Object arg0) {
				MyToast.Show(_context, "分享成功", 1000);
			}
			@Override
			public void onCancel() {
				MyToast.Show(_context, "分享取消", 1000);
			}
		});
	}

	private void shareRenRen(Context mContext) {
		
	}

	private void shareSinaWeibo(final Context _context) {
		// A fresh API object is created and registered on every call.
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(_context, "YOUR_SINA_APP_KEY");
		mWeiboShareAPI.registerApp();
		// When the Weibo app is missing, only a download listener is registered; its cancel
		// callback shows a toast.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(_context, R.string.weibosdk_demo_cancel_download_weibo
                                    , Toast.LENGTH_SHORT).show();
                }
            });
		}
		// Sending happens only when the app reports API support at level 10351 or higher; with
		// support below that level nothing happens and no toast appears, and only a complete lack
		// of support shows the hint.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				//图片
				Bitmap bmp = getImageFromAssetsFile("share/share.png");
				ImageObject imgObj = new ImageObject();
				// bmp is null when the asset cannot be read, and the image object is then left
				// without an image.
				if(bmp!=null)
				imgObj.setImageObject(bmp);
				
				//链接网页
				WebpageObject mediaObject = new WebpageObject();
		        mediaObject.identify = Utility.generateGUID();
		        mediaObject.title = APP_THEME_TITLE;
		        mediaObject.description = content;
		        mediaObject.setThumbImage(bitmap);
		        mediaObject.actionUrl = www_host;
		        mediaObject.defaultText = content;
		        
		        TextObject textObj = new TextObject();
		        textObj.text = content;

		        weiboMessage.textObject = textObj;
		        weiboMessage.imageObject = imgObj;
		        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		        // The current time in milliseconds, as text, serves as the request's transaction
		        // id.
		        request.transaction = String.valueOf(System.currentTimeMillis());
		        request.multiMessage = weiboMessage;
		        mWeiboShareAPI.sendRequest(request);
			} 
		} else {
			Toast.makeText(_context, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWeiXin(Context mContext) {
		 
        // openWXApp is both the launch call and the availability check; a false result shows a
        // toast and sends nothing.
        if (!api.openWXApp()){
        	MyToast.Show(mContext, "若要正常分享请下载微信客户端", 1000);
        }else{
        	try {
        		WXWebpageObject webpage = new WXWebpageObject();
        		webpage.webpageUrl = target_url;
        		WXMediaMessage msg = new WXMediaMessage(webpage);
        		msg.title = APP_THEME_TITLE;
        		msg.description = content;
        		Bitmap bmp = getImageFromAssetsFile("share/share.png");
        		// The asset is reduced to a 150 x 150 thumbnail and the full bitmap is recycled,
        		// since only the thumbnail is attached.
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        		bmp.recycle();//回收位图占用的内存
        		msg.setThumbImage(thumbBmp);
        		SendMessageToWX.Req req = new SendMessageToWX.Req();
        		req.transaction = buildTransaction("webpage");
        		req.message = msg;
        		req.scene = SendMessageToWX.Req.WXSceneSession;
        		api.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void shareWeixinCircle(Context mContext) {
		 if (!api.openWXApp()){
	        	MyToast.Show(mContext, "若要正常分享请下载微信客户端", 1000);
	        }else{
	        		
	        	WXImageObject imgObj = new WXImageObject();//图片
	        	 
	    		WXWebpageObject webpage = new WXWebpageObject();
        		webpage.webpageUrl = target_url;
        		WXMediaMessage msg = new WXMediaMessage(webpage);
        		msg.title = APP_THEME_TITLE;
        		msg.description = content;
        		Bitmap bmp = getImageFromAssetsFile("share/share.png");
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        		bmp.recycle();
        		msg.setThumbImage(thumbBmp);
        		SendMessageToWX.Req req = new SendMessageToWX.Req();
        		req.transaction = buildTransaction("webpage");
        		req.message = msg;
        		// Timeline posts to WeChat Moments, whereas shareWeiXin uses Session for a chat.
        		req.scene = SendMessageToWX.Req.WXSceneTimeline;
        		api.sendReq(req);
        		
	        }
	}
	
	private void shareTXWeibo(Context mContext) {
		
	}
	
	/**
	 * Same Tencent listener behaviour as shareQQFriends, but the picture is passed as a
	 * one-element list of URLs.
	 */
	private void shareQzone(final Context _context) {
		Bundle params = new Bundle();
		ArrayList<String> list = new ArrayList<String>();
		list.add(SHARE_PIC_URL);
		params.putInt("req_type", 1);
		params.putString("appName", APP_NAME);
		params.putString("imageUrl", APP_LOGO_URL);
		params.putString("title", APP_THEME_TITLE);
		params.putString("summary",content);
		params.putString("targetUrl", target_url);
		params.putStringArrayList("imageUrl", list);
		mTencent.shareToQzone((Activity) _context, params, new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}
			@Override
			public void onComplete(Object arg0) {
				MyToast.Show(_context, "分享成功", 1000);
			}
			@Override
			public void onCancel() {
				MyToast.Show(_context, "分享取消", 1000);
			}
		});  
    }
	
    /**
     * Makes a unique-per-millisecond id, for example "webpage" at 1234 ms gives "webpage1234", and
     * a null type gives just "1234".
     */
    private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
    /**
     * 初始化数据
     */
    
    private void initData(String type,Object shareBean,String cropPath) {
    	Map _shareBean = (Map) shareBean;
    	// type must be non-null; a value other than "1" to "4" leaves target_url and bitmap at
    	// null.
    	if(type.equals("1")) {
    		String id = "0";
			// The id falls back to "0"; otherwise the map value, turned into text and passed
			// through getReplaceStr, is appended to the comment URL.
			if(!StringUtils.isEmpty(String.valueOf(_shareBean.get("id")))){
	    		id = StringUtils.getReplaceStr(String.valueOf(_shareBean.get("id")));
			}
    		target_url = TELNENIA_TARGET_URL+id;
    		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	}else if(type.equals("2")) {
    		// Type "2" does not read the map and links to the bare site host.
    		target_url = APP_TELNENIA_TARGET_URL;
			bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
    	}else if(type.equals("3")) {
    		String id = "0";
			if(!StringUtils.isEmpty(String.valueOf(_shareBean.get("wid")))){
	    		id = StringUtils.getReplaceStr(String.valueOf(_shareBean.get("wid")));
			}
    		target_url = WEIPAI_TARGET_URL+id;
			bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
    	}else if(type.equals("4")) {
    		String id = "0";
			if(!StringUtils.isEmpty(String.valueOf(_shareBean.get("qid")))){
	    		id = StringUtils.getReplaceStr(String.valueOf(_shareBean.get("qid")));
			}
    		target_url = QUESTION_TARGET_URL+id;
			bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
    	}
    	
    	
    	// The same text is used whatever the type, and every share method sends it.
    	content = "旅伴示例是一款旅行交友结伴同行的app，更侧重出境自由行，真实的驴友结伴捡人平台！@旅伴示例";
    }
    
	/**
	 * Builds five entries, each holding a drawable resource id under "ItemImage" and a label under
	 * "ItemText".
	 */
	private List<Map<String, Object>> getShareItems() {
		List<Map<String, Object>> lstImageItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("ItemImage",R.drawable.umeng_socialize_sina_on);
		map.put("ItemText", "微博");
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage",R.drawable.umeng_socialize_qq_on);
		map1.put("ItemText", "QQ好友");
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage",R.drawable.umeng_socialize_wechat);
		map2.put("ItemText", "微信");
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage",R.drawable.umeng_socialize_wxcircle);
		map3.put("ItemText", "朋友圈");
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage",R.drawable.umeng_socialize_qzone_on);
		map4.put("ItemText", "QQ空间");

		lstImageItem.add(map);
		lstImageItem.add(map1);
		lstImageItem.add(map2);
		lstImageItem.add(map3);
		lstImageItem.add(map4);
		return lstImageItem;
	}

	class SharedBoardItemAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;
		private int w;

		public SharedBoardItemAdapter(Context context,
				List<Map<String, Object>> data, int w) {
			this.context = context;
			this.data = data;
			this.w = w;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid rather than an exception.
			return data == null ? 0 : data.size();
		}

		@Override
		public Map getItem(int position){
			Map item = null;
			if(data != null)
				item = data.get(position);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches child views only for a new cell; recycled cells reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.platform_share_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rl_shareboard = (RelativeLayout) convertView
						.findViewById(R.id.rl_shareboard);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.umeng_socialize_shareboard_image);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map item = getItem(position);
			if (item != null) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				// Width and height both take the column width, which keeps each cell square.
				param.width = w;
				param.height = w;

				viewHolder.rl_shareboard.setLayoutParams(param);
				viewHolder.name.setText(String.valueOf(item.get("ItemText")));
				// The Integer resource id is turned into text and parsed back to an int before
				// use.
				viewHolder.img.setBackgroundResource(StringUtils.toInt(String.valueOf(item.get("ItemImage"))));
			}
			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout rl_shareboard;
			public ImageView img;
			public TextView name;
		}
	}
	/**
	 * Returns null when the asset cannot be opened or read, after printing the exception.
	 */
	private  Bitmap getImageFromAssetsFile(String fileName) {  
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();  
        try {  
            InputStream is = am.open(fileName);  
            image = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        return image;
    }
}
