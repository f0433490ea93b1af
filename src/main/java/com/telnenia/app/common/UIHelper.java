/*
 * Static helpers shared by the screens: colouring part of a text, broadcasting a stop-audio
 * signal, and putting a draft saved in the AppContext properties back into an editor.
 */
package com.telnenia.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.telnenia.app.AppContext;
import com.telnenia.app.utils.StringUtils;

/**
 * 界面帮助类: small UI helpers shared by the screens.
 */
public class UIHelper {

	/** 停止语音播放的广播 */
	public static final String ACTION_STOP_AUDIO_T = "com.telnenia.app.action.STOP_AUDIO_T";

	/**
	 * 把文字 text 中 start 到 end 的一段设成颜色 color（金币数、库存等数字标红）
	 */
	public static SpannableStringBuilder parseColorByText(int color, String text, int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// start and end are character offsets into text and must lie within it;
		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the range from taking the colour.
		style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * 通知其他播放器停止正在播放的语音
	 */
	public static void sendBroadcastAudioT(Context context) {
		context.sendBroadcast(new Intent(ACTION_STOP_AUDIO_T));
	}

	/**
	 * 显示保存的草稿：把 AppContext 属性 tempKey 中暂存的文字放回编辑框，光标移到末尾
	 */
	public static void showTempEditContent(Activity context, EditText editer, String tempKey) {
		String tempContent = ((AppContext) context.getApplication()).getProperty(tempKey);
		// A missing, blank or "null" draft restores nothing, so the editor keeps its current text.
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			editer.setSelection(tempContent.length());
		}
	}
}
