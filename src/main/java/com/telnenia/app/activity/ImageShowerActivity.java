/*
 * Shows one image full screen from the URL in the avatar_large extra, and closes on any touch.
 * FinalBitmap loads the image and falls back to the default avatar if loading fails. A loading
 * dialog is shown meanwhile and removed by a timer.
 */
package com.telnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telnenia.app.R;
import com.telnenia.app.dialog.ImageLoadingDialog;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

//点击放大图片，点击屏幕关闭
public class ImageShowerActivity  extends BaseActivity{
	
	@ViewInject(id = R.id.iv_big_show_avatar)
	private ImageView ivShowBigAvatar;
	private FinalBitmap fb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshower);
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.user_header_default_n);
		Intent intent = getIntent();
        String avatar_path = intent.getStringExtra("avatar_large");
        fb.display(ivShowBigAvatar,avatar_path);
        // The dialog ignores outside touches, so the page cannot be closed by a tap while it
        // shows.
        final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        Handler dialogHandler = new Handler();
        // The dialog is dismissed after 2000 ms whether or not the image has finished loading.
        dialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	dialog.dismiss();
            }
        }, 2000);
        
	}
	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first touch-down, closes the page.
        finish();
        return true;
    }
}
