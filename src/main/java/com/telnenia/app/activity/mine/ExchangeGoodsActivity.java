/*
 * Shows one prize item passed in through the intent and submits an exchange order for it. onCreate
 * reads the item map and derives the item id and type. Then initView, showGoods and showOrderInfo
 * fill the screen in that order, because the type read earlier decides which fields are prefilled
 * and shown. Pressing confirm runs exchangeGoods, which checks the inputs the type requires and
 * stores shipping details in shared preferences for the next visit. It then posts the order and,
 * on success, opens the order list and closes this screen.
 */
package com.telnenia.app.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.UIHelper;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.tools.KeyBoardUtils;
import com.telnenia.app.tools.SPUtils;
import com.telnenia.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即兑换页面
 *
 */
public class ExchangeGoodsActivity extends BaseActivity implements  View.OnClickListener {

	private Context mContext;
	private AppContext appContext; 
	private FinalBitmap fb;
	/**
	 * Stays 0 when the activity starts without extras; otherwise it is parsed from the item map
	 * with -1 passed as the fallback.
	 */
	private int gid = 0 ;
	/**
	 * Stays -1 until a type is read. With -1 the shipping rows keep their layout visibility and no
	 * input is checked before submitting.
	 */
	private int goodsType = -1;			//商品类型：1=需填写收货信息; 0=需填写备注;
	/**
	 * Holds item fields under the keys read in showGoods. It is null when no extras arrive, and
	 * showGoods then leaves the views empty.
	 */
	private Map goods;
	
	private ImageView ui_goods_pic;
	private TextView ui_goods_title; 
	private TextView ui_gold; 
	private TextView ui_inventory; 
	private EditText ui_username; 
	private EditText ui_user_phone; 
	private EditText ui_user_address; 
	private EditText ui_remark; 
	private Button ui_confirm;
	
	private RelativeLayout ui_user;
	private RelativeLayout ui_phone;
	private RelativeLayout ui_address;
	
	/**
	 * Shared-preference keys: exchangeGoods saves the last shipping details under them, and
	 * initView reads them back for type 1 items.
	 */
	private final String USER_NAME_KEY 		= "username";		//保存用户名键
	private final String USER_PHONE_KEY 	= "userphone";		//保存用户电话键
	private final String USER_ADDRESS_KEY 	= "useraddress";	//保存用户地址键
	
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_goods);
		mContext = this;
		appContext = (AppContext)getApplication();
		
		if (fb == null) {
			fb = FinalBitmap.create(this);
			fb.configLoadingImage(R.drawable.user_header_default_n);
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			goods = (Map)bundle.getSerializable("goods");
			
			// Ids and types arrive as values cleaned by getReplaceStr before parsing; an empty
			// value keeps the field's default.
			String gidStr = StringUtils.valueOf(goods.get("gid"));
			if(!StringUtils.isEmpty(gidStr)) {
				gid = StringUtils.toInt(StringUtils.getReplaceStr(gidStr), -1);
			}
			
			String type = StringUtils.valueOf(goods.get("type"));
			if (!StringUtils.isEmpty(type)) {
				goodsType = StringUtils.toInt(StringUtils.getReplaceStr(type), -1);
			}
		}
		
		// Order matters: initView binds the views that showGoods and showOrderInfo write to, and
		// goodsType must already be set for its prefill check.
		initView();
		showGoods();
		showOrderInfo();
	}

	// 初始化界面
	private void initView() {
		txtHeadTitle.setText("立即兑奖");
		
		ui_goods_pic = (ImageView)findViewById(R.id.ui_goods_pic);
		ui_goods_title = (TextView)findViewById(R.id.ui_goods_title);
		ui_gold = (TextView)findViewById(R.id.ui_gold);
		ui_inventory = (TextView)findViewById(R.id.ui_inventory);
		ui_username = (EditText)findViewById(R.id.ui_username);
		ui_user_phone = (EditText)findViewById(R.id.ui_user_phone);
		ui_user_address = (EditText)findViewById(R.id.ui_user_address);
		ui_remark = (EditText)findViewById(R.id.ui_remark);
		ui_confirm = (Button)findViewById(R.id.ui_confirm);
		
		ui_user = (RelativeLayout)findViewById(R.id.ui_user);
		ui_phone = (RelativeLayout)findViewById(R.id.ui_phone);
		ui_address = (RelativeLayout)findViewById(R.id.ui_address);
		
		ui_confirm.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		/*---获取sp中的用户名，电话号码和地址---*/
		if (goodsType == 1) {
			String userName = StringUtils.valueOf(SPUtils.get(mContext, USER_NAME_KEY, ""));
			String userPhone = StringUtils.valueOf(SPUtils.get(mContext, USER_PHONE_KEY, ""));
			String userAddress = StringUtils.valueOf(SPUtils.get(mContext, USER_ADDRESS_KEY, ""));
			
			if(!StringUtils.isEmpty(userName))
				ui_username.setText(userName);
			
			if (!StringUtils.isEmpty(userPhone))
				ui_user_phone.setText(userPhone);
			
			if (!StringUtils.isEmpty(userAddress))
				ui_user_address.setText(userAddress);
		}
	}
	
	// 加载商品信息
	private void showGoods() {
		if (goods != null) {
			// 图片
			String goods_img = StringUtils.valueOf(goods.get("goods_img"));
			if (!StringUtils.isEmpty(goods_img)) {
				// A trailing comma is dropped before the suffix is added; for example, "a.jpg,"
				// becomes "a.jpg" and then gets GOODS_PIC_SUFFIX appended.
				if (goods_img.endsWith(",")) {
					goods_img = goods_img.substring(0, goods_img.length()-1);
				}
				
				fb.display(ui_goods_pic, goods_img + StringUtils.GOODS_PIC_SUFFIX);
			}
			
			// 名称
			String goods_name = StringUtils.valueOf(goods.get("goods_name"));
			ui_goods_title.setText(goods_name);
			
			// 所需金币
			String gold = StringUtils.valueOf(goods.get("gold"));
			if(!StringUtils.isEmpty(gold)) {
				StringBuffer goldStr = new StringBuffer();
				goldStr.append("所需金币：" + StringUtils.getReplaceStr(gold));
				// Only the value after the label is colored: the label "所需金币：" is 5 characters
				// long, so for gold "200" the red span runs from 5 to 8.
				SpannableStringBuilder builder = UIHelper.parseColorByText(this.getResources().getColor(R.color.red), 
						goldStr.toString(), "所需金币：".length(), goldStr.length());
				ui_gold.setText(builder);
			}
			
			// 剩余库存
			String goods_number = StringUtils.valueOf(goods.get("goods_number"));
			// Uses the same label-then-red-number layout as the price; an empty stock value leaves
			// the view unchanged.
			if(!StringUtils.isEmpty(goods_number)) {
				StringBuffer numberStr = new StringBuffer();
				numberStr.append("剩余库存：" + StringUtils.getReplaceStr(goods_number));
				SpannableStringBuilder builder = UIHelper.parseColorByText(this.getResources().getColor(R.color.red), 
						numberStr.toString(), "剩余库存：".length(), numberStr.length());
				ui_inventory.setText(builder);
			}
		}
	}
	
	// 处理操作显示
	private void showOrderInfo() {
		isShowOrderInfo(goodsType);
	}

	// 是否显示用户信息
	private void isShowOrderInfo(int tag) {
		// Only types 0 and 1 change visibility; any other value, including the -1 default, leaves
		// the three rows as the layout declares them.
		switch (tag) {
		case 0:	// 不要用户信息
			ui_user.setVisibility(View.GONE);
			ui_phone.setVisibility(View.GONE);
			ui_address.setVisibility(View.GONE);
			break;
		case 1:	// 用户信息
			ui_user.setVisibility(View.VISIBLE);
			ui_phone.setVisibility(View.VISIBLE);
			ui_address.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ui_confirm: // 提交订单
			// 兑换商品
			exchangeGoods();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 兑换商品
	private void exchangeGoods() {
		KeyBoardUtils.closeKeybord(ui_remark, mContext);
		// Disabled at once so a second tap cannot send a duplicate order; every early return below
		// and the callback turn it back on.
		ui_confirm.setEnabled(false);
		
		String userName = ui_username.getText().toString();
		String userPhone = ui_user_phone.getText().toString();
		String userAddress = ui_user_address.getText().toString();
		String remark = ui_remark.getText().toString();
		
		// Each field is saved as soon as it passes its check, so a valid name is kept even when
		// the phone check then fails.
		if (goodsType == 1){ // 需要收货信息
			if (StringUtils.isEmpty(userName)) {
				MyToast.Show(mContext, "请填写收货人姓名", 1000);
				ui_confirm.setEnabled(true);
				return;
			}else {
				SPUtils.put(mContext, USER_NAME_KEY, userName);
			}
			
			if (StringUtils.isEmpty(userPhone)) {
				MyToast.Show(mContext, "请填写收货人手机号码", 1000);
				ui_confirm.setEnabled(true);
				return;
			}else {
				SPUtils.put(mContext, USER_PHONE_KEY, userPhone);
			}
			
			if (StringUtils.isEmpty(userAddress)) {
				MyToast.Show(mContext, "请填写收货人地址", 1000);
				ui_confirm.setEnabled(true);
				return;
			}else {
				SPUtils.put(mContext, USER_ADDRESS_KEY, userAddress);
			}
		} else if (goodsType == 0){ // 需要备注
			if (StringUtils.isEmpty(remark)) {
				MyToast.Show(mContext, "请填写备注信息", 1000);
				ui_confirm.setEnabled(true);
				return;
			}
		}
		
		// 加载对话框
		final Dialog dialog = LoadDialog.createLoadingDialog(mContext, "提交中");

		Callback<JSONObject> callback = new Callback<JSONObject>() {
			public void onCallback(JSONObject result) {
				// 关闭等待对话框
				dialog.dismiss();
				
				ui_confirm.setEnabled(true);
				// A null result is treated as a failed request.
				if (result == null) {
					MyToast.Show(mContext, "提交失败", 1000);
				} else {
					String code = "";
					String msg = "";
					// Both values are read in one try block. If code is missing, msg is not read
					// either, and the else branch shows msg while it is still empty.
					try {
						code = result.getString("code");
						msg = result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("SUCCESS".equals(code)) {
						MyToast.Show(mContext, "提交成功", 1000);
						
						// 跳到订单页面
						startActivity(new Intent(mContext, OrderActivity.class));
						// Finishing removes this form from the back stack, so going back from the
						// order list does not return to a submitted form.
						finish();
					} else
					{
						MyToast.Show(mContext, msg, 1000);
					}
				}
			}
		};

		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getLoginUid());
		params.put("gid", gid);				// 商品ID
		params.put("name", userName);		// 用户名
		params.put("phone", userPhone);
		params.put("address", userAddress);
		params.put("remark", remark);

		appContext.postWebService(mContext, callback, dialog, URLS.PRIZE_GOODS_URL, params);
	}

	/**
	 * Nothing is released here beyond what the base class does.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
