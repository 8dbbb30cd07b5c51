/*
 * Lets the current reader pass selected books to another reader whose code is read from a scanned
 * QR code. Tapping tv_code opens CaptureActivity, and onActivityResult takes the receiving
 * reader's code and book limit from the scan. getBook then loads the current reader's books and
 * getBookImg adds their cover images before the list is shown. On confirm, resetBook checks the
 * selection against the limit and passBook posts one barcode at a time, starting the next only
 * after the previous one succeeds. The shared fields index, size and mPassBookList drive that
 * chain; after the last success a Timer posts to handler, which shows the success state.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * 传书
 */
@SuppressLint("HandlerLeak")
public class PassBook2Activity extends BaseActivity {

    /**
     * Bound by ViewUtils.inject in onCreate, so none of these views may be used before
     * setContentView and inject have run.
     */
    @ViewInject(R.id.rlView)
    RelativeLayout rlView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_bar)
    TextView tv_bar;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    @ViewInject(R.id.gif)
    GifImageView gif;
    @ViewInject(R.id.lv_mybook)
    ListView mListView;
    @ViewInject(R.id.tv_confirm)
    TextView tv_confirm;
    /**
     * Built over the initial empty mList; getBookImg later hands it the fetched list through
     * setLendBooks.
     */
    private PassBookAdapter adapter;
    /**
     * Screen width from MyApplication, used as the background width when the height has room for
     * the 640:938 image.
     */
    private int width;
    /**
     * Field 0 of the scanned code, sent as the "to" parameter of every pass request.
     */
    private String readerCode;
    /**
     * Field 1 of the scanned code, a digit string parsed in resetBook as the most books this
     * reader may receive.
     */
    private String count;
    /**
     * Schedules the delayed success message; cancelled in onDestroy and replaced on every confirm.
     */
    private Timer timer = new Timer();

    /**
     * The current reader's books with their selection flags; getBook replaces this reference with
     * the fetched list.
     */
    private List<BookBean.Book> mList = new ArrayList<>();
    // 传书，书籍列表
    private List<BookBean.Book> mPassBookList = new ArrayList<>();
    /**
     * Count of pass requests started in this run, which is also the position of the next barcode
     * to send.
     */
    private int index;
    /**
     * Number of selected books in the current run; the chain stops once index reaches it.
     */
    private int size;
    /**
     * Running total used by countStr; it must be 0 before each call.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_bar.setText(R.string.pass_book2);
        width = MyApplication.getWidth();// 获得分辨率宽度
        tv_code.setVisibility(View.VISIBLE);
        // The item click listener below reads mList directly, so after getBook it toggles flags on
        // the fetched list.
        adapter = new PassBookAdapter(this, mList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only flips the book's selection flag; resetBook reads these flags when confirm
                // is pressed.
                boolean isselect = mList.get(position).isIsselect();
                mList.get(position).setIsselect(!isselect);
                adapter.notifyDataSetChanged();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resetBook only appends, so the previous selection is dropped here before it runs
                // again.
                mPassBookList.clear();
                mPassBookList = new ArrayList<>();
                // A fresh Timer for each confirm; the previous one is cancelled.
                timer.cancel();
                timer = new Timer();
                resetBook();
            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PassBook2Activity.this,
                        CaptureActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 0);
            }
        });
        // Sizes the background once the layout has real dimensions.
        SetImage();
    }

    /**
     * 设置背景图尺寸
     */
    private void SetImage() {
        // Runs on the first global layout, when rlView has a measured size; the listener removes
        // itself first so it fires once.
        ViewTreeObserver vto2 = rlView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Keeps a 640:938 aspect with integer math, multiplying before dividing. For a
                // 720x1280 view, 720*938/640 = 1055 < 1280, so the image gets the screen width and
                // height 1055. For 720x1000, 1055 is not below 1000, so it gets 1000*640/938 = 682
                // by 1000.
                if (rlView.getWidth() * 938 / 640 < rlView.getHeight()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            width, rlView.getWidth() * 938 / 640);
                    // -1 is RelativeLayout.TRUE, which centres the image in both directions.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    iv_bg.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            rlView.getHeight() * 640 / 938, rlView.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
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
        // Stops a pending success task from posting to handler after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 收集所选书籍并传书
     */
    private void resetBook() {
        // Collects every book whose flag is set, keeping list order, which is also the order they
        // are sent in.
        for (int i = 0; i < mList.size(); i++) {
            BookBean.Book lendBooks = mList.get(i);
            boolean isselect = lendBooks.isIsselect();
            if (isselect) {
                mPassBookList.add(lendBooks);
            }
        }
        // With count "3" and four books selected, a toast quoting 3 is shown and nothing is sent.
        if (mPassBookList.size() > Integer.parseInt(count)) {
            UIs.showToast(
                    this,
                    String.format(
                            getResources()
                                    .getString(R.string.recption_num_book),
                            count), 0);
        } else if (mPassBookList.size() == 0) {
            UIs.showToast(this, "请选择要传的书籍！", 0);
        } else {
            if (timer == null) {
                timer = new Timer();
            }
            // Hides the list and shows the gif as progress while the requests run.
            mListView.setVisibility(View.INVISIBLE);
            TextView tv = (TextView) dialog_loading.findViewById(R.id.tv_content);
            tv.setText(getResources().getString(R.string.passbook_loading));
            gif.setVisibility(View.VISIBLE);
            tv_bar.setText("传输中...");
            if (netWorkUtil.isNetworkAvailable()) {
                // index starts at 0 and size is fixed before the first send; passBook increments
                // index before posting, so it is 1 while the first book is in flight.
                index = 0;
                size = mPassBookList.size();
                passBook(mPassBookList.get(0).getBarcode());
            } else {
                showUIS();
            }
        }
    }

    /**
     * Error state: restores the scan prompt and hides the list and confirm button, so the user
     * must scan again; shows the default pass error.
     */
    public void showUIS() {
        rlView.setVisibility(View.VISIBLE);
        tv_code.setVisibility(View.VISIBLE);
        gif.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);
        tv_bar.setText(getResources().getString(R.string.pass_book));
        UIs.showToast(this, R.string.pass_book_err, 0);
    }

    /**
     * Same error state, but shows the server's own message.
     */
    public void showUIS(String message) {
        rlView.setVisibility(View.VISIBLE);
        tv_code.setVisibility(View.VISIBLE);
        gif.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);
        tv_bar.setText(getResources().getString(R.string.pass_book));
        UIs.showToast(this, message, 0);
    }

    /**
     * Sends one barcode; each success starts the next. With three books: barcode 0 posts and index
     * becomes 1, then barcode 1 (index 2), then barcode 2 (index 3); on that success 3 < 3 fails
     * and the timer is scheduled. The first failure stops the chain and shows the error state.
     */
    private void passBook(String barCodeID) {
        index++;
        RequestParams params = new RequestParams();
        params.addBodyParameter("to", readerCode);
        params.addBodyParameter("barcode", barCodeID);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.PIAOSHU_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("漂书0", result);
                        Gson gson = new Gson();
                        // Only parsed when the body is non-null and utility.isJson accepts it;
                        // anything else is treated as a failure.
                        if (result != null && utility.isJson(result)) {
                            JsonMessage bean = gson.fromJson(result,
                                    JsonMessage.class);
                            // Compared without regard to case; any other message is shown to the
                            // user as the error.
                            if (bean.getMessage().equalsIgnoreCase("success")) {
                                if (index < size) {
                                    passBook(mPassBookList.get(index)
                                            .getBarcode());
                                } else {
                                    // TimerTask runs on the Timer's thread, so it posts to handler
                                    // rather than touching views; the result appears 3000 ms after
                                    // the last success.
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
                                showUIS(bean.getMessage());
                            }
                        } else {
                            showUIS();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showUIS();
                    }
                });
    }

    /**
     * Created on the main thread during construction, so its messages run on the UI thread. Every
     * message, whatever its what, shows the success state, leaving the list INVISIBLE rather than
     * GONE and restoring the pass_book2 title.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rlView.setVisibility(View.VISIBLE);
            tv_code.setVisibility(View.VISIBLE);
            gif.setVisibility(View.GONE);
            mListView.setVisibility(View.INVISIBLE);
            tv_confirm.setVisibility(View.GONE);
            tv_bar.setText(getResources().getString(R.string.pass_book2));
            UIs.showToast(PassBook2Activity.this,
                    getResources().getString(R.string.pass_book_ok), 0);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode only, so any RESULT_OK return counts as a scan result.
        switch (resultCode) {
            case RESULT_OK:// 扫码结果
                // The scanner returns its decoded text in the "RESULT" extra.
                String stringExtra = data.getStringExtra("RESULT");
                // The scanned text must hold the separator exactly twice. Field 0 is the receiving
                // reader's code and field 1, a number, is the most books that reader can take. For
                // "A%&#3%&#B", readerCode is "A" and count is "3".
                if (countStr(stringExtra, "%&#") != 2 || !stringExtra.split("%&#", -1)[1].matches("\\d+")) {
                    // Resets the shared counter after countStr so the next scan counts from 0.
                    counter = 0;
                    UIs.showToast(this, "二维码信息错误！", 0);
                } else {
                    counter = 0;
                    // Splitting "A%&#3%&#B" gives ["A", "3", "B"]; only the first two fields are
                    // used.
                    String[] ary = stringExtra.split("%&#");
                    readerCode = ary[0];
                    count = ary[1];
                    // Hides the scan prompt while the books load.
                    rlView.setVisibility(View.GONE);
                    tv_code.setVisibility(View.GONE);
                    if (netWorkUtil.isNetworkAvailable()) {
                        dialog_loading.show();
                        getBook();
                    } else {
                        UIs.showToast(this, R.string.network_not_available, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前读者的书籍
     */
    private void getBook() {
        // Posts the current reader's id with type "1". On success it stores the list and chains to
        // getBookImg, leaving the dialog open; every failure path dismisses the dialog and shows a
        // toast.
        RequestParams params = new RequestParams();
        params.addBodyParameter("reader", reader.getRdid());
        params.addBodyParameter("type", "1");
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.PIAOSHUBOOK_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String resultJSON = responseInfo.result;
                        Log.e("漂书1", resultJSON);
                        if (resultJSON != null && utility.isJson(resultJSON)) {
                            Gson gson = new Gson();
                            BookBean mBean = gson.fromJson(resultJSON, BookBean.class);
                            if (mBean.getMessage().equals("success")) {
                                // The adapter still holds the old list until getBookImg calls
                                // setLendBooks.
                                mList = mBean.getBook();
                                getBookImg();
                            } else {
                                dismissDialog();
                                UIs.showToast(PassBook2Activity.this, mBean.getMessage(), 0);
                            }
                        } else {
                            dismissDialog();
                            UIs.showToast(PassBook2Activity.this, R.string.network_not_available, 0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog();
                        UIs.showToast(PassBook2Activity.this, R.string.network_not_available, 0);
                    }
                });
    }

    /**
     * Sends every ISBN in one request as JSON under "data"; two books with ISBNs 111 and 222 give
     * {"isbn":["111","222"]}.
     */
    private void getBookImg() {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        List<String> isbnList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            isbnList.add(mList.get(i).getIsbn());
        }
        result.put("isbn", isbnList);
        String json = new Gson().toJson(result);

        RequestParams params = new RequestParams();
        params.addBodyParameter("data", json);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.GETBOOKIMG_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading dialog is closed first on both paths, ending the wait that began in
                // onActivityResult.
                dismissDialog();
                String resultJSON = responseInfo.result;
                Log.e("漂书2", resultJSON);
                // A body is only parsed when it starts with "{" and ends with "}"; otherwise the
                // list is shown without covers.
                if (resultJSON.startsWith("{") && resultJSON.endsWith("}")) {
                    Gson gson = new Gson();
                    BookImg mBean = gson.fromJson(resultJSON, BookImg.class);
                    if (mBean.getMessage().equals("success")) {
                        List<BookImg.BookImgs> bookimg = mBean.getBook();
                        // Each returned cover goes to the first book whose ISBN matches, ignoring
                        // case; the break means a later book with the same ISBN gets no cover from
                        // that entry.
                        for (int i = 0; i < bookimg.size(); i++) {
                            String isbn = bookimg.get(i).getIsbn();
                            String coverimage = bookimg.get(i).getCoverimage();
                            for (int j = 0; j < mList.size(); j++) {
                                if (isbn.equalsIgnoreCase(mList.get(j).getIsbn())) {
                                    mList.get(j).setCoverimage(coverimage);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reached whether or not covers were found, so the list and confirm button appear
                // once the books have loaded.
                mListView.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.VISIBLE);
                adapter.setLendBooks(mList);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed cover lookup still shows the books, just without images.
                dismissDialog();
                mListView.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.VISIBLE);
                adapter.setLendBooks(mList);
            }
        });
    }

    /**
     * Counts occurrences of sub by recursing on the text after each match, adding to the field
     * counter rather than a local. The result is only right when counter is 0 before the call, so
     * onActivityResult sets it back to 0 after every check. Example: "A%&#3%&#B" gives 2. With no
     * match it returns 0 without touching counter.
     */
    public int countStr(String text, String sub) {
        if (text.indexOf(sub) == -1)
            return 0;
        else {
            counter++;
            // Searching resumes after the whole match, so overlapping occurrences are not counted.
            countStr(text.substring(text.indexOf(sub) + sub.length()), sub);
            return counter;
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so the failure paths can call it at
     * any time.
     */
    private void dismissDialog() {
        if (dialog_loading != null && dialog_loading.isShowing()) {
            dialog_loading.dismiss();
        }
    }
}
