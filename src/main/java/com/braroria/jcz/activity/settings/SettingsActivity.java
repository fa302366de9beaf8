/*
 * Shows the device's stored configuration and lets the user change it through small dialogs,
 * reading and writing every value through the static Settings methods. onCreate builds the screen
 * with setView, then fills its labels with loadConfigInfo, which also creates the handler the
 * password-update thread reports to. Each row click opens a dialog built by showDialog, and
 * controlDialog keeps that dialog open on bad input or lets it close. The 激活 button starts an
 * ActivateThread whose status codes ActivateHandler turns into a spinner and messages; after a
 * successful activation the labels are reloaded. A password change is saved locally first and then
 * sent to the server on a background thread that reports through UserHandler.
 */
package com.braroria.jcz.activity.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.DicListActivity;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.impls.User;
import com.braroria.jcz.net.ActivateThread;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.galnelia.utils.MyText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Lint is silenced because every dialog layout below is inflated with a null root; the AlertDialog
 * supplies the parent when the view is set on it.
 */
@SuppressLint("InflateParams")
public class SettingsActivity extends Activity implements View.OnClickListener {
	// 布局控件
	private LayoutInflater mInflater;
	/**
	 * Clickable rows of the settings screen; onClick tells them apart by comparing the clicked
	 * view's id with each row's id.
	 */
	private RelativeLayout mRLayoutCompanyId, mRLayoutCompanyName, mRLayoutDeviceId, mRLayoutUploadIp, mRLayoutUploadPort, mRLayoutUploadInterval, mRLayoutUserPwd;
	private RelativeLayout mRLayoutLogMax, mRLayoutLevel, mRLayoutPrefix, mRLayoutCheck;
	/**
	 * Value labels inside the rows, filled by loadConfigInfo and rewritten by each dialog after a
	 * successful save.
	 */
	private TextView mTxtCompanyId, mTxtCompanyName, mTxtTerminalId, mTxtUploadIp, mTxtUploadPort, mTxtUploadInterval, mTxtLogMax, mTxtLevel, mTxtUserPwd;
	private TextView mTxtPrefix, mTxtCheck;
	/**
	 * Assigned only when setPrefix builds its dialog, so onActivityResult writes into the fields
	 * of the most recently opened prefix dialog.
	 */
	private EditText mEdtRegion;
	private EditText mEdtLetter;

	// 按钮
	private Button buttonRight;
	private TextView textViewTitle;

	// 参数变量
	private final int REQ_CODE_REGION = 2;
	private final int REQ_CODE_LETTER = 3;
	/**
	 * Created at the end of loadConfigInfo and read by EditUserThread from its worker thread; a
	 * new handler replaces it each time loadConfigInfo runs.
	 */
	private Handler userHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setView must run first because loadConfigInfo writes into the labels that setView looks
		// up.
		setView();
		loadConfigInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes come back from DicListActivity with the picked entry under the extra "value";
		// any result other than RESULT_OK leaves the fields unchanged.
		switch (requestCode) {
		case REQ_CODE_REGION:
			if (resultCode == RESULT_OK) {
				// The picked value is passed through MyText.getAfterStr with a space separator
				// before it is shown as the region.
				String region = MyText.getAfterStr(data.getExtras().getString("value"), " ");
				mEdtRegion.setText(region);
				// The region "WJ" takes no letter, so the letter is cleared and hidden; any other
				// region shows the letter field again.
				if (region.equals("WJ")) {
					mEdtLetter.setText("");
					mEdtLetter.setVisibility(View.GONE);
				} else {
					mEdtLetter.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQ_CODE_LETTER:
			if (resultCode == RESULT_OK) {
				// A letter picked while the region is "WJ" is refused with a toast and not written
				// into the field.
				if (mEdtRegion.getText().toString().equals("WJ")) {
					MyMsg.toastS(this, "武警车牌格式有误！");
					break;
				}
				mEdtLetter.setText(MyText.getAfterStr(data.getExtras().getString("value"), " "));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 防止重复点击
		if (MyClickUtils.isFastDoubleClick())
			return;

		// Fast repeated clicks are dropped above; the remaining click is routed by the view's id,
		// including the two EditTexts inside the prefix dialog that also use this listener.
		int viewId = v.getId();
		if (viewId == R.id.buttonLeft) {
			finish();

		} else if (viewId == R.id.buttonRight) {
			// 激活
			ActivateHandler serverHandler = new ActivateHandler(this);
			// The handler is built here on the UI thread, so the status codes the thread sends are
			// handled on the UI thread too.
			ActivateThread serverThread = new ActivateThread(serverHandler);
			try {
				serverThread.start();
			} catch (Throwable e) {
				throw e;
			}

		} else if (viewId == mRLayoutUserPwd.getId()) {
			// 系统登录密码
			setUserPwd();

		} else if (viewId == mRLayoutLevel.getId()) {
			// 验证级别
			setLevel();

		} else if (viewId == mRLayoutLogMax.getId()) {
			// 日志保存最大数
			setLogMax();

		} else if (viewId == mRLayoutPrefix.getId()) {
			// 车牌前缀
			setPrefix();
		} else if (viewId == mRLayoutCheck.getId()) {
			// 通过记录入库
			setCheck();
		} else if (viewId == R.id.editTextRegion) {
			// Opens the dictionary list on table T_Region; the choice returns through
			// onActivityResult under REQ_CODE_REGION.
			Intent it = new Intent(this, DicListActivity.class);
			it.putExtra("table", "T_Region");
			it.putExtra("title", "车牌号前缀");
			startActivityForResult(it, REQ_CODE_REGION);

		} else if (viewId == R.id.editTextLetter) {
			// Same list on table T_Letter; the choice returns under REQ_CODE_LETTER.
			Intent it = new Intent(this, DicListActivity.class);
			it.putExtra("table", "T_Letter");
			it.putExtra("title", "车牌号前缀");
			startActivityForResult(it, REQ_CODE_LETTER);

		} else if (viewId == R.id.rlUploadIp) {
			// 上传IP地址设置
			setUploadIP();

		} else if (viewId == R.id.rlUploadPort) {
			// 上传端口号设置
			setUploadPort();

		} else if (viewId == R.id.rlUploadInterval) {
			// 上传间隔设置
			setUploadInterval();

		}
	}

	/**
	 * 设置界面方法
	 */
	private void setView() {
		// Inflates the screen, looks up every row and label, sets the title and the 激活 button, and
		// registers this activity as the click listener for the buttons and rows.
		setContentView(R.layout.activity_settings);

		mInflater = LayoutInflater.from(this);

		buttonRight = (Button) findViewById(R.id.buttonRight);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		mRLayoutCompanyId = (RelativeLayout) findViewById(R.id.rlCompanyId);
		mRLayoutCompanyName = (RelativeLayout) findViewById(R.id.rlCompanyName);
		mRLayoutDeviceId = (RelativeLayout) findViewById(R.id.rlDeviceNum);
		mRLayoutUploadIp = (RelativeLayout) findViewById(R.id.rlUploadIp);
		mRLayoutUploadPort = (RelativeLayout) findViewById(R.id.rlUploadPort);
		mRLayoutUploadInterval = (RelativeLayout) findViewById(R.id.rlUploadInterval);
		mRLayoutUserPwd = (RelativeLayout) findViewById(R.id.rlUserPwd);
		mRLayoutLogMax = (RelativeLayout) findViewById(R.id.rlLog);
		mRLayoutLevel = (RelativeLayout) findViewById(R.id.rlLevel);
		mRLayoutPrefix = (RelativeLayout) findViewById(R.id.rlPrefix);
		mRLayoutCheck = (RelativeLayout) findViewById(R.id.rlCheck);

		mTxtCompanyId = (TextView) findViewById(R.id.tvCompanyIdMed);
		mTxtCompanyName = (TextView) findViewById(R.id.tvCompanyNameMed);
		mTxtTerminalId = (TextView) findViewById(R.id.tvDeviceIdMed);
		mTxtUploadIp = (TextView) findViewById(R.id.tvUploadIp);
		mTxtUploadPort = (TextView) findViewById(R.id.tvUploadPort);
		mTxtUploadInterval = (TextView) findViewById(R.id.tvUploadInterval);
		mTxtLogMax = (TextView) findViewById(R.id.tvLogMed);
		mTxtLevel = (TextView) findViewById(R.id.tvLevelMed);
		mTxtUserPwd = (TextView) findViewById(R.id.tvUserPwdMed);
		mTxtPrefix = (TextView) findViewById(R.id.tvPrefixMed);
		mTxtCheck = (TextView) findViewById(R.id.tvCheckMed);

		// 按钮点击事件
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		textViewTitle.setText("系统设置");
		buttonRight.setText("激活");
		buttonRight.setVisibility(Button.VISIBLE);

		mRLayoutCompanyId.setOnClickListener(this);
		mRLayoutCompanyName.setOnClickListener(this);
		mRLayoutDeviceId.setOnClickListener(this);
		mRLayoutUploadIp.setOnClickListener(this);
		mRLayoutUploadPort.setOnClickListener(this);
		mRLayoutUploadInterval.setOnClickListener(this);
		mRLayoutUserPwd.setOnClickListener(this);
		mRLayoutLogMax.setOnClickListener(this);
		mRLayoutLevel.setOnClickListener(this);
		mRLayoutPrefix.setOnClickListener(this);
		mRLayoutCheck.setOnClickListener(this);

	}

	/**
	 * 读取配置信息
	 */
	private void loadConfigInfo() {
		// 单位ID
		String valueStr = Settings.getCompanyId();
		// Company id, company name and device number show "设备未激活" when the stored value is null or
		// only whitespace.
		mTxtCompanyId.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtCompanyId.setText(valueStr);
		} else {
			mTxtCompanyId.setText("设备未激活");
		}

		// 单位名称
		valueStr = Settings.getCompanyName();
		mTxtCompanyName.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtCompanyName.setText(valueStr);
		} else {
			mTxtCompanyName.setText("设备未激活");
		}

		// 设备编号
		valueStr = Settings.getDeviceNum();
		mTxtTerminalId.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtTerminalId.setText(valueStr);
		} else {
			mTxtTerminalId.setText("设备未激活");
		}

		// 自动上传IP
		mTxtUploadIp.setVisibility(View.VISIBLE);
		mTxtUploadIp.setText("上传IP:" + Settings.getUploadIP());

		// 上传端口号
		mTxtUploadPort.setVisibility(View.VISIBLE);
		mTxtUploadPort.setText("上传端口号:" + Settings.getUploadPort());

		// 上传时间间隔
		mTxtUploadInterval.setVisibility(View.VISIBLE);
		// The interval is stored in seconds and shown in whole minutes by integer division: 900
		// shows 15分, 90 shows 1分.
		mTxtUploadInterval.setText("上传时间间隔:" + Settings.getUploadInterval() / 60 + "分");

		// 系统登录密码
		mTxtUserPwd.setVisibility(View.VISIBLE);
		mTxtUserPwd.setText("修改系统登录密码");

		// 保存日志最大数
		int valueInt = Settings.getMaxLogNum();
		mTxtLogMax.setVisibility(View.VISIBLE);
		mTxtLogMax.setText("最多保存" + valueInt + "条日志记录");

		// 车牌识别验证级别
		valueInt = Settings.getCardIdCheckLevel();
		mTxtLevel.setVisibility(View.VISIBLE);
		// Only levels 1 to 3 have a text; any other stored level leaves the label as it was.
		if (valueInt == 1) {
			mTxtLevel.setText("低级(只验证位数是否正确)");
		} else if (valueInt == 2) {
			mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
		} else if (valueInt == 3) {
			mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");

		}

		// 车牌号前缀
		valueStr = Settings.getCarRegion() + Settings.getCarLetter();
		mTxtPrefix.setVisibility(View.VISIBLE);
		if (valueStr != null && valueStr.trim().length() > 0) {
			mTxtPrefix.setText(valueStr);
		} else {
			mTxtPrefix.setText("未设置");
		}

		// 通过记录入库
		valueStr = Settings.getSaveCheck();
		mTxtCheck.setVisibility(View.VISIBLE);
		// Only the stored string "1" counts as yes; every other value shows 否.
		if (valueStr.equals("1")) {
			mTxtCheck.setText("是");
		} else {
			mTxtCheck.setText("否");
		}

		// Runs last, so the handler exists before any password change can start EditUserThread.
		userHandler = new UserHandler(this);
	}

	/**
	 * 自动上传IP地址设置
	 */
	private void setUploadIP() {
		// Edits the upload IP as free text of at most 20 characters; whether the text is accepted
		// is decided by Settings.setUploadIP.
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(20) };
		text.setFilters(inputFilters);
		text.setText(String.valueOf(Settings.getUploadIP()));

		showDialog(R.string.lab_setting_upload_ip, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				// Blank input keeps the dialog open with a prompt; non-blank input closes it
				// whether the save worked or not.
				if (str != null && str.trim().length() > 0) {
					if (Settings.setUploadIP(str)) {
						mTxtUploadIp.setText("上传IP:" + Settings.getUploadIP());
					} else {
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}
					controlDialog(dialog, true);
				} else {
					MyMsg.toastSC(SettingsActivity.this, "请输入自动上传IP地址");
					controlDialog(dialog, false);
				}
			}
		});
	}

	/**
	 * 上传端口号设置
	 */
	private void setUploadPort() {
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);
		// Port digits are limited to 8 on a number keyboard and passed to Settings as a string.
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(8) };
		text.setFilters(inputFilters);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getUploadPort()));

		showDialog(R.string.lab_setting_upload_port, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				if (str != null && str.trim().length() > 0) {
					if (Settings.setUploadPort(str)) {
						mTxtUploadPort.setText("上传端口号:" + Settings.getUploadPort());
					} else {
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}

					controlDialog(dialog, true);
				} else {
					MyMsg.toastSC(SettingsActivity.this, "请输入自动上传端口号");
					controlDialog(dialog, false);
				}
			}
		});

	}

	/**
	 * 上传时间间隔
	 */
	private void setUploadInterval() {
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);
		// The interval is edited in minutes, at most 4 digits, and stored in seconds.
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(4) };
		text.setFilters(inputFilters);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getUploadInterval() / 60));

		showDialog(R.string.lab_setting_upload_interval, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				if (str != null && str.trim().length() > 0) {
					// Minutes are turned into seconds before saving, for example 15 becomes 900;
					// the label is then rebuilt from the stored value.
					if (Settings.setUploadInterval(Integer.parseInt(str) * 60)) {
						mTxtUploadInterval.setText("上传时间间隔:" + Settings.getUploadInterval() / 60 + "分");
					} else {
						MyMsg.toastSC(SettingsActivity.this, "设置失败");
					}

					controlDialog(dialog, true);
				} else {
					MyMsg.toastSC(SettingsActivity.this, "请输入自动上传时间间隔");
					controlDialog(dialog, false);
				}
			}
		});

	}

	/**
	 * 系统登录密码设置
	 */
	private void setUserPwd() {
		// Builds a dialog with old, new and repeated new password fields, each capped at 15
		// characters, plus a checkbox that shows or masks all three.
		View layout = mInflater.inflate(R.layout.dialog_settings_edit2, null);
		final EditText edtOldPwd = (EditText) layout.findViewById(R.id.edit_user_old_pwd);
		final EditText edtNewPwd1 = (EditText) layout.findViewById(R.id.edit_user_new_pwd1);
		final EditText edtNewPwd2 = (EditText) layout.findViewById(R.id.edit_user_new_pwd2);
		CheckBox ckbShowPwd = (CheckBox) layout.findViewById(R.id.ckbShowPwd);
		// 最大字符数15
		edtOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		edtNewPwd1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		edtNewPwd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

		// Switches all three fields between plain and masked text together.
		ckbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 是否选中了
				if (isChecked) {
					edtOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edtOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edtNewPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation moves the cursor, so each field's selection is put
				// back at the end of its text.
				Editable etext = edtOldPwd.getText();
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());
				}

				etext = edtNewPwd1.getText();
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());
				}

				etext = edtNewPwd2.getText();
				if (etext instanceof Spannable) {
					Spannable spanText = (Spannable) etext;
					Selection.setSelection(spanText, etext.length());
				}

			}
		});

		// Checks in order: old password given, old password matches the stored one, new password
		// given, repeat given, both new entries equal; each failure shows a toast and keeps the
		// dialog open.
		showDialog(R.string.lab_setting_user_pwd, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strOldPwd = edtOldPwd.getText().toString();
				String strNewPwd1 = edtNewPwd1.getText().toString();
				String strNewPwd2 = edtNewPwd2.getText().toString();

				if (strOldPwd != null && strOldPwd.trim().length() > 0) {
					// Compared exactly with Settings.getPassword(), without trimming; for example
					// "abc " does not match "abc".
					if (!strOldPwd.equals(Settings.getPassword())) {
						MyMsg.toastSC(SettingsActivity.this, "旧密码错误，请重新输入旧密码");
						controlDialog(dialog, false);
					} else {
						if (strNewPwd1 != null && strNewPwd1.trim().length() > 0) {
							if (strNewPwd2 != null && strNewPwd2.trim().length() > 0) {
								if (!strNewPwd1.equals(strNewPwd2)) {
									MyMsg.toastSC(SettingsActivity.this, "新密码两次输入不一致，请重新输入");
									controlDialog(dialog, false);
								} else {
									// 保存新密码
									if (Settings.setPassword(strNewPwd1)) {
										// 向服务器发送修改用户密码请求
										startUserEditThread();
									} else {
										MyMsg.toastSC(SettingsActivity.this, "设置失败");
									}

									// The dialog closes after the local save attempt; the server
									// update runs separately and reports through userHandler.
									controlDialog(dialog, true);
								}
							} else {
								MyMsg.toastSC(SettingsActivity.this, "请再次输入新密码");
								controlDialog(dialog, false);
							}
						} else {
							MyMsg.toastSC(SettingsActivity.this, "请输入新密码");
							controlDialog(dialog, false);
						}
					}
				} else {
					MyMsg.toastSC(SettingsActivity.this, "请输入旧密码");
					controlDialog(dialog, false);
				}

			}
		});
	}

	/**
	 * 车牌识别验证级别
	 */
	private void setLevel() {
		// Shows three radio buttons preset from the stored check level and saves the chosen level
		// on confirm.
		View layout = mInflater.inflate(R.layout.dialog_settings_level, null);
		final RadioButton mHigh = (RadioButton) layout.findViewById(R.id.rbtHigh);
		final RadioButton mMiddle = (RadioButton) layout.findViewById(R.id.rbtMiddle);
		final RadioButton mLow = (RadioButton) layout.findViewById(R.id.rbtLow);

		int checkLevel = Settings.getCardIdCheckLevel();
		// A stored level outside 1 to 3 leaves all three buttons unchecked.
		if (checkLevel == 3) {
			mHigh.setChecked(true);
			mMiddle.setChecked(false);
			mLow.setChecked(false);
		} else if (checkLevel == 2) {
			mHigh.setChecked(false);
			mMiddle.setChecked(true);
			mLow.setChecked(false);
		} else if (checkLevel == 1) {
			mHigh.setChecked(false);
			mMiddle.setChecked(false);
			mLow.setChecked(true);
		}

		showDialog(R.string.lab_setting_level, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// With no button checked the level saved is 3.
				int checkLevel = 3;
				if (mHigh.isChecked()) {
					// 高级
					checkLevel = 3;
				} else if (mMiddle.isChecked()) {
					// 中级
					checkLevel = 2;
				} else if (mLow.isChecked()) {
					// 低级
					checkLevel = 1;
				}
				if (Settings.setCardIdCheckLevel(checkLevel)) {
					// The label is rebuilt from the value read back from Settings, not from the
					// local choice.
					checkLevel = Settings.getCardIdCheckLevel();
					if (checkLevel == 1) {
						// 低级
						mTxtLevel.setText("低级(只验证位数是否正确)");
					} else if (checkLevel == 2) {
						// 中级
						mTxtLevel.setText("中级(验证除校验位以外的所有条件)");
					} else if (checkLevel == 3) {
						// 高级
						mTxtLevel.setText("高级(验证包括校验位在内的所有条件)");
					}
				} else {
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				controlDialog(dialog, true);
			}
		});

	}

	/**
	 * 日志保存最大数
	 */
	private void setLogMax() {
		// Edits the maximum number of log records, up to 4 digits on a number keyboard.
		View layout = mInflater.inflate(R.layout.dialog_settings_edit1, null);
		final EditText text = (EditText) layout.findViewById(R.id.edit_text);
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(4) };
		text.setFilters(inputFilters);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setText(String.valueOf(Settings.getMaxLogNum()));

		showDialog(R.string.lab_setting_log, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				if (str != null && str.trim().length() > 0) {
					// Zero is refused and keeps the dialog open, for example "0000" parses to 0
					// and is rejected.
					if (Integer.parseInt(str) <= 0) {
						MyMsg.toastSC(SettingsActivity.this, "日志保存条数必须大于零");
						controlDialog(dialog, false);
					} else {
						// 保存
						if (Settings.setMaxLogNum(Integer.parseInt(str))) {
							mTxtLogMax.setText("最多保存" + Settings.getMaxLogNum() + "条日志记录");
						} else {
							MyMsg.toastSC(SettingsActivity.this, "设置失败");
						}

						controlDialog(dialog, true);
					}
				} else {
					MyMsg.toastSC(SettingsActivity.this, "请输入日志保存条数");
					controlDialog(dialog, false);
				}
			}
		});
	}

	/**
	 * 车牌号设置
	 */
	private void setPrefix() {
		// Builds the prefix dialog from the stored region and letter; tapping either field opens
		// the dictionary list through onClick.
		View layout = mInflater.inflate(R.layout.dialog_settings_prefix, null);
		mEdtRegion = (EditText) layout.findViewById(R.id.editTextRegion);
		mEdtRegion.setText(Settings.getCarRegion());
		mEdtRegion.setOnClickListener(this);

		mEdtLetter = (EditText) layout.findViewById(R.id.editTextLetter);
		mEdtLetter.setText(Settings.getCarLetter());
		mEdtLetter.setOnClickListener(this);

		// The letter field starts hidden when the stored region is "WJ", matching what
		// onActivityResult does after a new pick.
		if (mEdtRegion.getText().toString().equals("WJ")) {
			mEdtLetter.setVisibility(View.GONE);
		} else {
			mEdtLetter.setVisibility(View.VISIBLE);
		}
		showDialog(R.string.lab_setting_prefix, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fields' current text is saved as it is, so a hidden letter field contributes
				// whatever it holds, empty after a "WJ" pick.
				String region = mEdtRegion.getText().toString();
				String letter = mEdtLetter.getText().toString();

				// 保存
				if (Settings.setCarPrefix(region, letter)) {
					// The label shows the joined prefix, for example region "WJ" and letter ""
					// show "WJ".
					mTxtPrefix.setText(region + letter);
				} else {
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}
				controlDialog(dialog, true);
			}
		});

	}

	/**
	 * 设置通过记录入库
	 */
	private void setCheck() {
		// Lets the user choose whether passed records are stored, saved as "1" for yes and "0" for
		// no.
		View layout = mInflater.inflate(R.layout.dialog_settings_check, null);
		final RadioButton mIsCheck = (RadioButton) layout.findViewById(R.id.rbtIs);
		final RadioButton mNotCheck = (RadioButton) layout.findViewById(R.id.rbtNot);

		if (Settings.getSaveCheck().equals("1")) {
			mIsCheck.setChecked(true);
			mNotCheck.setChecked(false);
		} else {
			mIsCheck.setChecked(false);
			mNotCheck.setChecked(true);
		}

		showDialog(R.string.lab_setting_check, layout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any state other than the yes button checked saves "0".
				String isSave = "1";
				if (mIsCheck.isChecked()) {
					// 是
					isSave = "1";
				} else {
					// 否
					isSave = "0";
				}

				// 保存
				if (Settings.setSaveCheck(isSave)) {
					if (Settings.getSaveCheck().equals("1")) {
						// 是
						mTxtCheck.setText("是");
					} else {
						// 否
						mTxtCheck.setText("否");
					}
				} else {
					MyMsg.toastSC(SettingsActivity.this, "设置失败");
				}

				controlDialog(dialog, true);
			}
		});
	}

	/**
	 * 显示对话框的方法
	 * 
	 * @param titleId
	 * @param view
	 * @param onClickListener
	 */
	private void showDialog(int titleId, View view, DialogInterface.OnClickListener onClickListener) {
		// Builds the setting dialog with a cancel button that just closes it and a confirm button
		// that runs the caller's listener.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titleId);
		// Zero spacing places the inflated layout flush against the dialog's edges.
		alertDialog.setView(view, 0, 0, 0, 0);
		// The cancel listener calls controlDialog with true, which also resets the showing flag to
		// true should an earlier confirm have set it false.
		alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 对话框按钮点击事件
				controlDialog(dialog, true);
			}
		});
		// Only this second button runs the caller's listener; every listener ends with a
		// controlDialog call that decides whether the dialog stays open.
		alertDialog.setButton2("确定", onClickListener);
		alertDialog.show();
	}

	/**
	 * 控制对话框关闭的方法
	 * 
	 * @param dialog
	 * @param isClose
	 */
	private void controlDialog(DialogInterface dialog, boolean isClose) {
		// Writes isClose into the dialog's "mShowing" field, found on its superclass by
		// reflection; the framework's automatic close after a button click only goes ahead while
		// that flag is true, so false keeps the dialog on screen.
		try {
			// A lookup or access failure is printed and ignored, in which case the dialog closes
			// as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isClose);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * 修改服务器端用户密码
	 */
	private void startUserEditThread() {
		// Runs EditUserThread on a new plain thread; it reads userHandler, which loadConfigInfo
		// has already set.
		EditUserThread userThread = new EditUserThread(this);
		Thread thread = new Thread(userThread);
		thread.start();
	}

	/**
	 * 内部类，ActivateHandler.
	 */
	private static class ActivateHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while the thread still holds the
		 * handler; messages that arrive after that are ignored.
		 */
		private WeakReference<SettingsActivity> refActivity;
		private ProgressDialog progressDlg;

		/**
		 * 构造方法.
		 * 
		 * @param activity
		 *            界面对象
		 */
		public ActivateHandler(SettingsActivity activity) {
			refActivity = new WeakReference<SettingsActivity>(activity);
			// The spinner belongs to the activity and cannot be cancelled by the user; only the
			// result codes dismiss it.
			progressDlg = new ProgressDialog(activity);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setIndeterminate(false);
			progressDlg.setCancelable(false);
		}

		/**
		 * 处理消息方法.
		 * 
		 * @param msg
		 *            消息对象
		 */
		@Override
		public void handleMessage(Message msg) {
			SettingsActivity activity = refActivity.get();
			if (activity != null) {
				// Codes from ActivateThread: 1 shows the spinner, 0 means success, and -1, -2, -3
				// are failures; each result code dismisses the spinner if it is showing.
				switch (msg.what) {
				// -3：网络连接失败
				case -3:
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
					MyMsg.info(activity, "网络连接失败,请检查网络设置");
					break;
				// -2：激活失败,请重新激活
				case -2:
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
					MyMsg.info(activity, "激活失败,请重新激活");
					break;
				// -1：激活失败，软件未注册
				case -1:
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
					MyMsg.info(activity, "激活失败,软件未注册");
					break;
				// 0：激活成功
				case 0:
					if (progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
					// After a successful activation the labels are reloaded, which also replaces
					// userHandler.
					activity.loadConfigInfo();
					MyMsg.info(activity, "激活成功");
					break;
				// 1：显示提示信息
				case 1:
					// The message is set before show so the spinner opens with its text.
					progressDlg.setMessage("正在激活,请稍后...");
					if (!progressDlg.isShowing()) {
						progressDlg.show();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 内部类，用户修改线程.
	 */
	class EditUserThread implements Runnable {

		/**
		 * Starts false in every new instance and becomes true only when User.editUser returns
		 * true.
		 */
		private boolean isEdit = false;
		Context context;

		/**
		 * 构造方法.
		 * 
		 * @param context
		 */
		public EditUserThread(Context context) {
			this.context = context;
		}

		/**
		 * 过程方法.
		 */
		@Override
		public void run() {
			try {
				// Code 0 opens the progress dialog before the server call.
				this.sendMessage(0);

				// The blocking server call runs here on the worker thread.
				isEdit = User.editUser(context);
				if (!isEdit) {
					// A refused update is reported as code -1 too.
					this.sendMessage(-1);
				}

			} catch (Exception e) {
				// Any exception from the call is reported as code -1.
				this.sendMessage(-1);
			} finally {
				// Runs after the try or the catch, so code 1 follows only a call that returned
				// true.
				if (isEdit) {
					this.sendMessage(1);
				}
			}
		}

		private void sendMessage(int what) {
			// Posts the code to the current userHandler, so it is handled on the thread that
			// created that handler.
			if (userHandler != null) {
				userHandler.obtainMessage(what).sendToTarget();
			}
		}
	}

	/**
	 * 内部类，UserHandler.
	 */
	private static class UserHandler extends Handler {
		/**
		 * Same weak-reference pattern as ActivateHandler, so an activity that has been destroyed
		 * is not kept alive by pending messages.
		 */
		private WeakReference<SettingsActivity> refActivity;
		private ProgressDialog progressDialog;

		/**
		 * 构造方法.
		 * 
		 * @param myActivity
		 */
		public UserHandler(SettingsActivity myActivity) {
			refActivity = new WeakReference<SettingsActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		/**
		 * 重写handleMessage方法.
		 * 
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingsActivity myActivity = refActivity.get();
			if (myActivity != null) {
				// Codes from EditUserThread: 0 shows the spinner, 1 means the server accepted the
				// new password, and -1 means the call failed.
				switch (msg.what) {
				// 修改失败
				case -1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "修改失败");
					break;
				// 服务器更新
				case 0:
					// The dialog is shown before its message is set; the text then appears while
					// it is already on screen.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在修改登录密码...");
					break;
				// 更新成功
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.toastS(myActivity, "系统登录密码修改成功");
					break;
				default:
					break;
				}
			}
		}
	}
}
