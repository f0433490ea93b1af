package com.telnenia.app.common;

/**
 * 界面帮助类: small UI helpers shared by the screens.
 */
public class UIHelper {
	/**
	 * 把文字 text 中 start 到 end 的一段设成颜色 color（金币数、库存等数字标红）
	 */
	public static android.text.SpannableStringBuilder parseColorByText(int color, String text, int start, int end) {
		android.text.SpannableStringBuilder style = new android.text.SpannableStringBuilder(text);
		style.setSpan(new android.text.style.ForegroundColorSpan(color), start, end,
				android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/** 停止语音播放的广播 (AudioServiceT stops its voice when it receives it) */
	public static final String ACTION_STOP_AUDIO_T = "com.telnenia.app.action.STOP_AUDIO_T";

	/**
	 * 停止正在播放的另一段语音, so two voices never play at once
	 */
	public static void sendBroadcastAudioT(android.content.Context context) {
		context.sendBroadcast(new android.content.Intent(ACTION_STOP_AUDIO_T));
	}

	/**
	 * 显示保存的草稿：把 AppContext 属性 tempKey 中暂存的文字放回编辑框，光标移到末尾
	 */
	public static void showTempEditContent(android.app.Activity context, android.widget.EditText editer, String tempKey) {
		String tempContent = ((com.telnenia.app.AppContext) context.getApplication()).getProperty(tempKey);
		if (!com.telnenia.app.utils.StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			editer.setSelection(tempContent.length());
		}
	}
}
