/*
 * Collects an identity card number through an on-screen keypad of digits, X, delete, cancel and
 * OK, starting from the "cardid" extra the caller supplies. Keys edit the text field directly. OK
 * checks the trimmed text with MyIDCard.check at the level from Settings, and only then returns
 * the field text as the "cardid" extra with RESULT_OK. Cancel and the Back key return
 * RESULT_CANCELED.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyIDCard;
import com.braroria.utils.MyMsg;

public class CardIdActivity extends Activity implements View.OnClickListener{

	private EditText editTextCardId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardid);
		
		setTitle("请输入证件号码:");
		
		setView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only sets the cancelled result; the default handling then closes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){			
			setResult(Activity.RESULT_CANCELED);
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Each keypad button appends its character at the end of the text, wherever the cursor is.
		case R.id.buttonNum1:
			editTextCardId.getText().append("1");
			break;
		case R.id.buttonNum2:
			editTextCardId.getText().append("2");
			break;
		case R.id.buttonNum3:
			editTextCardId.getText().append("3");
			break;
		case R.id.buttonNum4:
			editTextCardId.getText().append("4");
			break;
		case R.id.buttonNum5:
			editTextCardId.getText().append("5");
			break;
		case R.id.buttonNum6:
			editTextCardId.getText().append("6");
			break;
		case R.id.buttonNum7:
			editTextCardId.getText().append("7");
			break;
		case R.id.buttonNum8:
			editTextCardId.getText().append("8");
			break;
		case R.id.buttonNum9:
			editTextCardId.getText().append("9");
			break;
		case R.id.buttonNum0:
			editTextCardId.getText().append("0");
			break;
		case R.id.buttonX:
			editTextCardId.getText().append("X");
			break;
			
		case R.id.buttonDel:
			// Removes the last character; with empty text nothing happens.
			int len = editTextCardId.getText().toString().trim().length();
			if(len>0) editTextCardId.getText().delete(len-1, len);
			break;
		case R.id.buttonCancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.buttonOK:
			// When the check fails, a toast is shown and the activity stays open so the number can
			// be corrected.
			if(!MyIDCard.check(editTextCardId.getText().toString().trim(),Settings.getCardIdCheckLevel())){
				MyMsg.toastS(this, "身份证号码有误,请检查");
				return;
			}				
			Intent dataint = new Intent();
			// Returns the untrimmed field text, while the check used the trimmed text.
			dataint.putExtra("cardid", editTextCardId.getText().toString());
			setResult(Activity.RESULT_OK,dataint);
			finish();
			break;
		}
	}
	
	private void setView(){
		editTextCardId = (EditText) findViewById(R.id.editTextCardId);
		Intent intent = getIntent(); 
		Bundle bdl = intent.getExtras();
		// getExtras() must be non-null here, so the launching intent has to carry extras; a
		// missing cardid key leaves the field empty.
		editTextCardId.setText(bdl.getString("cardid"));
		
		findViewById(R.id.buttonNum0).setOnClickListener(this);
		findViewById(R.id.buttonNum1).setOnClickListener(this);
		findViewById(R.id.buttonNum2).setOnClickListener(this);
		findViewById(R.id.buttonNum3).setOnClickListener(this);
		findViewById(R.id.buttonNum4).setOnClickListener(this);
		findViewById(R.id.buttonNum5).setOnClickListener(this);
		findViewById(R.id.buttonNum6).setOnClickListener(this);
		findViewById(R.id.buttonNum7).setOnClickListener(this);
		findViewById(R.id.buttonNum8).setOnClickListener(this);
		findViewById(R.id.buttonNum9).setOnClickListener(this);
		findViewById(R.id.buttonX).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);		
		findViewById(R.id.buttonOK).setOnClickListener(this);		
	}
}
