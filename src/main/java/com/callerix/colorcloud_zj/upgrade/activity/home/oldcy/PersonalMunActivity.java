/*
 * Loads the current reader's reviews as soon as the screen opens and shows them along with their
 * count. The request body is a ReviewMine carrying the reader ID, serialised to JSON and posted in
 * the "data" field. The callback closes the loading dialog, then either fills the list or sets the
 * count to 0 and shows a toast.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewMine;
import com.callerix.colorcloud_zj.upgrade.bean.ReviewMineResultBean;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class PersonalMunActivity extends BaseActivity {
	private ListView mListView;
	private TextView tv_num;
	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_mun);

		tv_num = (TextView) findViewById(R.id.num);
		mListView = (ListView) findViewById(R.id.mlistview);
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both callbacks dismiss this dialog first, whatever the outcome.
		dialog_loading.show();
		ReviewMine mReviewMine=new ReviewMine();
		mReviewMine.setReader(reader.getRdid());
		gson=new Gson();
		String json=gson.toJson(mReviewMine);
		RequestParams params = new RequestParams();
		params.addBodyParameter("data", json);
		// Prints the request as a query-string URL to standard output; the actual call below is a
		// POST.
		System.out.println(HttpUrls.REVIEW_MINE_URL+"?data="+json);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.REVIEW_MINE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String resultJSON = responseInfo.result;
						// Only a body wrapped in braces is parsed; anything else is reported as a
						// network problem with a count of 0.
						if (resultJSON.startsWith("{")&&resultJSON.endsWith("}")) {
							Gson gson = new Gson();
							ReviewMineResultBean mBean = gson.fromJson(resultJSON, ReviewMineResultBean.class);
							// On "success" the count shows the number of reviews and a new adapter
							// is set on each load; any other message is shown as a toast with the
							// count at 0.
							if (mBean.getMessage().equals("success")) {
								List<ReviewMineResultBean.ReviewMineResult> reviews=mBean.getReviews();
								tv_num.setText(reviews.size()+"");
								PersonalMunAdapter adapter=new PersonalMunAdapter(PersonalMunActivity.this, reviews);
								mListView.setAdapter(adapter);
							}else{
								tv_num.setText(0+"");
								UIs.showToast(PersonalMunActivity.this, mBean.getMessage(), 0);
							}
						}else{
							tv_num.setText(0+"");
							UIs.showToast(PersonalMunActivity.this, R.string.network_not_available, 0);
						}
				
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						tv_num.setText(0+"");
						UIs.showToast(PersonalMunActivity.this, R.string.network_not_available, 0);
					}
				});
	}

}
