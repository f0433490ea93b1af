/*
 * A dialog themed with ImageloadingDialogStyle that sets the dialog_imageloading layout as its
 * content when it is created.
 */
package com.telnenia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telnenia.app.R;

/**
 * 查看大图时显示的加载中对话框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_imageloading);
	}
}
