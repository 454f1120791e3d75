/*
 * Runs the login screen. When the remember flag was stored, it prefills the user code and password
 * from private shared preferences. It validates credentials with the injected UserService and
 * opens TableActivity on success. The checkbox writes or clears the remember data at once, and a
 * successful login saves the current values again if the box is checked. Back uses a two-press
 * pattern: the first press shows a toast and arms a static flag that a delayed handler message
 * clears after two seconds, and a second press within that window posts the background
 * notification and moves the task back.
 */
package com.prinedex.diancaibao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.obritix.service.TableService;
import com.obritix.service.UserService;
import com.obritix.util.ToastUtil;

public class DiancaibaoActivity extends BaseActivity {
	private static final String USERNAME_KEY = "USERNAME_KEY";
	private static final String PREFERENCE_NAME = "LOGIN_PREFERANCE";
	private static final String PASSWORD_KEY = "PASSWORD_KEY";
	private static final String ISSTORED_KEY = "ISSTORED_KEY";

	private TextView password;
	private Button loginButton;
	private TextView userCode;
	private Button btnSetting;
	private CheckBox checkBox1;
	@Inject
	TableService tableService;
	@Inject
	UserService userService;
	private SharedPreferences login_preference;
	/**
	 * Static, so the armed state is shared by all instances; it is true only between a first Back
	 * press and the handler message 2000 ms later.
	 */
	private static boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		setTitle("示例软件");
		setContentView(R.layout.login);
		loginButton = (Button) findViewById(R.id.btnSubmit);
		userCode = (TextView) findViewById(R.id.editText1);
		password = (TextView) findViewById(R.id.editText2);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		login_preference = this.getSharedPreferences(PREFERENCE_NAME,
				MODE_PRIVATE);
		// Defaults to false when nothing has been saved yet, which leaves the fields empty.
		boolean isStored = login_preference.getBoolean(ISSTORED_KEY, false);
		if (isStored) {
			userCode.setText(login_preference.getString(USERNAME_KEY, ""));
			password.setText(login_preference.getString(PASSWORD_KEY, ""));
			checkBox1.setChecked(true);
		}
		addListeners();
	}

	private void addListeners() {
		loginButton.setOnClickListener(new NetClickListener() {

			@Override
			public void doOnClick(View v) {
				boolean loginsuccess = userService.validateUser(userCode.getText().toString(), password.getText()
						.toString());
				if (loginsuccess) {
					SharedPreferences.Editor edit = login_preference.edit();
					// Writes only when the box is checked, so the saved values match the ones just
					// used to log in; the remember flag itself is set by the checkbox listener.
					updateStoredOperatorInfo(edit);
					Intent intent = new Intent(DiancaibaoActivity.this,
							TableActivity.class);
					DiancaibaoActivity.this.startActivity(intent);
				} else {
					ToastUtil.showToast("登录失败");
				}
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View thisView) {
				Intent intent = new Intent(DiancaibaoActivity.this,
						SettingActivity.class);
				DiancaibaoActivity.this.startActivity(intent);
			}
		});
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor edit = login_preference.edit();
						if (isChecked) {
							edit.putBoolean(ISSTORED_KEY, true);
							edit.putString(USERNAME_KEY, userCode.getText()
									.toString());
							edit.putString(PASSWORD_KEY, password.getText()
									.toString());
							edit.commit();
						} else {
							// Only the flag is cleared; the stored strings remain, but doOnCreate
							// no longer reads them because it checks the flag first.
							edit.putBoolean(ISSTORED_KEY, false);
							edit.commit();
						}
					}
				});
	}

	private void updateStoredOperatorInfo(SharedPreferences.Editor edit) {
		if (checkBox1.isChecked()) {
			// 如果选中，保存到SharedPreferences
			edit.putString(USERNAME_KEY, userCode.getText().toString());
			edit.putString(PASSWORD_KEY, password.getText().toString());
			edit.commit();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back never reaches BaseActivity.onKeyDown here, so the login screen does not call
		// goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后台运行",
					Toast.LENGTH_SHORT).show();
			// E.g. Back at t=0 arms the flag; a second press before t=2000 ms backgrounds the app,
			// otherwise the message resets the flag and the next press only shows the toast again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			addNotification();
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.options, menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Order 102 marks the exit entry of the options menu, which shuts down through the session
		// application.
		if (item.getOrder() == 102)// 退出系统
		{
			SessionApplication.instance.exit();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	};

}
