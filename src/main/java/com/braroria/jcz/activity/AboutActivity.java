/*
 * Shows a static about screen with a fixed title. The layout's build text is prefixed with the app
 * version, and the screen closes when the left header button is tapped.
 */
package com.braroria.jcz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroria.jcz.R;
import com.braroria.utils.MyApp;

public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView textViewTitle = null;
	private TextView textViewBuild = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buttonLeft) finish();
	}
	private void setView() {
		setContentView(R.layout.activity_about);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewBuild = (TextView) findViewById(R.id.textViewBuild);
		textViewTitle.setText("关于");
		// Keeps the build text already in the layout and puts the version string in front of it.
		textViewBuild.setText("版本：V"+MyApp.getVersion(this)+" "+textViewBuild.getText().toString());
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		// The right header button has no role on this screen, so it is removed from the layout.
		findViewById(R.id.buttonRight).setVisibility(View.GONE);
	}
}
