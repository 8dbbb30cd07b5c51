/*
 * Collects feedback text and an optional contact and posts them for the signed-in reader. On
 * submit the text is trimmed and checked for emptiness and the network is checked; then
 * sendFeedback wraps reader, content and contact in a JSON "data" body and posts it to
 * HttpUrls.feedback_url. A "success" reply in any letter case shows a thanks toast and closes the
 * screen, and every other outcome shows an error toast and keeps it open.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.JsonMessage;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_feedback, et_feedback_link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		((TextView) findViewById(R.id.tv_bar)).setText(R.string.tv_feedback);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback_link = (EditText) findViewById(R.id.et_feedback_link);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			String content = et_feedback.getText().toString().trim();
			// The check comes after trim, so text made only of spaces counts as empty and is never
			// sent.
			if (TextUtils.isEmpty(content)) {
				UIs.showDialogNull(this, R.string.name_feedback_null);
			} else if (netWorkUtil.isNetworkAvailable()) {
				// An empty contact field is still sent, as an empty string.
				sendFeedback(content, et_feedback_link.getText().toString().trim());
			} else {
				UIs.ShowNetWorkErr(this);
			}
			break;
		}
	}

	/**
	 * 反馈内容以 JSON 放在 "data" 参数中：{"reader":读者证号,"content":内容,"contact":联系方式}
	 */
	private void sendFeedback(String content, String contact) {
		// LinkedHashMap keeps insertion order, so the serialized keys always follow the put order.
		Map<String, String> feedback = new LinkedHashMap<String, String>();
		feedback.put("reader", reader.getRdid());
		feedback.put("content", content);
		feedback.put("contact", contact);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", new Gson().toJson(feedback));
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.feedback_url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialogDismiss();
						String result = responseInfo.result;
						// The && chain parses only a non-null reply that passed the JSON check; a
						// failed check or any other message falls through to the error toast.
						if (result != null && utility.isJson(result)
								&& "success".equalsIgnoreCase(new Gson().fromJson(result, JsonMessage.class).getMessage())) {
							UIs.showToast(FeedbackActivity.this, R.string.tv_feedback_ok, Toast.LENGTH_SHORT);
							// The screen closes only on success, so after an error the typed text
							// is still there to resend.
							finish();
						} else {
							UIs.showToast(FeedbackActivity.this, R.string.tv_feedback_err, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialogDismiss();
						UIs.showToast(FeedbackActivity.this, R.string.tv_feedback_err, Toast.LENGTH_SHORT);
					}
				});
	}
}
