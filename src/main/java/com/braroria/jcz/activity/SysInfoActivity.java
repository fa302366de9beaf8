/*
 * Shows either activation and user details or device details as title–content rows, chosen by the
 * "type" extra (TYPE_USER or TYPE_DEVICE). setView wires a header whose left button closes the
 * screen, then init sets the title and calls the matching loader. Each loader builds maps keyed
 * "title" and "content", then binds them through a SimpleAdapter to list_item_sysinfo. An
 * exception inside a loader is logged and leaves the list unbound.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统信息显示
 * 
 *
 */
public class SysInfoActivity extends Activity  implements  View.OnClickListener {
	/**
	 * Public so launching code can pass one of these values as the "type" extra.
	 */
	public static final int TYPE_USER = 1;
	public static final int TYPE_DEVICE = 2;
	
	private TextView textViewTitle = null;
	private ListView listViewSysInfo = null;
	
	/**
	 * Overwritten in init. getInt returns 0 when "type" is absent, so neither branch runs and the
	 * title and list stay empty.
	 */
	private int infoType = TYPE_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the left header button is handled; the right one is hidden in setView.
		if(v.getId() == R.id.buttonLeft){ finish(); }
	}
	
	private void setView(){
		setContentView(R.layout.activity_sysinfo);
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
		listViewSysInfo = (ListView)findViewById(R.id.listViewSysInfo);
	}

	private void init() {
		Intent intent = getIntent();
		infoType = intent.getExtras().getInt("type");
		if (infoType == TYPE_USER) {
			textViewTitle.setText("用户信息");
			loadUserInfo();
		} else if (infoType == TYPE_DEVICE) {
			textViewTitle.setText("设备信息");
			loadDeviceInfo();
		}
	}

	/**
	 * Rows appear in a fixed order: company code, company name, device number, SIM serial number,
	 * operator.
	 */
	private void loadUserInfo() {
		try {
			// 设置列表 
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			Map<String, String> mapCompanyId = new HashMap<String, String>();
			String content = Settings.getCompanyId();
			// Blank or whitespace-only values show as "未激活". A null value would throw here, and
			// the catch would leave the whole list unbound.
			if (content.trim().length() <= 0) {
				content = "未激活";
			}
			mapCompanyId.put("title", "企业编码");
			mapCompanyId.put("content", content);
			list.add(mapCompanyId);

			Map<String, String> mapCompanyName = new HashMap<String, String>();
			content = Settings.getCompanyName();
			if (content.trim().length() <= 0) {
				content = "未激活";
			}
			mapCompanyName.put("title", "企业名称");
			mapCompanyName.put("content", content);
			list.add(mapCompanyName);

			Map<String, String> mapDeviceNum = new HashMap<String, String>();
			mapDeviceNum.put("title", "设备编号");
			// The device number is shown as returned, with no blank check.
			mapDeviceNum.put("content", Settings.getDeviceNum());
			list.add(mapDeviceNum);

			Map<String, String> mapSimId = new HashMap<String, String>();
			// An absent SIM shows "无SIM卡"; in any other SIM state the serial number is asked from
			// MyDevice.
			if (MyDevice.getSimSate(this) == TelephonyManager.SIM_STATE_ABSENT) {
				content = "无SIM卡";
			} else {
				content = MyDevice.getSimSerialNumber(this);
			}
			mapSimId.put("title", "SIM卡序列号");
			mapSimId.put("content", content);
			list.add(mapSimId);

			Map<String, String> mapOperator = new HashMap<String, String>();
			content = Settings.getUserName();
			if (content.trim().length() <= 0) {
				// A blank operator name shows as "未设置".
				content = "未设置";
			}
			mapOperator.put("title", "操作人");
			mapOperator.put("content", content);
			list.add(mapOperator);

			// 绑定列表至ListView
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.list_item_sysinfo, 
					new String[] { "title", "content" },
					new int[] { R.id.textViewTitle, R.id.textViewContent });
			// SimpleAdapter copies "title" into textViewTitle and "content" into textViewContent
			// for each row.
			listViewSysInfo.setAdapter(adapter);

		} catch (Exception x) {
			MyLog.e("SysInfoActivity->loadUserInfo()" + x.getMessage());
		} finally {

		}
	}

	/**
	 * Builds rows for device id, OS version, program directory, screen size, SIM serial, phone
	 * type and current date, in that order.
	 */
	private void loadDeviceInfo() {
		try {
			// 设置列表 
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			Map<String, String> mapDeviceId = new HashMap<String, String>();
			mapDeviceId.put("title", "设备编号");
			mapDeviceId.put("content", MyDevice.getDeviceId(this));
			list.add(mapDeviceId);

			Map<String, String> mapOsVersion = new HashMap<String, String>();
			mapOsVersion.put("title", "Android 版本");
			mapOsVersion.put("content", MyDevice.getOsVersion());
			list.add(mapOsVersion);

			Map<String, String> mapSDcard = new HashMap<String, String>();
			mapSDcard.put("title", "程序目录");
			// The storage path is shown only when MyDevice reports a card present; otherwise the
			// row says none is inserted.
			if (MyDevice.isHasSD()) {
				mapSDcard.put("content", MyFile.getSDPath());
			}else{
				mapSDcard.put("content", "未插入存储卡");
			}
			list.add(mapSDcard);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Map<String, String> mapDip = new HashMap<String, String>();
			mapDip.put("title", "屏幕分辨率");
			// Height comes first, so a portrait screen 1080 pixels wide and 1920 high shows "1920
			// X 1080".
			mapDip.put("content", dm.heightPixels + " X " + dm.widthPixels);
			list.add(mapDip);

			Map<String, String> mapSimId = new HashMap<String, String>();
			mapSimId.put("title", "SIM卡序列号");
			if (MyDevice.getSimSate(this) == TelephonyManager.SIM_STATE_ABSENT) {
				mapSimId.put("content", "无SIM卡");
			} else {
				mapSimId.put("content", MyDevice.getSimSerialNumber(this));
			}
			list.add(mapSimId);
			
			Map<String, String> mapPhoneType = new HashMap<String, String>();
			mapPhoneType.put("title", "手机类型");
			// Phone types other than CDMA, GSM and NONE leave the content key unset for this row.
			switch (MyDevice.getPhoneType(this)) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				mapPhoneType.put("content", "CDMA信号");
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				mapPhoneType.put("content", "GSM信号");
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				mapPhoneType.put("content", "无信号");
				break;
			}
			list.add(mapPhoneType);
			
			Map<String, String> mapDateTime = new HashMap<String, String>();
			mapDateTime.put("title", "设备当前日期");
			// Current device date and time as formatted by MyDateTime.
			mapDateTime.put("content", MyDateTime.getNowLong(false));
			list.add(mapDateTime);
			
			// 绑定列表至ListView
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.list_item_sysinfo, 
					new String[] { "title", "content" },
					new int[] { R.id.textViewTitle, R.id.textViewContent });
			listViewSysInfo.setAdapter(adapter);

		} catch (Exception x) {
			MyLog.e("SysInfoActivity->loadDeviceInfo()" + x.getMessage());
		} finally {

		}
		
	}

	
	
}
