/*
 * Lets the signed-in reader hand books over to another reader identified by a scanned QR code. The
 * scan gives a reader code and a maximum book count. getBook then fetches the current reader's
 * books, getBookImg adds cover URLs, and the list is shown for the user to tick entries. On
 * confirm, resetBook collects the ticked books and passBook posts them one at a time, each success
 * sending the next. After the last success a timer waits three seconds and posts to handler, which
 * restores the scan screen with a success toast. Any failure stops the chain through showUIS.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.BookBean;
import com.callerix.colorcloud_zj.upgrade.bean.BookImg;
import com.callerix.colorcloud_zj.upgrade.bean.JsonMessage;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("HandlerLeak")
public class PassBookActivity extends BaseActivity {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_bar)
	TextView tv_bar;
	@ViewInject(R.id.tv_confirm)
	TextView tv_confirm;
	@ViewInject(R.id.tv_code)
	TextView tv_code;

	@ViewInject(R.id.lv_mybook)
	ListView mListView;
	@ViewInject(R.id.rlView)
	RelativeLayout rlView;

	@ViewInject(R.id.iv_bg)
	ImageView iv_bg;

	@ViewInject(R.id.gif)
	GifImageView gif;
	/**
	 * 声明适配器
	 */
	private PassBookAdapter adapter;
	/**
	 * Reader code taken from the first part of the scanned string, sent as the "to" field of every
	 * transfer request.
	 */
	private String readerCode;
	/**
	 * Kept as the digit string from the scan and parsed with Integer.parseInt only when
	 * confirming.
	 */
	private String count;// 可传入本数
	/**
	 * Running total that countStr shares across its recursive calls; it must be zero before each
	 * count, so onActivityResult resets it after every check.
	 */
	private int counter = 0;
	/**
	 * Number of transfer requests already sent in the current batch; passBook increments it before
	 * sending, so after a success it is the position of the next book to send.
	 */
	private int index;
	/**
	 * Number of books in the current batch, fixed when the batch starts so the chain knows when to
	 * stop.
	 */
	private int size;
	/**
	 * Screen width from the application, used as the background width when the container is taller
	 * than the 640:938 shape needs.
	 */
	private int width;
	// 定时器执行任务
	private Timer timer = new Timer();

	// 书籍
	private List<BookBean.Book> mList = new ArrayList<BookBean.Book>();
	/**
	 * Books ticked at confirm time, in list order; rebuilt on each confirm and read by passBook by
	 * index.
	 */
	private List<BookBean.Book> mPassBookList = new ArrayList<BookBean.Book>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passbook);
		// Binds the @ViewInject fields; it must run after setContentView so the views exist.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bar.setText(R.string.pass_book);

		width = MyApplication.getWidth();
		tv_code.setVisibility(View.VISIBLE);

		// The adapter starts with the same list object as mList; getBook later replaces mList and
		// getBookImg hands the new list to the adapter, so both keep pointing at the same Book
		// objects.
		adapter = new PassBookAdapter(this, mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Toggles the selection flag on the shared Book object and redraws so the row's
				// checkbox matches; resetBook reads these flags.
				boolean isselect = mList.get(position).isIsselect();
				mList.get(position).setIsselect(!isselect);
				adapter.notifyDataSetChanged();
			}
		});

		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts each confirm with an empty selection so books from an earlier attempt are
				// not counted again.
				mPassBookList.clear();
				mPassBookList = new ArrayList<BookBean.Book>();
				// A cancelled Timer cannot schedule new tasks, so a fresh one replaces it;
				// cancelling also drops a pending success message from an earlier batch.
				timer.cancel();
				timer = new Timer();
				resetBook();
			}
		});

		tv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassBookActivity.this,
						CaptureActivity.class);
				// Type 1 is passed to the scanner, and its result comes back to onActivityResult
				// under request code 0.
				intent.putExtra("type", 1);
				startActivityForResult(intent, 0);
			}
		});
		SetImage();
	}

	/**
	 * 测量图片
	 */
	private void SetImage() {
		// Sizes the background only once the container has been laid out, since its width and
		// height are zero before then.
		final ViewTreeObserver vto2 = rlView.getViewTreeObserver();

		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so the sizing runs only on the first layout pass.
				rlView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Keeps the background at a 640:938 width-to-height shape that fits inside rlView.
				// For a 720x1200 container, 720*938/640 = 1055 (integer division), which is below
				// 1200, so the image is screen-wide and 1055 high. For 720x900 it is 900*640/938 =
				// 614 wide by 900 high.
				if (rlView.getWidth()*938/640 < rlView.getHeight()) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,rlView.getWidth()*938/640);
					// -1 is the value of RelativeLayout.TRUE, so the image is centred in rlView.
					params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
					iv_bg.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							rlView.getHeight()*640/938, rlView.getHeight());
					params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
					iv_bg.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so a pending success message does not reach the handler after the
		// screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 传递选中的书籍
	 *
	 */
	private void resetBook() {
		for (int i = 0; i < mList.size(); i++) {
			BookBean.Book lendBooks = mList.get(i);
			boolean isselect = lendBooks.isIsselect();
			if (isselect) {
				mPassBookList.add(lendBooks);
			}
		}

		// Only a batch of 1 to count books starts a transfer. For example, with count "3" and four
		// books ticked, the limit toast is shown and nothing is sent.
		if (mPassBookList.size() > Integer.parseInt(count)) {
			UIs.showToast(this,String.format(getResources().getString(R.string.recption_num_book), count),0);
		}else if(mPassBookList.size()==0){
			UIs.showToast(this, "请选择要传的书籍！", 0);
		} else {
			if (timer == null) {
				timer = new Timer();
			}
			mListView.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) dialog_loading.findViewById(R.id.tv_content);
			tv.setText(getResources().getString(R.string.passbook_loading));
			gif.setVisibility(View.VISIBLE);
			tv_bar.setText("传输中...");
			if (netWorkUtil.isNetworkAvailable()) {
				// index and size are reset here and passBook is called for the first book only;
				// the rest follow from its success callback.
				index = 0;
				size = mPassBookList.size();
				passBook(mPassBookList.get(0).getBarcode());
			} else {
				// Without a network the batch is dropped and the error screen is shown.
				showUIS();
			}
		}
	}

	/**
	 * 界面调整
	 */
	public void showUIS(){
		// Returns to the scan-ready state: background and scan button shown; list, animation and
		// confirm hidden; title restored. Then shows the fixed error toast.
		rlView.setVisibility(View.VISIBLE);
		tv_code.setVisibility(View.VISIBLE);
		gif.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		tv_confirm.setVisibility(View.GONE);
		tv_bar.setText(getResources().getString(R.string.pass_book));
		UIs.showToast(this, R.string.pass_book_err, 0);
	}

	/**
	 * Message 界面调整
	 * @param message
     */
	public void showUIS(String message){
		// Same reset as the no-argument form, but the toast shows the given server message instead
		// of the fixed error text.
		rlView.setVisibility(View.VISIBLE);
		tv_code.setVisibility(View.VISIBLE);
		gif.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		tv_confirm.setVisibility(View.GONE);
		tv_bar.setText(getResources().getString(R.string.pass_book));
		UIs.showToast(this, message, 0);
	}

	/**
	 * 逐本传递书籍
	 */
	private void passBook(final String barCodeID) {
		// Counting before the request keeps index equal to the number of requests sent. With three
		// books, the first call sends item 0 and sets index to 1, and each success sends item
		// index. After the third success index is 3, no longer below size, so the finish timer is
		// scheduled.
		index++;
		RequestParams params = new RequestParams();
		params.addBodyParameter("to", readerCode);
		params.addBodyParameter("barcode", barCodeID);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.TRANSFERRESOURCE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						// A null or non-JSON body ends the chain with the generic error, and no
						// further books are sent.
						if (result == null || !utility.isJson(result)) {
							showUIS();
							return;
						}
						JsonMessage bean = gson.fromJson(result,
								JsonMessage.class);
						// Case is ignored here, unlike the "success" check in getBook.
						if (bean.getMessage().equalsIgnoreCase("success")) {
							if (index < size) {
								passBook(mPassBookList.get(index).getBarcode());
							} else {
								// The TimerTask runs on the timer's thread, so it only posts a
								// message; handler makes the view changes on the main thread after
								// the three-second pause.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								}, 3000);

							}
						} else {
							// The server's message becomes the toast, and the remaining books are
							// not sent.
							showUIS(bean.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request also stops the chain at the current book.
						showUIS();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; any result other than RESULT_OK leaves the screen
		// unchanged.
		switch (resultCode) {
			case RESULT_OK:
				String str = data.getStringExtra("RESULT");
				// The separator must appear exactly twice and the count must be a number. Only the
				// first two parts are used: "A%&#5%&#x" splits to reader code "A" and count "5".
				if (countStr(str, "%&#") != 2 || !str.split("%&#", -1)[1].matches("\\d+")) {
					// counter is reset on both paths so the next countStr call starts from zero.
					counter = 0;
					UIs.showToast(this, "二维码信息错误！", 0);
					return;
				}
				counter = 0;
				String[] ary = str.split("%&#");
				readerCode = ary[0];
				count = ary[1];
				rlView.setVisibility(View.GONE);
				tv_code.setVisibility(View.GONE);
				if (netWorkUtil.isNetworkAvailable()) {
					// The loading dialog stays up until getBook or getBookImg dismisses it.
					dialog_loading.show();
					getBook();
				} else {
					UIs.showToast(this, R.string.network_not_available, 0);
				}
				break;
		}
	}

	/**
	 * 获取书籍列表
	 */
	private void getBook() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("reader", reader.getRdid());
		params.addBodyParameter("type", "1");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.MYBOOK_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultJSON = responseInfo.result;
						if (resultJSON == null || !utility.isJson(resultJSON)) {
							dismissDialog();
							UIs.showToast(PassBookActivity.this, R.string.network_not_available, 0);
							return;
						}
						Gson gson = new Gson();
						BookBean mBean = gson.fromJson(resultJSON, BookBean.class);
						// Any message other than "success" (exact case) is shown as a toast, and
						// no list is shown.
						if (!mBean.getMessage().equals("success")) {
							dismissDialog();
							UIs.showToast(PassBookActivity.this, mBean.getMessage(), 0);
						} else {
							// Replaces mList with the server's list; the adapter still holds the
							// old one until getBookImg passes this list on.
							mList = mBean.getBook();
							getBookImg();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						UIs.showToast(PassBookActivity.this, R.string.network_not_available, 0);
					}
				});
	}

	/**
	 * 获取书籍封面
	 */
	private void getBookImg() {

		// Sends the ISBNs, in mList order, as JSON of the form {"isbn":[...]} in the "data" field.
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		List<String> isbnList = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			isbnList.add(mList.get(i).getIsbn());
		}
		result.put("isbn", isbnList);
		Gson gson = new Gson();
		String json = gson.toJson(result);

		RequestParams params = new RequestParams();
		params.addBodyParameter("data", json);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.GETBOOKIMG_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						String resultJSON = responseInfo.result;
						// Covers are optional: a body not wrapped in braces, a non-success message
						// or a failed request still shows the list, just without cover URLs.
						if (!resultJSON.startsWith("{") || !resultJSON.endsWith("}")) {
							mListView.setVisibility(View.VISIBLE);
							tv_confirm.setVisibility(View.VISIBLE);
							adapter.setLendBooks(mList);
							return;
						}

						Gson gson = new Gson();
						BookImg mBean = gson.fromJson(resultJSON, BookImg.class);
						if (mBean.getMessage().equals("success")) {
							List<BookImg.BookImgs> bookimg = mBean.getBook();
							for (int i = 0; i < bookimg.size(); i++) {
								String isbn = bookimg.get(i).getIsbn();
								String coverimage = bookimg.get(i).getCoverimage();
								for (int j = 0; j < mList.size(); j++) {
									// Each returned cover goes to the first book whose ISBN
									// matches ignoring case, so a later book with the same ISBN
									// gets no cover.
									if (isbn.equalsIgnoreCase(mList.get(j).getIsbn())) {
										mList.get(j).setCoverimage(coverimage);
										break;
									}
								}
							}
						}
						mListView.setVisibility(View.VISIBLE);
						tv_confirm.setVisibility(View.VISIBLE);
						adapter.setLendBooks(mList);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						mListView.setVisibility(View.VISIBLE);
						tv_confirm.setVisibility(View.VISIBLE);
						adapter.setLendBooks(mList);
					}
				});
	}

	/**
	 * Created on the main thread, so handleMessage runs there; it serves only the delayed success
	 * message and does not check msg.what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			rlView.setVisibility(View.VISIBLE);
			tv_code.setVisibility(View.VISIBLE);
			gif.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
			tv_confirm.setVisibility(View.GONE);
			tv_bar.setText(getResources().getString(R.string.pass_book));
			UIs.showToast(PassBookActivity.this, getResources()
					.getString(R.string.pass_book_ok), 0);
			super.handleMessage(msg);
		};
	};

	/**
	 * 统计字串出现次数
	 * @param source
	 * @param target
	 * @return
	 */
	public int countStr(String source, String target) {
		// Counts non-overlapping occurrences recursively: each hit bumps the shared counter and
		// searches the text after the hit. "A%&#5%&#x" reaches 1 at the first hit and 2 in the
		// remainder "5%&#x"; the call on "x" finds none, so the outer call returns 2. It returns
		// counter, so any value left from before the call is included.
		int i = 0;
		if (source.indexOf(target) != -1) {
			counter++;
			String SubString = source.substring(source.indexOf(target)
					+ target.length());
			countStr(SubString, target);
			i = counter;
		}
		return i;
	}

	/**
	 * 关闭进度条
	 */
	private void dismissDialog() {
		// Checks for null and isShowing so it can be called from any callback, whether or not the
		// dialog is open.
		if (dialog_loading != null && dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
	}
}
