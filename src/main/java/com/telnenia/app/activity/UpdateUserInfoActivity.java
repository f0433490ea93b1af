/*
 * Lets the user edit one profile field, chosen by the integer "ui" extra (1000 nickname through
 * 1008 QQ), starting from its current value in the "content" extra. onCreate picks that field's
 * layout, fills it from content and wires the click handlers. Taps on choice rows only move a
 * check-mark drawable and record the pick in marriageIndex, work or birthday. Pressing save runs
 * saveUpdateInfo, which calls the field's update method; most of these send through
 * AppContext.updateUserinfo only when the value differs from content, and each returns a string
 * handed back as the "result" extra with ui as the result code.
 */
package com.telnenia.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.date.JudgeDate;
import com.telnenia.app.widget.date.ScreenInfo;
import com.telnenia.app.widget.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 * 
 */
@SuppressLint("NewApi") public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {
	// 头部信息
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;// 标题
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;// 取消,返回上一页
	@ViewInject(id = R.id.ui_handle)
	private TextView ui_handle;// 保存

	/**
	 * The activity itself, passed to MyToast and to updateUserinfo.
	 */
	private Context context;
	private AppContext appContext;
	/**
	 * Value the field had when the screen opened; every update method compares against it to
	 * decide whether to send a request.
	 */
	private String content;// 当前用户值信息
	/**
	 * Field code that drives the layout choice in onCreate and the update method in
	 * saveUpdateInfo, and is used as the result code.
	 */
	private int ui;

	// 修改昵称 1000
	@ViewInject(id = R.id.ui_nickname)
	private EditText ui_nickname;// 昵称
	// 修改性别 1001
	@ViewInject(id = R.id.ui_man)
	private RadioButton ui_man;
	@ViewInject(id = R.id.ui_female)
	private RadioButton ui_female;
	// 修改生日 1002
	@ViewInject(id = R.id.ui_u_age)
	private LinearLayout ui_u_age;
	@ViewInject(id = R.id.ui_u_age_text)
	private Button ui_u_age_text;
	@ViewInject(id = R.id.ui_age)
	private Button ui_age;
	@ViewInject(id = R.id.ui_u_constellation)
	private LinearLayout ui_u_constellation;
	@ViewInject(id = R.id.ui_constellation)
	private Button ui_constellation;
	@ViewInject(id = R.id.ui_constellation_text)
	private Button ui_constellation_text;
	// 修改个性签名 1003
	@ViewInject(id = R.id.ui_signature)
	private TextView ui_signature;
	// 修改婚恋状态（婚姻状况） 1004
	@ViewInject(id = R.id.ui_marriage_states)
	private RadioGroup ui_marriage_states;
	@ViewInject(id = R.id.ui_unmarried)
	private RadioButton ui_unmarried;// 未婚
	@ViewInject(id = R.id.ui_married)
	private RadioButton ui_married;// 已婚
	@ViewInject(id = R.id.ui_marriage_divorcee)
	private RadioButton ui_marriage_divorcee;// 离异
	@ViewInject(id = R.id.ui_marriage_loving)
	private RadioButton ui_marriage_loving;// 热恋
	@ViewInject(id = R.id.ui_secret)
	private RadioButton ui_secret;// 保密
	// 修改职业 1005
	@ViewInject(id = R.id.ui_jobs)
	private RadioGroup ui_jobs;
	@ViewInject(id = R.id.ui_job_student)
	private RadioButton ui_job_student;//学生
	@ViewInject(id = R.id.ui_job_government)
	private RadioButton ui_job_government;//政府部门
	@ViewInject(id = R.id.ui_job_collar)
	private RadioButton ui_job_collar;//白领
	@ViewInject(id = R.id.ui_job_fashion)
	private RadioButton ui_job_fashion;// 时尚
	@ViewInject(id = R.id.ui_job_media)
	private RadioButton ui_job_media;//传媒，
	@ViewInject(id = R.id.ui_job_financeinsurance)
	private RadioButton ui_job_financeinsurance;//金融保险,
	@ViewInject(id = R.id.ui_job_medical)
	private RadioButton ui_job_medical;//医疗,
	@ViewInject(id = R.id.ui_job_net)
	private RadioButton ui_job_net;//网络，
	@ViewInject(id = R.id.ui_job_free)
	private RadioButton ui_job_free;//自由职业，
	@ViewInject(id = R.id.ui_job_pinkcollar)
	private RadioButton ui_job_pinkcollar;//粉领
	@ViewInject(id = R.id.ui_job_other)
	private RadioButton ui_job_other;//其他
	// 修改相关 1006 1007 1008
	@ViewInject(id = R.id.ui_mine_social_no)
	private EditText uiMineSocialNo;

	/**
	 * Child position inside ui_marriage_states, not a view id; seeded from content in onCreate and
	 * changed by chageMarriageState.
	 */
	private int marriageIndex;
	/**
	 * Label text of the last tapped job button; stays null until a job is tapped, in which case
	 * updateWork returns "".
	 */
	private String work;

	/**
	 * The selection is shown by placing this drawable at the right end of a row, not by the radio
	 * state alone.
	 */
	private Drawable selectTrueDrawable;
	/**
	 * Recreated on each selectBirthday call so the dialog's OK button reads the picker that is
	 * currently shown.
	 */
	private WheelMain wheelMain;
	/**
	 * Both content and the picker output go through this pattern, which is why substring(5) later
	 * yields month and day.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set only by the birthday dialog's OK button; while null, updateBirthday returns content
	 * without sending.
	 */
	private String birthday;// 保存后传递给上个页面

	// 昵称不能包含的字词
	private static String[] NICKNAME_FILTER_CHARCTERS = { "捡人", "客服", "管理",
			"官方", "system", "manager", "admin" };

	/**
	 * Each case inflates only its own field's layout and touches only the views in it; after the
	 * switch the save and back controls are wired the same way for every case.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appContext = (AppContext) getApplication();
		selectTrueDrawable = getResources().getDrawable(
				R.drawable.icon_select_true);// 选中图片

		content = getIntent().getStringExtra("content");
		// Defaults to 0, which matches no case, so no field layout is chosen.
		ui = getIntent().getIntExtra("ui",0);
		switch (ui) {
		case 1000:// 昵称
			setContentView(R.layout.activity_update_mine_nickname);
			txtHeadTitle.setText("修改昵称");
			ui_nickname.setText(content);
			// Puts the cursor after the existing nickname text.
			ui_nickname.setSelection(content.length());// 光标移动到文本的最后
			break;
		case 1001:// 性别
			setContentView(R.layout.activity_update_mine_gender);
			txtHeadTitle.setText("修改性别");
			// "1" means male and "0" female; any other value leaves both options unchecked and
			// unmarked.
			if (content.equals("1")) {
				//当前 男性
				ui_man.setChecked(true);
				ui_man.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
						null, selectTrueDrawable, null);
			} else if (content.equals("0")) {
				//当前 女性
				ui_female.setChecked(true);
				ui_female.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null, null, selectTrueDrawable, null);
			}
			ui_man.setOnClickListener(this);
			ui_female.setOnClickListener(this);
			break;
		case 1002:// 生日（年龄&星座）
			setContentView(R.layout.activity_update_mine_birthday);
			txtHeadTitle.setText("修改生日");
			try {
				// Content is read as yyyy-MM-dd; for "1990-05-20" the substring from index 5 is
				// "05-20", which goes to isConstellation. The outer catch swallows any failure,
				// such as content shorter than five characters, leaving the buttons' layout text.
				if(!StringUtils.isEmpty(content)){
					String date = content.substring(5, content.length());
					String constellation = StringUtils.isConstellation(date);// 星座
					// Shown as the age when content does not parse as a date.
					int age = 18;
					try {
						age = StringUtils.getAge(dateFormat.parse(content));
					} catch (ParseException e) {
						e.printStackTrace();
					}// 年龄
					ui_age.setText(age+"");
					ui_constellation.setText(constellation);
					
				}}catch(Exception e) {
				}
			

			// All four age and constellation controls open the same date picker.
			ui_age.setOnClickListener(this);
			ui_u_age_text.setOnClickListener(this);
			ui_constellation.setOnClickListener(this);
			ui_constellation_text.setOnClickListener(this);
			break;
		case 1003:// 签名
			setContentView(R.layout.activity_update_mine_signature);
			txtHeadTitle.setText("修改个性签名");
			ui_signature.setText(content);
			break;
		case 1004:// 婚姻状态
			setContentView(R.layout.activity_update_mine_marriage);
			// Position index into the marriage group; toInt falls back to 0, so non-numeric
			// content marks the first child.
			int markindex = 0;
			if (!StringUtils.isEmpty(content)) {
				markindex = StringUtils.toInt(content, 0);
			}
			marriageIndex = markindex;
			currMarriageState(markindex);
			txtHeadTitle.setText("修改婚恋");
			ui_unmarried.setOnClickListener(this);
			ui_married.setOnClickListener(this);
			ui_marriage_divorcee.setOnClickListener(this);
			ui_marriage_loving.setOnClickListener(this);
			ui_secret.setOnClickListener(this);
			break;
		case 1005:// 职业
			setContentView(R.layout.activity_update_mine_job);
			txtHeadTitle.setText("修改职业");
			// Matches the current job by button label text.
			currWork(content);
			ui_job_student.setOnClickListener(this);
			ui_job_government.setOnClickListener(this);
			ui_job_collar.setOnClickListener(this);
			ui_job_fashion.setOnClickListener(this);
			ui_job_media.setOnClickListener(this);
			ui_job_financeinsurance.setOnClickListener(this);
			ui_job_medical.setOnClickListener(this);
			ui_job_net.setOnClickListener(this);
			ui_job_free.setOnClickListener(this);
			ui_job_pinkcollar.setOnClickListener(this);
			ui_job_other.setOnClickListener(this);
			break;
		case 1006:// 微信号
			setContentView(R.layout.activity_update_mine_social_nu);
			txtHeadTitle.setText("修改微信号");
			uiMineSocialNo.setText(content);
			break;
		case 1007:// 微博号
			setContentView(R.layout.activity_update_mine_social_nu);
			txtHeadTitle.setText("修改微博号");
			uiMineSocialNo.setText(content);
			break;
		case 1008:// qq号
			setContentView(R.layout.activity_update_mine_social_nu);
			txtHeadTitle.setText("修改QQ号");
			uiMineSocialNo.setText(content);
			// Only the QQ case switches to a numeric keyboard; WeChat and Weibo share the same
			// layout with its default input type.
			uiMineSocialNo.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			break;
		}

		ui_handle.setText("保存");
		ui_handle.setVisibility(View.VISIBLE);
		ui_handle.setOnClickListener(this);
		ll_back.setOnClickListener(this);

	}

	/**
	 * Dispatches by view id. Gender, job and marriage taps only update check marks and the
	 * remembered choice; nothing is sent until the save control (ui_handle) is pressed.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_back:// 返回
			UpdateUserInfoActivity.this.finish();
			break;
		case R.id.ui_u_age_text:
			selectBirthday();
			break;
		case R.id.ui_age:
			selectBirthday();
			break;
		case R.id.ui_constellation_text:
			selectBirthday();
			break;
		case R.id.ui_constellation:
			selectBirthday();
			break;
		case R.id.ui_man:// 男
			chageGender(1);
			break;
		case R.id.ui_female:// 女
			chageGender(0);
			break;
		case R.id.ui_job_student:// 1、学生
			chageJobState(R.id.ui_job_student);
			break;
		case R.id.ui_job_government:// 2、政府机关
			chageJobState(R.id.ui_job_government);
			break;

		case R.id.ui_job_collar:// 3、白领
			chageJobState(R.id.ui_job_collar);
			break;
		case R.id.ui_job_fashion:// 4、时尚
			chageJobState(R.id.ui_job_fashion);
			break;
			
		case R.id.ui_job_media:// 5、传媒
			chageJobState(R.id.ui_job_media);
			break;
		case R.id.ui_job_financeinsurance:// 6、金融保险
			chageJobState(R.id.ui_job_financeinsurance);
			break;
		case R.id.ui_job_medical:// 7、医疗
			chageJobState(R.id.ui_job_medical);
			break;
		case R.id.ui_job_net:// 8、网络
			chageJobState(R.id.ui_job_net);
			break;

		case R.id.ui_job_free:// 9、自由职业
			chageJobState(R.id.ui_job_free);
			break;
		case R.id.ui_job_pinkcollar:// 10、粉领
			chageJobState(R.id.ui_job_pinkcollar);
			break;
		case R.id.ui_job_other:// 11、其它
			chageJobState(R.id.ui_job_other);
			break;

		case R.id.ui_unmarried:// 未婚
			chageMarriageState(R.id.ui_unmarried);
			break;
		case R.id.ui_married:// 已婚
			chageMarriageState(R.id.ui_married);
			break;
		case R.id.ui_marriage_divorcee:// 离异
			chageMarriageState(R.id.ui_marriage_divorcee);
			break;
		case R.id.ui_marriage_loving:// 热恋
			chageMarriageState(R.id.ui_marriage_loving);
			break;
		case R.id.ui_secret:// 保密
			chageMarriageState(R.id.ui_secret);
			break;
		case R.id.ui_handle://保存修改的信息
			saveUpdateInfo();
			break;
		}
	}

	/**
	 * result stays "" if ui matches no case. Each update method starts its request and returns at
	 * once, so the activity finishes without waiting for the server reply.
	 */
	private void saveUpdateInfo() {
		String result = "";
		switch (ui) {
		case 1000:// 昵称
			result = updateNickname();
			break;
		case 1001:// 性别
			result = updateGender();
			break;
		case 1002:// 生日(年龄，星座)
			result = updateBirthday();
			break;
		case 1003:// 签名
			result = updateSignature();
			break;
		case 1004:// 婚恋
			result = updateMarriage();
			break;
		case 1005:// 职业
			result = updateWork();
			break;
		case 1006:// 微信号
			result = updateWeixin();
			break;
		case 1007:// 微博号
			result = updateWeibo();
			break;
		case 1008:// qq号
			result = updateQQ();
			break;
		}

		Intent data = new Intent();
		data.putExtra("result", result);
		UpdateUserInfoActivity.this.setResult(ui, data);// 提交修改的 值
		UpdateUserInfoActivity.this.finish();
	}

	/**
	 * 更换性别
	 * 
	 * @param tag
	 */
	private void chageGender(int tag) {
		// Tag 1 marks the male row and 0 the female row; only drawables change, while updateGender
		// reads the RadioButtons' own checked state.
		switch (tag) {
		case 0:// 女
			ui_man.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
					null, null);
			ui_female.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					null, selectTrueDrawable, null);
			break;
		case 1:// 男
			ui_man.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
					selectTrueDrawable, null);
			ui_female.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					null, null, null);
			break;
		}

	}

	/**
	 * 更换婚恋状态
	 * 
	 * @param tag
	 */
	private void chageMarriageState(int tag) {
		// Sets marriageIndex to the position of the child whose id matches; tapping the third
		// child gives 2. Every child is cast to RadioButton, so the group must contain only
		// RadioButtons.
		if (ui_marriage_states != null) {
			int childCount = ui_marriage_states.getChildCount();
			for (int i = 0; i < childCount; i++) {
				int id = ui_marriage_states.getChildAt(i).getId();
				if (id == tag) {
					marriageIndex = i;
					((RadioButton) ui_marriage_states.getChildAt(i))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(
									null, null, selectTrueDrawable, null);
				} else {
					((RadioButton) ui_marriage_states.getChildAt(i))
							.setCompoundDrawablesRelativeWithIntrinsicBounds(
									null, null, null, null);
				}
			}
		}
	}

	/**
	 * 更换职业
	 * 
	 * @param tag
	 */
	private void chageJobState(int tag) {
		// Stores the tapped button's label, which is the text sent as "work" and later matched by
		// currWork.
		if (ui_jobs != null) {
			int childCount = ui_jobs.getChildCount();
			for (int i = 0; i < childCount; i++) {
				int id = ui_jobs.getChildAt(i).getId();
				RadioButton currRadioBtn = (RadioButton) ui_jobs.getChildAt(i);
				if (id == tag) {
					work = currRadioBtn.getText().toString();
					currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, null, selectTrueDrawable, null);
				} else {
					currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, null, null, null);
				}
			}
		}
	}

	/**
	 * 选择生日
	 */
	private void selectBirthday() {
		// Seeds the picker from content when it is a yyyy-MM-dd date, otherwise from the current
		// date. Calendar.MONTH is zero-based, so "1990-05-20" passes month 4 to
		// initDateTimePicker.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = this.content;
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);

		new AlertDialog.Builder(this).setTitle("选择生日").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// The picker string is parsed as yyyy-MM-dd and cut at index 5 like
						// content; age shows 0 if parsing fails. Only the displayed values and
						// birthday change here; the request is sent on save.
						String time = wheelMain.getTime();
						UpdateUserInfoActivity.this.birthday = time;

						int age = 0;
						try {
							age = StringUtils.getAge(dateFormat.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String date = time
								.substring(5, time.length());
						String constellation = StringUtils.isConstellation(date);// 星座
						ui_age.setText(age + "");
						ui_constellation.setText(constellation);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel leaves birthday and the displayed values as they were.
					@Override public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
	}

	/**
	 * 更新呢称
	 */
	private String updateNickname() {
		// Returns what the caller should show: content when the input is empty, unchanged or
		// contains a reserved word, else the trimmed new nickname after sending it. For content
		// "Tom" and input " Tom " the trimmed text matches, so no request is made.
		String _nickname = ui_nickname.getText().toString();

		if (StringUtils.isEmpty(_nickname)) {
			MyToast.Show(context,"昵称不可为空",1000);
			return content;
		}
		if (!_nickname.trim().equals(content)) {// 昵称有改变
			// 昵称包含保留字时不提交
			for (int i=0;i<NICKNAME_FILTER_CHARCTERS.length;i++) {
				if (_nickname.contains(NICKNAME_FILTER_CHARCTERS[i])) {
					return content;
				}
			}

			appContext.updateUserinfo(context, "nickname", _nickname.trim(),
					reqCallback());
			return _nickname.trim();// 昵称
		} else {
			return content;
		}
	}

	/**
	 * 更新性别
	 */
	private String updateGender() {
		// Falls back to "0" when neither option is checked; both branches return the chosen value.
		String _gender = "0";// 新提交的性别

		if (ui_man.isChecked()) {
			_gender = "1";
		} else if (ui_female.isChecked()) {
			_gender = "0";
		}
		if (!_gender.equals(content)) {
			appContext.updateUserinfo(context, "gender", _gender.trim(),
					reqCallback());
			return _gender.trim();
		} else {
			return _gender;
		}
	}

	/**
	 * 更新生日
	 */
	private String updateBirthday() {
		// birthday is null unless the dialog was confirmed; content comes back when nothing was
		// picked or the pick equals it.
		if(!StringUtils.isEmpty(birthday)&&birthday.equals(content)){
			return content;
		}
		if (StringUtils.isEmpty(birthday)) {
			return content;
		} else {
			appContext.updateUserinfo(context, "birthday", birthday, reqCallback());
			return birthday;
		}
	}

	/**
	 * 更新签名
	 */
	private String updateSignature() {
		// Sent on every save, even when unchanged; the trimmed text is sent but the untrimmed text
		// is returned.
		String _signature = ui_signature.getText().toString();
		appContext.updateUserinfo(context, "signature", _signature.trim(),
				reqCallback());
		return _signature;// 签名
	}

	/**
	 * 更新婚恋状态（婚姻状况）
	 */
	private String updateMarriage() {
		// Compares the position with content parsed as an int (0 on failure); the index is
		// returned as a string on both paths.
		if(marriageIndex==StringUtils.toInt(content, 0)){
			return marriageIndex+"";
		}else{
			appContext.updateUserinfo(context, "marriage",marriageIndex+"", reqCallback());
		}
		return marriageIndex+"";// 婚恋状态
	}

	/**
	 * 更新职业
	 */
	private String updateWork() {
		// Unlike nickname and birthday, returns "" rather than content when the job is unchanged
		// or none was tapped.
		if(!StringUtils.isEmpty(work)&&work.trim().equals(content.trim())){
			return "";
		}
		if (StringUtils.isEmpty(work)) {
			return "";
		} else {
			appContext.updateUserinfo(context, "work", work.trim(), reqCallback());
			return work.trim();
		}
	}

	/**
	 * 更新微信号
	 */
	private String updateWeixin() {
		// Same non-empty value returns "", and both empty returns ""; anything else is sent,
		// including clearing: content "abc" with an emptied field sends "" and returns "".
		String weixin = uiMineSocialNo.getText().toString();

		if (!StringUtils.isEmpty(weixin) && weixin.equals(content)) {
			return "";
		} else if (StringUtils.isEmpty(weixin) && StringUtils.isEmpty(content)) {
			return "";
		} else {
			appContext.updateUserinfo(context, "weixin", weixin, reqCallback());
		}

		return weixin;
	}

	/**
	 * 更新微博号
	 */
	private String updateWeibo() {
		// Same three cases as updateWeixin, sent under the "weibo" key.
		String weibo = uiMineSocialNo.getText().toString();

		if (!StringUtils.isEmpty(weibo) && weibo.equals(content)) {
			return "";
		} else if (StringUtils.isEmpty(weibo) && StringUtils.isEmpty(content)) {
			return "";
		} else {
			appContext.updateUserinfo(context, "weibo", weibo, reqCallback());
		}

		return weibo;
	}

	/**
	 * 更新QQ号
	 */
	private String updateQQ() {
		// Same three cases as updateWeixin, sent under the "qq" key.
		String qq = uiMineSocialNo.getText().toString();

		if (!StringUtils.isEmpty(qq) && qq.equals(content)) {
			return "";
		} else if (StringUtils.isEmpty(qq) && StringUtils.isEmpty(content)) {
			return "";
		} else {
			appContext.updateUserinfo(context, "qq", qq, reqCallback());
		}

		return qq;
	}

	/**
	 * 更新用户信息 返回值
	 */
	private Callback<JSONObject> reqCallback() {
		// Each update call gets a fresh callback. It reads "code" when present and non-null,
		// otherwise keeps ""; the outcome is not shown to the user here.
		return new Callback<JSONObject>() {
			@Override public void onCallback(JSONObject result) {
				if (result != null) {
					String code = "";
					try {
						if(!result.isNull("code")){
							code = result.getString("code");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (code.equals("UPDATE_USERINFO_SUCCESS")){
					}
				}
			}
		};
	}

	/**
	 * 当前默认的职业
	 * 
	 * @param content
	 */
	private void currWork(String content) {
		// Empty content leaves every row unmarked. The loop stops at the first label match, so
		// rows after it keep their current drawable; work is not set here, so saving without a tap
		// returns "".
		if(!StringUtils.isEmpty(content)){
			if (ui_jobs != null) {
				int childCount = ui_jobs.getChildCount();
				for (int i = 0; i < childCount; i++) {
					RadioButton currRadioBtn = (RadioButton) ui_jobs.getChildAt(i);
					if (currRadioBtn.getText().toString().equals(content)) {
						currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
								null, null, selectTrueDrawable, null);
						return;//跳出循环
					} else {
						currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
								null, null, null, null);
					}
				}
			}
		}
		
	}

	/**
	 * 当前默认的婚姻状态
	 * 
	 * @param tag
	 */
	private void currMarriageState(int tag) {
		// Tag is a child position; an out-of-range tag clears every mark, and rows after a match
		// are left untouched because of the early return.
		if (ui_marriage_states != null) {
			int childCount = ui_marriage_states.getChildCount();
			for (int i = 0; i < childCount; i++) {
				RadioButton currRadioBtn = (RadioButton) ui_marriage_states.getChildAt(i);
				if (i == tag) {
					currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, null, selectTrueDrawable, null);
					return;
				} else {
					currRadioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
							null, null, null, null);
				}
			}
		}
	}
}
