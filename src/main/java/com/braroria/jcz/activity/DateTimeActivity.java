/*
 * Shows a date picker and returns the picked date as a "date" extra with RESULT_OK, or
 * RESULT_CANCELED on cancel.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.braroria.jcz.R;

public class DateTimeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选取日期:");
		setContentView(R.layout.activity_datetime);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonOK:
			DatePicker dpd=(DatePicker) findViewById(R.id.datePickerDate);
			int year = dpd.getYear();
			// DatePicker months are zero-based, so one is added. %02d pads month and day to two
			// digits, so month index 2 and day 5 give 03 and 05.
			int month = dpd.getMonth()+1;
			int day = dpd.getDayOfMonth();
			String date = String.format("%02d-%02d-%02d", year,month,day);
			Intent dataint = new Intent();
			dataint.putExtra("date", date);
			setResult(Activity.RESULT_OK,dataint);
			finish();
			break;
		case R.id.buttonCancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}

	}

}
