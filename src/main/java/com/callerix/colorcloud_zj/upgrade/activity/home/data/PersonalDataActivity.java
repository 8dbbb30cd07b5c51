/*
 * Fills a read-only profile screen once, in onCreate: name, card id and sex come from the
 * logged-in reader, and phone and address from intent extras. Nothing is refreshed later, so
 * changes appear only when the screen is opened again.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.data;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;

/**
 * 个人资料：姓名、证号、性别来自登录读者，电话和通讯地址由首页传入
 */
public class PersonalDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);

		((TextView) findViewById(R.id.tv_bar)).setText(R.string.tv_personal_data);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_reader_name)).setText(reader.getName());
		((TextView) findViewById(R.id.tv_reader_code)).setText(reader.getRdid());
		((TextView) findViewById(R.id.tv_reader_sex)).setText(reader.getSex());
		((TextView) findViewById(R.id.tv_reader_phone)).setText(getIntent().getStringExtra("phone"));
		((TextView) findViewById(R.id.tv_reader_address)).setText(getIntent().getStringExtra("postaddr"));
	}
}
