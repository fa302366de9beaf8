/*
 * Handles login, either for an existing user or while registering a new one. setView binds the
 * widgets and fills in the last saved id and name. init prepares the database and the Login
 * helper; if the database cannot be set up, the dialog it shows ends the process. Tapping the id
 * or name field opens ShiftUserActivity, and onActivityResult copies the chosen user back into the
 * form. A login click runs inputCheck first, then starts LoginThread on a background thread. That
 * thread posts codes 1, 2, 0 or -1 to MyHandler, which updates the status text, opens HomeActivity
 * on 0, or re-enables the button on -1.
 */
package com.braroria.jcz.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.activity.ShiftUserActivity;
import com.braroria.jcz.activity.home.HomeActivity;
import com.braroria.jcz.impls.Login;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.impls.User;
import com.braroria.jcz.models.UserInfo;
import com.braroria.jcz.utils.MyUtils;
import com.braroria.utils.MyMsg;

import java.lang.ref.WeakReference;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Only results carrying this request code are read in onActivityResult.
	 */
	private final int REQ_CODE_USER = 1;
	
	private TextView mTxtMessage = null;
	private EditText mEdtPoliceId = null;
	private EditText mEdtPoliceName = null;
	private EditText mEdtPwd = null;
	private CheckBox mCkbNewUser = null;
	private CheckBox mCkbShowPwd = null;
	private Button mBtnLogin = null;
	
	/**
	 * Captured from the checkbox when login is clicked, because LoginThread reads this value
	 * rather than the checkbox.
	 */
	private boolean mIsNewUser = false;
	
	private Login login = null;
	private UserInfo user = null;
	private MyHandler myHandler = null;

	/**
	 * Key of the user picked in ShiftUserActivity; LoginThread uses it as the Id for an existing
	 * user, and it stays empty if no user was picked.
	 */
	private String userKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}

	@Override
	protected void onDestroy() // 结束Activity,执行onDestroy()方法
	{
		// Clearing myHandler makes LoginThread.sendMessage skip any messages posted after destroy.
		login = null;
		myHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick is applied; the extras user_name, user_id and user_key fill the
		// two fields and userKey.
		if (requestCode == REQ_CODE_USER && resultCode == RESULT_OK) {
			String userName = data.getExtras().getString("user_name");
			mEdtPoliceId.setText(data.getExtras().getString("user_id"));
			this.userKey = data.getExtras().getString("user_key");
			mEdtPoliceName.setText(userName);
		}
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnLogin) {
			if (!MyUtils.initDatabase(this))
				MyMsg.info(this, "存储卡不存在");
			else if (inputCheck()) {
				// Disabling the button stops a second login thread from starting; only the -1
				// result enables it again.
				mBtnLogin.setEnabled(false);
				mBtnLogin.setFocusable(false);
				mBtnLogin.setFocusableInTouchMode(false);
				
				mIsNewUser = mCkbNewUser.isChecked();

				// 登录操作
				LoginThread loginThread = new LoginThread(this);
				Thread thread = new Thread(loginThread);
				thread.start();
			}
		} else if (viewId == R.id.edtPoliceId || viewId == R.id.edtPoliceName) {
			// The fields are only editable while new-user is checked, so otherwise a tap opens the
			// picker instead, and only when some user exists.
			if (!mCkbNewUser.isChecked()) {
				if (User.isExist(this)) {
					Intent intent = new Intent(this, ShiftUserActivity.class);
					startActivityForResult(intent, REQ_CODE_USER);
				} else {
					MyMsg.info(this, "暂无用户，请添加新用户！");
				}
			}
		}
	}

	private void init() {
		if (!MyUtils.initDatabase(this)){
			// If the database is missing, login, myHandler and user remain null and the dialog
			// button ends the process.
			MyMsg.infoClose(this, "存储卡不存在",
						new DialogInterface.OnClickListener()
					    {
							public void onClick(DialogInterface dialog, int which)
							{
								// 结束应用
								System.exit(0);
							}
					    });
		}
		else
		{
			// login and myHandler are created only on this path, and the later click handling and
			// LoginThread use both.
			login = new Login();
			myHandler = new MyHandler(this);
			user = new UserInfo();
			login.initDatabase(this);
			login.setDeviceId(this);
			login.initConfig(this);
		}
	}
	
	private void setView() {
		setContentView(R.layout.activity_login);
		mEdtPoliceId = (EditText) findViewById(R.id.edtPoliceId);
		// The fields start with the saved user and are read-only until new-user is checked.
		mEdtPoliceId.setText(Settings.getUserId());
		mEdtPoliceId.setFocusable(false); // 默认值为不可编辑
		mEdtPoliceId.setOnClickListener(this);
		mEdtPoliceName = (EditText) findViewById(R.id.edtPoliceName);
		mEdtPoliceName.setText(Settings.getUserName());
		mEdtPoliceName.setFocusable(false); // 默认值为不可编辑
		mEdtPoliceName.setOnClickListener(this);

		mCkbNewUser = (CheckBox) findViewById(R.id.ckbNewUser);
		mCkbNewUser.setChecked(false);
		// A single listener class serves both checkboxes and branches on the view id.
		mCkbNewUser.setOnCheckedChangeListener(new MyCkbOnCheckedChangeListener());
		mCkbShowPwd = (CheckBox) findViewById(R.id.ckbShowPwd);
		mCkbShowPwd.setOnCheckedChangeListener(new MyCkbOnCheckedChangeListener());

		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(this);
		mTxtMessage = (TextView) findViewById(R.id.txtMessage);
		mTxtMessage.setText("");
		mEdtPwd = (EditText) findViewById(R.id.edtPwd);
	}
	
	private final class MyCkbOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			int viewId = buttonView.getId();
			// 注册用户
			if (viewId == R.id.ckbNewUser)
			{
				if (isChecked)
				{
					mEdtPoliceId.setText("");
					mEdtPoliceName.setText("");
				}
				else
				{
					mEdtPoliceId.setText("");
					mEdtPoliceName.setText("");
				}
				// Both branches above clear the fields, so the checked state only decides whether
				// the fields can take focus.
				mEdtPoliceId.setFocusable(isChecked);
				mEdtPoliceId.setFocusableInTouchMode(isChecked);
				mEdtPoliceName.setFocusable(isChecked);
				mEdtPoliceName.setFocusableInTouchMode(isChecked);
			}
			// 显示密码
			else if (viewId == R.id.ckbShowPwd)
			{
				if (isChecked)
				{
					//显示
					mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} 
				else
				{
					//隐藏
					mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				//设置光标位置
				CharSequence text = mEdtPwd.getText();
				if(text instanceof Spannable)
				{
					Spannable spanText = (Spannable)text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	}
	
	/**
	 * Trims the fields into user and returns false at the first failure, with a toast. When
	 * userType is not "1", only a name is required; otherwise both id and name are needed. A new
	 * user who already exists is rejected. The password must not be empty, and for an existing
	 * user it must pass login.checkPwd, or the field is cleared. Example: userType "1", id filled,
	 * name empty, new-user checked: the form asks for the name, focuses that field and returns
	 * false.
	 */
	private boolean inputCheck() {
		// 警号
		user.userId = mEdtPoliceId.getText().toString().trim();
		user.userName = mEdtPoliceName.getText().toString().trim();
		user.userPwd = mEdtPwd.getText().toString().trim();

		// 用户
		if (!user.userType.equals("1")) {
			// 操作人姓名
			if (user.userName.length() <= 0) {
				if (mCkbNewUser.isChecked()) {
					// 提示
					MyMsg.toastS(this, "请填写用户姓名");
					mEdtPoliceName.requestFocus();
				} else
					MyMsg.toastS(this, "请选择用户");
				return false;
			}
			// 用户是否已存在
			else {
				// 新用户
				if (mCkbNewUser.isChecked()) {
					if (User.isExistUser(false, user)) {
						// 提示
						MyMsg.toastS(this, "该用户已存在");
						return false;
					}
				}
			}
		}
		// 警员
		else {
			// 警员编号
			if (user.userId.length() <= 0) {
				if (mCkbNewUser.isChecked()) {
					// 提示
					MyMsg.toastS(this, "请填写警员编号");
					mEdtPoliceId.requestFocus();
				} else
					MyMsg.toastS(this, "请选择警员");
				return false;
			}
			// 警员姓名
			else if (user.userName.length() <= 0) {
				if (mCkbNewUser.isChecked()) {
					// 提示
					MyMsg.toastS(this, "请填写警员姓名");
					mEdtPoliceName.requestFocus();
				} else
					MyMsg.toastS(this, "请选择警员");
				return false;
			}
			// 警员姓名是否已存在
			else {
				// 新警员
				if (mCkbNewUser.isChecked()) {
					if (User.isExistUser(false, user)) {
						// 提示
						MyMsg.toastS(this, "该用户已存在");
						return false;
					}
				}
			}
		}
		// 登录密码
		if (user.userPwd.length() <= 0) {
			MyMsg.toastS(this, "请输入登录密码");
			mEdtPwd.requestFocus();
			return false;
		} else {
			// 登录密码错误
			if (!mCkbNewUser.isChecked()) {
				if (!login.checkPwd(this, user)) {
					MyMsg.toastS(this, "登录密码错误");
					mEdtPwd.setText("");
					mEdtPwd.requestFocus();
					return false;
				}
			}
		}
		return true;
	}
	
	class LoginThread implements Runnable
	{	
		private Context context;
		
		public LoginThread(Context context)
		{
			this.context = context;
		}

		public void run()
		{
			// 执行
			UserInfo userInfo = new UserInfo();
			// Any exception in these steps sends -1 and returns, so 0 is sent only after every
			// step has finished.
			try 
			{
				sendMessage(1);
				
				// 清空运行日志
				login.clearLog(context);

				sendMessage(2);
								
				// 保存用户信息
				userInfo.userId = mEdtPoliceId.getText().toString().trim();
				Settings.setUserId(userInfo.userId);
				userInfo.userName = mEdtPoliceName.getText().toString().trim();
				Settings.setUserName(userInfo.userName);
				userInfo.userPwd = mEdtPwd.getText().toString().trim();
				Settings.setPassword(userInfo.userPwd);
				// 用户类型
				userInfo.userType = Settings.getUserType();

				// 录入新用户
				if (mIsNewUser) {
					userInfo.Id = User.createUserId(LoginActivity.this);
					User.addNew(userInfo);
				} else
					userInfo.Id = userKey;
				
				// 初始化变量
				login.initVariable(context);

			} catch (Exception e) { // 登录失败
				sendMessage(-1);
				return;
			}
			// 完成登录
			sendMessage(0);
		}
		
		private void sendMessage(int messageId)
		{
			// Skipped once onDestroy has cleared myHandler.
			if (null != myHandler)
			{
				Message message = new Message();
				message.what = messageId;
				myHandler.sendMessage(message);
			}
		}
	};
	
	/**
	 * The activity is held through a weak reference, so queued messages do not keep it alive;
	 * messages that arrive after it is collected are ignored.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<LoginActivity> refActivity;

		public MyHandler(LoginActivity myActivity) { // 外界为此Handler传入一个持有的Activity实例

			refActivity = new WeakReference<LoginActivity>(myActivity);

		}

		public void handleMessage(Message msg) { // 接收外界发来的消息

			super.handleMessage(msg);

			LoginActivity myActivity = refActivity.get(); // 获取持有的Activity实例
			if (null != myActivity) {
				switch (msg.what) {
				case 1:
					myActivity.mTxtMessage.setText("正在初始化，请稍后...");
					break;
				case 2:
					myActivity.mTxtMessage.setText("正在登录，请稍后...");
					break;
				// On success the status is cleared, HomeActivity is opened, this activity
				// finishes, and a fade transition is applied.
				case 0: // 完成登录，跳转画面
					myActivity.mTxtMessage.setText("");
					Intent intent = new Intent(myActivity, HomeActivity.class);
					myActivity.startActivity(intent);
					myActivity.finish();
					myActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // 效果渐显
					break;
				// On failure the button is enabled and focusable again so the user can retry.
				case -1: // 登录失败，显示信息
					myActivity.mBtnLogin.setEnabled(true);
					myActivity.mBtnLogin.setFocusable(true);
					myActivity.mBtnLogin.setFocusableInTouchMode(false);
					myActivity.mTxtMessage.setText("登录失败，请重新登录");
					break;
				default:
					break;
				}
			}
		}

	}
}
