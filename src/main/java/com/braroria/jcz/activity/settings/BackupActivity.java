/*
 * Settings screen that backs up app data into a folder under the SD path plus "HDJCZ/BACKUP/" and
 * restores from a chosen folder. Folder names are shown in a spinner after MyDateTime.toLong, and
 * the selected one is turned back with toShort into comebackDate, which the restore thread reads.
 * Backup and restore each run on a plain Thread and report through runMessage, stopMessage and
 * reloadSpinner. These post to MyHandler on the main thread, which drives a progress dialog and
 * rebuilds the spinner. MyHandler holds the activity only weakly, and onDestroy clears that link
 * so late worker messages are dropped.
 */
package com.braroria.jcz.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Backup;
import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

public class BackupActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Button buttonBackup;
	private Button buttonComeback;
	private TextView textViewTitle;

	private Spinner spinnerBakupFile;
	private ArrayAdapter<String> adapter;
	private String[] folders;
	private String comebackDate;

	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_backup);
		setView();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 备份、恢复线程的消息不再回到已销毁的界面
		myHandler.refActivity.clear();
		// The dialog was built on this activity, so it is dismissed before the window goes away.
		myHandler.progressDialog.dismiss();
		super.onDestroy();
		adapter = null;
		folders = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the displayed label back to a folder name. The placeholder that getBackupDirectory
		// inserts when no folders exist is checked here, and the restore button is already
		// disabled in that case.
		comebackDate = MyDateTime.toShort(folders[position]);
		if (comebackDate.equals("没有备份文件")) {
			MyMsg.info(this, "您还没有进行过数据备份");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		// When isFastDoubleClick returns true, the click is ignored.
		if (MyClickUtils.isFastDoubleClick()) {

		} else {
			switch (v.getId()) {
			case R.id.buttonBackup:
				MyMsg.confirm(this, "确定要备份吗？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The work runs off the main thread, and its progress reaches the
								// UI only through handler messages.
								BackupThread backup = new BackupThread();
								Thread backupThread = new Thread(backup);
								backupThread.start();
							}
						});
				break;
			case R.id.buttonComeback:
				MyMsg.confirm(this, "确定要恢复吗？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 开线程执行恢复操作
								ComebackThread comeback = new ComebackThread();
								Thread comebackThread = new Thread(comeback);
								comebackThread.start();
							}
						});
				break;
			case R.id.buttonLeft:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void setView() {
		buttonBackup = (Button) findViewById(R.id.buttonBackup);
		buttonComeback = (Button) findViewById(R.id.buttonComeback);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("备份与恢复");

		spinnerBakupFile = (Spinner) findViewById(R.id.spinnerBakupFile);
		spinnerBakupFile.setPrompt("请选择数据恢复时间");

		buttonBackup.setOnClickListener(this);
		buttonComeback.setOnClickListener(this);

		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
	}

	private void init() {
		folders = null;
		comebackDate = "";
		adapter = null;
		// Created before spinnerInit so the progress dialog and the message target exist before
		// any worker can start.
		myHandler = new MyHandler(this);
		spinnerInit();
	}

	private void spinnerInit() {
		// 取得目录下的子目录
		getBackupDirectory();
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, folders);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinnerBakupFile.setAdapter(adapter);
		// 添加事件Spinner事件监听
		spinnerBakupFile.setOnItemSelectedListener(this);
	}

	/**
	 * 取得目录下的子目录
	 */
	private void getBackupDirectory() {
		// File.list returns null when this directory does not exist, which leads to the
		// placeholder branch below.
		String path = MyFile.getSDPath() + "HDJCZ/BACKUP/";
		File f = new File(path);
		// 目录检测过滤
		folders = f.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return true;
			}
		});
		if (folders != null && folders.length > 0) {
			int len_i = folders.length;
			for (int i = 0; i < len_i; i++) {
				// Names are replaced in place with their display form, and onItemSelected converts
				// them back.
				folders[i] = MyDateTime.toLong(folders[i]);
			}
			spinnerBakupFile.setEnabled(true);
			buttonComeback.setEnabled(true);
		} else {
			// The single placeholder keeps the adapter non-empty while the spinner and restore
			// button are disabled.
			folders = new String[] { "没有备份文件" };
			spinnerBakupFile.setEnabled(false);
			buttonComeback.setEnabled(false);
		}
	}

	private void runMessage(String msg) {
		if (myHandler != null) {
			Bundle b = new Bundle();
			b.putString("msg", msg);
			Message msgTmp = new Message();
			msgTmp.setData(b);
			// what 0 shows or updates the progress dialog. stopMessage uses 1 and reloadSpinner
			// uses 2, matching the switch in MyHandler.
			msgTmp.what = 0;
			myHandler.sendMessage(msgTmp);
		}
	}

	private void stopMessage(String msg) {
		if (myHandler != null) {
			Bundle b = new Bundle();
			b.putString("msg", msg);
			Message msgTmp = new Message();
			msgTmp.setData(b);
			msgTmp.what = 1;
			myHandler.sendMessage(msgTmp);
		}
	}

	private void reloadSpinner() {
		if (myHandler != null) {
			Message msgTmp = new Message();
			msgTmp.what = 2;
			myHandler.sendMessage(msgTmp);
		}
	}

	/** 数据备份线程 */
	class BackupThread implements Runnable {

		public void run() {
			runMessage("开始备份数据...");
			Backup backup = new Backup();
			// The folder name comes from MyDateTime.getNowShort, and the folder is created if
			// missing.
			String backupPath = MyFile.getSDPath() + "HDJCZ/BACKUP/"
					+ MyDateTime.getNowShort() + File.separator;
			if (!MyFile.isExistPath(backupPath)) {
				MyFile.createDirectory(backupPath);
			}
			// 数据备份
			runMessage("正在备份检查站数据...");
			// The steps run in a fixed order, and the first failing step ends the run with a
			// failure message. The photo step's result is not checked, so it never stops the run.
			if (!backup.backupJCZ(backupPath)) {
				// 失败
				stopMessage("数据备份失败");
			} else {
				runMessage("正在备份用户数据...");
				// 用户数据备份
				if (!backup.backupUser(backupPath)) {
					// 失败
					stopMessage("数据备份失败");
				} else {
					runMessage("正在备份核查数据...");
					if (!backup.backupCheck(backupPath)) {
						stopMessage("数据备份失败");
					} else {
						runMessage("正在备份照片...");
						backup.backupPhoto(backupPath);
						runMessage("正在备份日志...");
						if (!backup.backupLog(backupPath)) {
							stopMessage("数据备份失败");
						} else {
							// Sent before the success message so the spinner is rebuilt to include
							// the new folder. The handler handles both messages in this order.
							reloadSpinner();
							stopMessage("数据备份成功");
						}
					}
				}
			}
		}
	}

	/** 数据恢复线程 */
	class ComebackThread implements Runnable {

		public void run() {
			runMessage("开始恢复数据...");
			Backup backup = new Backup();
			// comebackDate is read when the thread runs, not when the user confirmed. A missing
			// folder is created, so the recover calls then receive an empty directory.
			String backupPath = MyFile.getSDPath() + "HDJCZ/BACKUP/"
					+ comebackDate + File.separator;
			if (!MyFile.isExistPath(backupPath)) {
				MyFile.createDirectory(backupPath);
			}
			// 数据恢复
			runMessage("正在恢复检查站数据...");
			if (!backup.recoverJCZ(backupPath)) {
				// 失败
				stopMessage("数据恢复失败");
			} else {
				runMessage("正在恢复用户数据...");
				// 用户数据恢复
				if (!backup.recoverUser(backupPath)) {
					// 失败
					stopMessage("数据恢复失败");
				} else {
					runMessage("正在恢复核查数据...");
					if (!backup.recoverCheck(backupPath)) {
						stopMessage("数据恢复失败");
					} else {
						runMessage("正在恢复照片...");
						backup.recoverPhoto(backupPath);
						runMessage("正在恢复日志...");
						if (!backup.recoverLog(backupPath)) {
							stopMessage("数据恢复失败");
						} else {
							stopMessage("数据恢复成功");
						}
					}
				}
			}
		}
	}

	static class MyHandler extends Handler {

		private ProgressDialog progressDialog;
		private WeakReference<BackupActivity> refActivity;

		public MyHandler(BackupActivity myActivity) {
			refActivity = new WeakReference<BackupActivity>(myActivity);
			progressDialog = new ProgressDialog(myActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆圈，就是没有精确的值
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);// 不能取消
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// A null here means the activity was collected or onDestroy cleared the reference, and
			// the message is then dropped.
			BackupActivity myActivity = refActivity.get();
			if (myActivity != null) {
				switch (message.what) {
				case 0:
					if (!progressDialog.isShowing()) {
						// The first progress message opens the dialog, and later ones only replace
						// its text.
						progressDialog.show();
					}
					progressDialog.setMessage(message.getData().getString(
							"msg"));
					break;
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					MyMsg.info(myActivity, message.getData().getString("msg"));
					break;
				case 2:
					// Rescans the backup directory and swaps in a fresh adapter, re-enabling or
					// disabling the spinner and restore button.
					myActivity.spinnerInit();
					break;
				default:
					break;
				}
			}
		}
	}
}
