/*
 * Edits the locally stored profile held in UserService.appUser. onCreate copies nickname, location
 * and gender into the form. The save button writes them back into the same object, persists it
 * through UserService and closes the screen.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.j265.yunnan.model.UserProfile;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.UserService;

/**
 * 编辑个人资料：昵称、性别、所在地，保存在本地（UserService）
 */
public class UserInfoEditActivity extends ActionBarActivity implements View.OnClickListener {

	private EditText edit_nickname;
	private EditText edit_location;
	private RadioGroup radio_gender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("编辑资料");

		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_location = (EditText) findViewById(R.id.edit_location);
		radio_gender = (RadioGroup) findViewById(R.id.radio_gender);
		findViewById(R.id.btn_save).setOnClickListener(this);

		// UserService.appUser must be set before this screen opens, since both onCreate and
		// onClick read it directly.
		UserProfile user = UserService.appUser;
		edit_nickname.setText(user.getNickname());
		edit_location.setText(user.getLocation());
		// Gender codes "m" and "f" pick their own buttons. Anything else, null included, selects
		// the secret option.
		if ("m".equals(user.getGender())) {
			radio_gender.check(R.id.radio_male);
		} else if ("f".equals(user.getGender())) {
			radio_gender.check(R.id.radio_female);
		} else {
			radio_gender.check(R.id.radio_secret);
		}
	}

	@Override
	public void onClick(View v) {
		// The shared profile object is changed in place, so other readers of appUser see the edit
		// even before saveUser2DB runs.
		UserProfile user = UserService.appUser;
		user.setNickname(edit_nickname.getText().toString());
		user.setLocation(edit_location.getText().toString());
		switch (radio_gender.getCheckedRadioButtonId()) {
		case R.id.radio_male:
			user.setGender("m");
			break;
		case R.id.radio_female:
			user.setGender("f");
			break;
		// No selection and the secret button both store "n".
		default:
			user.setGender("n");
			break;
		}
		new UserService(this).saveUser2DB(user);
		SystemUtil.show_msg(this, "保存成功！");
		// The screen closes right after saving, whether or not the user changed anything.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
