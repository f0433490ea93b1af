/*
 * Shows a list of posts, each held as a Map, and lets the user play each post's voice clip, open
 * the post, open its author's profile, and, when flag is 1 or 2, delete the row. getView fills
 * recycled rows through a WeiPaiItemView holder and uses the tags on the progress bar and play
 * button to record which list position owns the playback display. A play tap updates the shared
 * fields currWid, currMap, max, progress and the two curr_ views. It then starts, pauses or
 * resumes the bound AudioService. The service reports back through finishHandler, and a 100 ms
 * runnable copies the playback position into the tracked bar. Deletion goes from a confirm dialog
 * to a web request, and the row is removed when a reply arrives.
 */
package com.telnenia.app.activity.weipai.adapter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.OtherActivity;
import com.telnenia.app.activity.weipai.WeiPaiDetailsActivity;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.UIHelper;
import com.telnenia.app.common.URLS;
import com.telnenia.app.tools.L;
import com.telnenia.app.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes" })
public class WeiPaiListviewAdapterT extends BaseAdapter {
    private Context context;// 运行上下文
    private List<Map> data;// 微派信息集合
    private LayoutInflater listContainer; // 视图容器
    private int itemViewResource;// 自定义项视图源
    private List<ProgressBar> progressbar_list = new ArrayList<ProgressBar>();
    private List<ImageView> play_list = new ArrayList<ImageView>();
    private FinalBitmap fb;
    private int flag;// 为1或2时显示删除功能
    private AppContext appContext;
    // Length of the clip now playing, taken from arg2 of the start message (arg1 == 3); getView
    // gives it only to the row whose bar tag equals its position.
    private int max;
    // Last playback position read from audioService by playingRunnable; it is shared with getView
    // so a rebound playing row shows the same progress.
    private int progress;
    // Item map of the last tapped play button; its "is_playing" value is "0" stopped, "1" playing
    // or "2" paused.
    private Map currMap;
    // Replaced on every play tap; playingRunnable reads this field when it runs, so it always
    // reposts itself through the newest handler.
    private Handler handler;
    private Runnable playingRunnable;
	// Bar and button that currently display playback; their tags hold the owning position, or -1
	// once released.
	private ProgressBar curr_ui_play_progress;
	private ImageView curr_play_travel_sound;
	// wid of the item that owns playback; 0 means no item has been tapped yet, so the first tap
	// claims ownership without stopping anything.
	private int currWid = 0;
	private FinalHttp fh = null;
	
	private Intent audioIntent;
    public final String AUDIO_SERVICE_NAME = "com.telnenia.app.common.AudioService";
	// Fills audioService when the bind from the constructor completes and clears it on disconnect;
	// play taps check it for null before using it.
	public ServiceConnection conn = new ServiceConnection() { //定义一个ServiceConnection对象
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			audioService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioService.AudioBinder binder = (AudioService.AudioBinder) service;
			audioService = binder.getService();

		}			
	};
	private AudioService audioService;
	
    /**
     * 实例化Adapter
     *
     * @param context
     * @param data
     * @param resource
     * @param fb
     * @param fh
     * @param flag
     * @param audioIntent
     */
	public WeiPaiListviewAdapterT(Context context, List<Map> data, int resource,
                                  FinalBitmap fb, FinalHttp fh, int flag, Intent audioIntent) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.data = data;
		this.fh = fh;
		this.fb = fb;
		this.flag = flag;
		// The cast requires the application object to be an AppContext; any other application
		// class throws ClassCastException here.
		appContext = (AppContext) context.getApplicationContext();
		this.audioIntent = audioIntent;
		// The service is bound once, through the application context, when the adapter is built.
		// audioService stays null until onServiceConnected runs, and a play tap before then does
		// nothing. Unbinding happens only when the finish handler receives arg1 == 2.
		context.getApplicationContext().bindService(audioIntent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public int getCount() {
		// A null list gives an empty ListView and avoids a NullPointerException in size().
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiPaiItemView cache = null;
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// only for newly inflated rows.
		if (convertView != null) {
			cache = (WeiPaiItemView) convertView.getTag();
		} else {
			convertView = listContainer.inflate(itemViewResource, parent, false);
			cache = new WeiPaiItemView();
			cache.iv_user_head_pic = (ImageView) convertView.findViewById(R.id.iv_user_head_pic);// 用户头像
			cache.ui_user_level = (ImageView) convertView.findViewById(R.id.ui_user_level);// 用户等级     
			cache.ui_wp_show_pic = (ImageView) convertView.findViewById(R.id.ui_wp_show_pic);// 微派展示图片
			cache.ui_nickname = (TextView) convertView.findViewById(R.id.ui_nickname);// 用户昵称
			cache.ui_content = (TextView) convertView.findViewById(R.id.ui_content);// 微派标题
			cache.ui_wp_click = (TextView) convertView.findViewById(R.id.ui_wp_click);// 点击量
			cache.ui_wp_comment = (TextView)convertView.findViewById(R.id.ui_wp_comment);// 微派评论数
			cache.ui_audio_second = (TextView)convertView.findViewById(R.id.ui_audio_second);// 语音秒数
			cache.ui_wp_pics = (TextView) convertView.findViewById(R.id.ui_wp_pics);// 微派图片数量
			cache.ui_gender_age = (RadioButton) convertView.findViewById(R.id.ui_gender_age);//发布者性别和年龄
			cache.ui_play_progress = (ProgressBar) convertView.findViewById(R.id.ui_play_progress);//播放进度条
			cache.ui_play_travel_sound = (ImageView) convertView.findViewById(R.id.ui_play_travel_sound);// 播放旅行内容语音
			cache.del_content = (TextView) convertView.findViewById(R.id.del_content); // 删除
			cache.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del); // 删除布局
			convertView.setTag(cache);
		}
		
		// The nested "user" map supplies avatar, name, birthday, gender and level; an avatar
		// string treated as empty gets the default header image.
		Map user = (Map) data.get(position).get("user");
		String avatar = String.valueOf(user.get("avatar"));
		if(!StringUtils.isEmpty(avatar))fb.display(cache.iv_user_head_pic, avatar);
		else cache.iv_user_head_pic.setImageResource(R.drawable.user_header_default_n);
		String nickname = String.valueOf(user.get("nickname"));
		cache.ui_nickname.setText(nickname);
		
		String birthday = null;
		// With no birthday, a fixed fallback date is parsed, so the age badge still shows a
		// number.
		if(StringUtils.isEmpty(String.valueOf(user.get("birthday")))) birthday = "1996-06-12";
		else birthday = user.get("birthday").toString();
		int age = StringUtils.getAge(StringUtils.toTime(birthday));
		if(!StringUtils.isEmpty(String.valueOf(user.get("gender")))){
			// Only a gender value of "0" after getReplaceStr gets the female background; every
			// other value, and an empty one, gets the male background.
			if(StringUtils.getReplaceStr(String.valueOf(user.get("gender"))).equals("0"))
				cache.ui_gender_age.setBackgroundResource(R.drawable.home_female);
			else
				cache.ui_gender_age.setBackgroundResource(R.drawable.home_male);
		}else{
			cache.ui_gender_age.setBackgroundResource(R.drawable.home_male);
		}
		cache.ui_gender_age.setText("\b\b\b\b"+age);
		
		String level = String.valueOf(user.get("level"));// 用户等级
		if (!StringUtils.isEmpty(level)) {
            level = StringUtils.getReplaceStr(level);
            // A level that does not parse falls back to 0 before getUserLevel maps it to a
            // drawable.
            int i_level = StringUtils.toInt(level, 0);
            cache.ui_user_level.setImageResource(StringUtils.getUserLevel(i_level));
        } else {
            cache.ui_user_level.setImageDrawable(null);
        }

		String content = String.valueOf(data.get(position).get("content"));// 微派标题
		if (!StringUtils.isEmpty(content))
			cache.ui_content.setText(content);
		else
			cache.ui_content.setText("");
		
		String clicks = String.valueOf(data.get(position).get("clicks"));// 点击量
		if (!StringUtils.isEmpty(clicks))
			cache.ui_wp_click.setText("浏览：" + StringUtils.getReplaceStr(clicks));
		else
			cache.ui_wp_click.setText("浏览：" + "0");
		
		String comments = String.valueOf(data.get(position).get("comments"));// 评论数量
		if (!StringUtils.isEmpty(comments))
			cache.ui_wp_comment.setText("评论：" + StringUtils.getReplaceStr(comments));
		else
			cache.ui_wp_comment.setText("评论：0");
		
		 // 播放语音时长
        String audioSecond = String.valueOf(data.get(position).get("audio_second"));
        // The duration label hides both for an empty value and for "0", so a post without a clip
        // shows no seconds.
        if (!StringUtils.isEmpty(audioSecond) && !"0".equals(StringUtils.getReplaceStr(audioSecond))) {
            cache.ui_audio_second.setText(StringUtils.getReplaceStr(audioSecond) + context.getResources().getString(R.string.spec_apos));
            cache.ui_audio_second.setVisibility(View.VISIBLE);
        } else {
            cache.ui_audio_second.setVisibility(View.GONE);
        }
		
		String audioPath = String.valueOf(data.get(position).get("audio"));// 语音录音
		if (!StringUtils.isEmpty(audioPath))
			cache.ui_play_travel_sound.setVisibility(View.VISIBLE);
		else
			cache.ui_play_travel_sound.setVisibility(View.GONE);

		String pics = String.valueOf(data.get(position).get("pics"));
		String[] arrPics = null;// 图片数量
		if (!StringUtils.isEmpty(pics)) {
            // The pictures field is a comma list; "a.jpg,b.jpg,c.jpg" shows "1/3" and loads a.jpg,
            // while "," splits to a zero-length array and falls to "0/0".
            arrPics = pics.split(",");
            if (arrPics != null && arrPics.length >= 1) {
                cache.ui_wp_pics.setText("1/" + arrPics.length);
                fb.display(cache.ui_wp_show_pic, arrPics[0]);
            } else {
                cache.ui_wp_pics.setText("0/0");
                cache.ui_wp_show_pic.setImageResource(R.drawable.user_header_default_n);
            }
        } else {
            cache.ui_wp_pics.setText("0/0");
            cache.ui_wp_show_pic.setImageResource(R.drawable.user_header_default_n);
        }
		
		// The map passed on the tag carries cid, wid and this position to DelCollectlickListener;
		// both flag values attach the same listener, and the flag is checked again when the dialog
		// and request are built.
		if (this.flag == 1 || this.flag == 2) {// 显示删除功能
			Map paramMap = new HashMap();
			paramMap.put("cid", data.get(position).get("cid"));
			paramMap.put("wid", data.get(position).get("wid"));
			paramMap.put("currentp", position);
			cache.ll_del.setVisibility(View.VISIBLE); 
			cache.del_content.setTag(paramMap);
			if (this.flag == 1) {
				cache.del_content.setOnClickListener(new DelCollectlickListener());
			} else if (this.flag == 2) {
				cache.del_content.setOnClickListener(new DelCollectlickListener());
			}
		}
		
		int current = position;
		// The playing item's bar and button follow the item: a row bound to another item gives them
		// up (tags -1), and the next row bound to the playing item takes them over.
		int rowWid = StringUtils.toInt(StringUtils.getReplaceStr(String.valueOf(data.get(current).get("wid"))));
		// Example: the row that showed wid 7 playing is recycled for wid 9, so its bar and button
		// get tag -1 and stop showing progress.
		if (cache.ui_play_progress == curr_ui_play_progress && rowWid != currWid) {
			curr_ui_play_progress.setTag(Integer.valueOf(-1));
			curr_play_travel_sound.setTag(Integer.valueOf(-1));
		} else if (curr_ui_play_progress != null && rowWid == currWid && !"0".equals(String.valueOf(currMap.get("is_playing")))
				&& ((Integer) curr_ui_play_progress.getTag()).intValue() == -1) {
			curr_ui_play_progress = cache.ui_play_progress;
			curr_play_travel_sound = cache.ui_play_travel_sound;
			curr_ui_play_progress.setTag(Integer.valueOf(current));
			curr_play_travel_sound.setTag(Integer.valueOf(current));
		}
		// Tags stay null until a play tap or the block above sets them; once set, only the row
		// whose tag equals its position shows max and progress, and others are zeroed.
		if (cache.ui_play_progress.getTag() != null) {
			if (((Integer) cache.ui_play_progress.getTag()).intValue() == current) {
				cache.ui_play_progress.setMax(max);
				cache.ui_play_progress.setProgress(progress);
			} else {
				cache.ui_play_progress.setMax(0);
				cache.ui_play_progress.setProgress(0);
			}
		}
		
		if (cache.ui_play_travel_sound.getTag() != null) {
			int currTag = ((Integer) cache.ui_play_travel_sound.getTag()).intValue();
			L.e("V_V", "currTag : " + currTag + ", current : " + current);
			// The pause icon marks the owning row, and every other tagged row shows play, so a
			// recycled row does not keep another item's icon.
			if (currTag == current) {
				cache.ui_play_travel_sound.setImageResource(R.drawable.btn_voice_pause);
			} else {
				cache.ui_play_travel_sound.setImageResource(R.drawable.btn_voice_play);
			}
		}
		
		// Listeners are re-created on each bind because a recycled row must act on its new
		// position and not the one it was first built for.
		cache.ui_nickname.setOnClickListener(new ListviewItemClick(current));
		cache.iv_user_head_pic.setOnClickListener(new ListviewItemClick(current));
		cache.ui_content.setOnClickListener(this.showWeiPaiDetails(current));
		cache.ui_wp_show_pic.setOnClickListener(this.showWeiPaiDetails(current));
		cache.ui_play_travel_sound.setOnClickListener(this.playOnClickListener(current, cache.ui_play_travel_sound, cache.ui_play_progress));
		return convertView;
	}
	
	/**
	 * 播放语音旅行
	 */
	private View.OnClickListener playOnClickListener(final int currP, final ImageView play_sound, final ProgressBar play_progress) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before onServiceConnected, or after onServiceDisconnected, are ignored with
				// no message.
				if (audioService == null) return;// 服务未连接
				currMap = data.get(currP);
				
				// The handler updates the tracked bar on the main thread from the shared progress
				// field; it does not read the message contents.
				handler = new Handler() {
					@Override
		            public void handleMessage(Message msg) {
						curr_ui_play_progress.setProgress(progress);
					}
				};
				
				// The runnable polls the service every 100 ms and keeps reposting until
				// removeCallbacks runs in finishHandler or when another item is chosen.
				playingRunnable = new Runnable() {
					@Override
					public void run() {
						progress = audioService.getCurrentDuration(); //更新进度条
						handler.sendEmptyMessage(1);
						handler.postDelayed(playingRunnable, 100);// 每100ms执行一次
					}
				};
				
				
				// Passed to the service through setFinishHandler; arg1 1 means playback ended, 2
				// resets state and unbinds the service, 3 means playback started with the length
				// in arg2.
				final Handler finishHandler = new Handler() {
					@Override
		            public void handleMessage(Message msg) {
						// After the clip ends, the item goes back to "0", both tracked views are
						// released with tag -1 and the play icon returns, so the next tap starts
						// the clip again.
						if(msg.arg1==1){// 播放完毕
							handler.removeCallbacks(playingRunnable);
							currMap.put("is_playing", "0");
							max = 0;
							progress = 0;
							curr_ui_play_progress.setTag(Integer.valueOf(-1));
							
							curr_ui_play_progress.setMax(max);
							curr_ui_play_progress.setProgress(progress);
							
							curr_play_travel_sound.setTag(Integer.valueOf(-1));
							curr_play_travel_sound.setImageResource(R.drawable.btn_voice_play);
						}else if(msg.arg1==2){// 重置播放状态并解绑服务
							currMap.put("is_playing", "0");
							max = 0;
							progress = 0;
							curr_ui_play_progress.setMax(max);
							curr_ui_play_progress.setProgress(progress);
							
							curr_ui_play_progress.setTag(Integer.valueOf(-1));
							curr_play_travel_sound.setTag(Integer.valueOf(-1));
							curr_play_travel_sound.setImageResource(R.drawable.btn_voice_play);
							// Any exception from unbindService, such as one for a connection that
							// is no longer bound, is swallowed so the reset below still stops the
							// polling.
							try {
								context.getApplicationContext().unbindService(conn);
							} catch (Exception e) {
								
							}
							
							handler.removeCallbacks(playingRunnable);
						}else if(msg.arg1==3){// 开始播放
							// The bar's maximum is set before polling starts, so progress values
							// from getCurrentDuration are drawn against the clip's length.
							max = msg.arg2;
							curr_ui_play_progress.setMax(max);//设置最大进度
							curr_play_travel_sound.setImageResource(R.drawable.btn_voice_pause);
							handler.post(playingRunnable);
						    
                        }
					}
				};
				
				UIHelper.sendBroadcastAudioT(context);
				// Without a network nothing changes except the toast, even for a clip already in
				// the local cache.
				if (!appContext.isNetworkConnected()) {
					MyToast.Show(context, context.getString(R.string.conntect_state_prompt_network_unavailable));
				} else {
                    int wid = StringUtils.toInt(StringUtils.getReplaceStr(String.valueOf(currMap.get("wid"))));
                    // On the first tap, or a repeat tap on the owning item, this row's views take
                    // ownership and get this position as their tag.
                    if(currWid == 0 || currWid == wid){
						currWid = wid;
						curr_ui_play_progress = play_progress;
						curr_play_travel_sound = play_sound;
						curr_ui_play_progress.setTag(Integer.valueOf(currP));
						
						curr_play_travel_sound.setTag(Integer.valueOf(currP));
					}
					// Example: wid 7 is playing and wid 9 is tapped; polling stops, the service
					// stops, wid 7's views are zeroed and tagged -1, then wid 9's views become the
					// tracked ones.
					if (currWid != wid) {
						// currMap already points at the tapped item, so this sets that item to "0"
						// and the state check below starts it from the beginning.
						currMap.put("is_playing", "0");
						if (handler != null) {
							handler.removeCallbacks(playingRunnable);
						}
						if(audioService != null){
							audioService.stop();
						}
						if (curr_ui_play_progress != null) {
							curr_ui_play_progress.setTag(Integer.valueOf(-1));// 标识播放的位置
							
							curr_ui_play_progress.setMax(0);
							curr_ui_play_progress.setProgress(0);
						}
						if (curr_play_travel_sound != null) {
							curr_play_travel_sound.setTag(Integer.valueOf(-1));// 标识播放的位置
							curr_play_travel_sound.setImageResource(R.drawable.btn_voice_play);
						}

						currWid = wid;
						curr_ui_play_progress = play_progress;
						curr_play_travel_sound = play_sound;
						curr_ui_play_progress.setTag(Integer.valueOf(currP));
						curr_play_travel_sound.setTag(Integer.valueOf(currP));
					}
					String is_playing = String.valueOf(currMap.get("is_playing"));
					// 0-停止；1-正在播放；2-暂停
					if(StringUtils.isEmpty(is_playing))is_playing = "0";
					// The state becomes "1" before any download finishes, so a second tap during
					// the download takes the pause branch.
					if ("0".equals(is_playing)) {
						currMap.put("is_playing", "1");
						// 播放
						String audioPath = String.valueOf(currMap.get("audio"));
						
						if (!StringUtils.isEmpty(audioPath)) {
							// The cache name is the text after the last slash; ".../voice/abc.amr"
							// is stored as WEIPAI_DIR + "abc.amr" and reused on later taps.
							String filename = audioPath.substring(audioPath.lastIndexOf("/") + 1, audioPath.length());
							final String target = FileUtils.WEIPAI_DIR + filename;
							final File file = new File(target);
							if (!file.exists()) { // 如果文件没下载则下载
								// The clip is downloaded only when no file with that name exists;
								// the service is started with its path once the download succeeds.
								fh.download(audioPath, target, new AjaxCallBack<File>() {
					                @Override
					                public void onLoading(long count, long current) {
					                }

					                @Override
					                public void onSuccess(File t) {
					                	audioIntent.putExtra("path", target);
			                        	context.startService(audioIntent);
			                        	// The finish handler is handed over after startService so
			                        	// the service's start, end and reset messages reach this
			                        	// tap's handler.
			                        	audioService.setFinishHandler(finishHandler);
			                        	curr_play_travel_sound.setImageResource(R.drawable.btn_voice_pause);
					                }
					            });
							}else{
								audioIntent.putExtra("path", target);
	                        	context.startService(audioIntent);
	                        	audioService.setFinishHandler(finishHandler);
	                        	curr_play_travel_sound.setImageResource(R.drawable.btn_voice_pause);
							}
						}
                        // Rebinding all rows applies the new tags, so the playing row shows the
                        // pause icon and other rows show play.
                        notifyDataSetChanged();
					}else if("1".equals(is_playing)){
						// 暂停
						curr_play_travel_sound.setImageResource(R.drawable.btn_voice_play);
						// Pause and resume only switch the icon, call the service and flip the
						// state between "1" and "2"; the tracked views and polling are unchanged.
						audioService.pauseAudio();// 暂停
						currMap.put("is_playing", "2");
					}else if("2".equals(is_playing)){
						curr_play_travel_sound.setImageResource(R.drawable.btn_voice_pause);
						audioService.playAudio();// 开始播放
						currMap.put("is_playing", "1");
					}
				}
			}
		};
	}
	
	
	// The whole item map goes to the details screen as a Serializable extra, so the Map
	// implementation in data must be Serializable or the cast throws.
	private View.OnClickListener showWeiPaiDetails(final int p) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map map = data.get(p);
				Intent intent = new Intent(v.getContext(), WeiPaiDetailsActivity.class);
				intent.putExtra("weipai", (Serializable) map);
				v.getContext().startActivity(intent);
			}
		};
	}

	/**
	 * 微派Item类
	 */
	private class WeiPaiItemView {// 自定义控件集合
		private ImageView iv_user_head_pic;
		private ImageView ui_user_level;
		private ImageView ui_wp_show_pic;
		private TextView ui_nickname;// 用户昵称
		private TextView ui_content;// 内容
		private TextView ui_wp_click;// 点击量
		private TextView ui_wp_comment;// 评论量
		private TextView ui_wp_pics;// 图片数量
		private TextView ui_audio_second;// 语音时长
		private RadioButton ui_gender_age;// 性别年龄
		private ProgressBar ui_play_progress;// 播放进度条
		private ImageView ui_play_travel_sound;// 播放
		
		private LinearLayout ll_del;
		private TextView del_content;
        
	}
	
	// A null user map gives an empty uid; otherwise user must contain "uid", or toString() on the
	// missing value throws.
	private void redirectToOtherUserInfo(View v, Map map) {
        Map user = (Map) map.get("user");
        String uid = null;
        if (StringUtils.isNull(user))
            uid = "";
        else
            uid = user.get("uid").toString();
        Intent intent = new Intent(this.context, OtherActivity.class);
        intent.putExtra("uid", StringUtils.getReplaceStr(uid));
        v.getContext().startActivity(intent);
    }
	
	// Holds the position captured at bind time; only the avatar and nickname ids open the profile,
	// and any other view id does nothing.
	class ListviewItemClick implements View.OnClickListener {
        private int currP;

        public ListviewItemClick(int currP) {
            this.currP = currP;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Map currMap = (Map) getItem(currP);
            switch (id) {
                case R.id.iv_user_head_pic:
                case R.id.ui_nickname:
                    redirectToOtherUserInfo(v, currMap);
                    break;
                default:
                    break;
            }
        }
    }
	
	
	/**
	 * 删除微派数据
	 */
	public class DelCollectlickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Guests are sent to the login screen instead of seeing the confirm dialog.
			if (!appContext.isLogin()) {
				context.startActivity(new Intent(context, LoginActivity.class));
			} else {
				Map collMap = (Map) v.getTag();
				String cid = StringUtils.getReplaceStr(String.valueOf(collMap.get("cid")));
				String wid = StringUtils.getReplaceStr(String.valueOf(collMap.get("wid")));
				// currentp is the list position saved in getView; the dialog passes it on so the
				// reply handler removes that same index.
				int currentp = Integer.parseInt(collMap.get("currentp").toString());
				
				String message = "确定要删除该条微拍收藏吗?";
				// The wording refers to a collection entry unless flag is 1 (my own posts).
				if(flag == 1) message = "确定要删除该条微拍吗?";
				new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton("确定", new DelCollectlickListener2(cid, wid, currentp))
                        .setNegativeButton("取消", null).show();
			}
		}
	}
	
	public class DelCollectlickListener2 implements DialogInterface.OnClickListener {
		public String cid;
		public String wid;
		public int currentp;

		public DelCollectlickListener2(String cid, String wid, int currentp) {
			this.cid = cid;
			this.wid = wid;
			this.currentp = currentp;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// A null reply counts as failure and leaves the list unchanged; any non-null reply
			// removes the row at currentp and refreshes the list.
			com.telnenia.app.asynctask.Callback<JSONObject> callback = new com.telnenia.app.asynctask.Callback<JSONObject>() {

                @Override
                public void onCallback(JSONObject object) {
                    if (object == null) {
                        MyToast.Show(context, "删除失败", 1000);
                    } else {
                        if(flag == 1){
                        	try {
    							// Only flag 1 shows the server's "msg" text; a missing key is
    							// ignored and the row is still removed.
    							MyToast.Show(context, object.getString("msg"), 1000);
    						} catch (JSONException e) {
    						}
                        }
                        data.remove(currentp);
                        notifyDataSetChanged();
                    }
                }
            };
            // The request sends cid, wid, the logged-in uid and the type "weipai" to both
            // endpoints.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cid", cid);
            params.put("wid", wid);
            params.put("uid", appContext.getLoginUid());
            params.put("ridtype", "weipai");
            String url = URLS.COLLECT_DEL_URL;
            // flag 1 calls the post delete address; any other flag calls the collection delete
            // address.
            if(flag == 1){
            	url = URLS.DELETE_WEIPAI_URL;
            }
            appContext.postWebService(context, callback, null, url, params);
		}
	}
}
