/*
 * Shows the reader a QR code and polls the reader login endpoint until the reader's lend count
 * rises, then plays a GIF and closes. onStart sends the first request with isReceive false.
 * getdata then builds the code through generateQRCode and bitMatrix2Bitmap, stores the starting
 * lendnum under "initial_value", and starts a Timer that repeats the request with isReceive true.
 * Those poll responses go to setDealData. On an increase it stops polling, swaps the code for the
 * GIF, and schedules a message to handler, which toasts and finishes.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.ReaderBean;
import com.callerix.colorcloud_zj.upgrade.tools.SPUtil;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 流通二维码界面
 * 展示读者二维码，轮询读者借书笔数，借书笔数增加后显示动画并关闭界面
 */
public class ReceptionBookActivity extends BaseActivity {
	private ImageView iv_mycode;// 二维码
	private GifImageView gif_reception;
	/**
	 * timer repeats the poll every 3 seconds; timer1 fires once, 3 seconds after an increase is
	 * seen, to close the screen.
	 */
	private Timer timer,timer1;
	private TextView tv_head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receptionbook);
		iv_mycode = (ImageView) findViewById(R.id.iv_mycode);
		gif_reception = (GifImageView) findViewById(R.id.gif_reception);
		tv_head = (TextView) findViewById(R.id.tv_bar);
		tv_head.setText(getResources().getString(R.string.reception_book));
		gif_reception.setVisibility(View.GONE);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Resets the baseline so the first successful non-poll response in getdata records the
		// current lend count; a value kept from an earlier visit would make loans made since then
		// look new.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("initial_value", -1);
		editor.commit();
	}
	
	
	/**
	 * 读者登录接口获取读者借书笔数---> 生成读者自己的二维码来给图书管理员扫描
	 * @param isReceive 是否为轮询比较数据的请求
	 */
	private void getLoginData(final boolean isReceive) {
		String username = sp.getString("username", "no");
		String password = SPUtil.getPassword(sp);
		RequestParams params = new RequestParams();
		params.addBodyParameter("rdid", username);
		params.addBodyParameter("password", password);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.reader_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getdata(responseInfo.result,isReceive);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialogDismiss();
						UIs.showToast_bottom(ReceptionBookActivity.this, R.string.network_not_available);
					}
				});

	}
	/**
	 * 
	 * @param result 接口返回值
	 * @param isReceive 循环比较数据的boolean
	 */
	protected void getdata(String result,boolean isReceive) {
		if (result != null && !TextUtils.isEmpty(result)&& utility.isJson(result)) {
			Gson gson = new Gson();
			ReaderBean bean = gson.fromJson(result, ReaderBean.class);
			if (bean.getMessage().equals("success")) {
				if(!isReceive){ // 正常生成二维码
					SPUtil.saveJson(result, sp);
					// Joins rdid, brrownum and the current millis with "%&#", e.g. rdid R1 and
					// brrownum 2 give "R1%&#2%&#" followed by the time, so every generated code
					// differs.
					String str = reader.getRdid() + "%&#" + bean.getBrrownum()
							+ "%&#" + System.currentTimeMillis();
					Bitmap bitmap = generateQRCode(str);
					iv_mycode.setImageBitmap(bitmap);
					dialogDismiss();
					int initial_value = sp.getInt("initial_value", -1);
					// Only the first response after onCreate sets the baseline; a later onStart
					// refresh keeps it, so loans already counted stay counted.
					if(initial_value==-1){
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("initial_value", Integer.parseInt(bean.getLendnum()));
						editor.commit();
					}
					// Cancels both timers before starting a new poller, so repeated onStart calls
					// do not stack pollers.
					cleanSendTimerTask();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							getLoginData(true);
						}
					}, 1000, 3000);
				} else { // 开始比较返回值
					setDealData(bean);
				}
			} else {
				dialogDismiss();
				UIs.showToast_bottom(this, "生成二维码失败！");
			}
		} else {
			dialogDismiss();
			UIs.showToast_bottom(this, "生成二维码失败！");
		}

	}
	/**
	 * 网络不可用的情况，弹出提示
	 */
	private void showErr() {
		dialogDismiss();
		UIs.showToast(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
	}	
	
	/**
	 * 生成二维码
	 * @param str 二维码内容
	 * @return 二维码图片，生成失败时为null
	 */
	private Bitmap generateQRCode(String str) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			int width = MyApplication.getWidth();
			// The side is three quarters of MyApplication.getWidth(), e.g. width 1080 gives an
			// 810×810 matrix.
			BitMatrix matrix = qrCodeWriter.encode(str, BarcodeFormat.QR_CODE, width * 3/4, width * 3/4);
			bitmap = bitMatrix2Bitmap(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 把二维码矩阵转换为黑白图片
	 * @param matrix 矩阵
	 * @return 二维码图片
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Row-major buffer: column i, row j lands at i + j*w, matching the stride w given to
		// setPixels; with w 810, (3, 2) is index 1623.
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}
	/**
	 * 把接口返回的借书笔数与初始值进行对比
	 * @param bean 读者信息
	 */
	private void setDealData(ReaderBean bean) {
		int initial_value = sp.getInt("initial_value", -1);
		int lendnum = Integer.parseInt(bean.getLendnum());
		// Only an increase ends the wait; an equal or lower count leaves polling running. Example:
		// baseline 3 and a poll returning 4 stops the timer, stores 4 and shows the GIF.
		if(lendnum>initial_value){
			timer.cancel();
			// Nulled so cleanSendTimerTask skips the already cancelled timer.
			timer=null;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("initial_value", Integer.parseInt(bean.getLendnum()));
			editor.commit();
			gif_reception.setVisibility(View.VISIBLE);
			iv_mycode.setVisibility(View.GONE);
			timer1 = new Timer();
			timer1.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Message message = new Message();
					message.what=1;
					// Posting through handler runs the toast and finish on the thread that created
					// handler, not on timer1's thread.
					handler.sendMessage(message);
				}
			}, 3000);
		}
	}
	/**
	 * 强制结束界面的定时器
	 */
	private void cleanSendTimerTask() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (timer1 != null) {
			timer1.cancel();
			timer1.purge();
		}
	}
	/**
	 * gif动画显示3秒后提示并关闭界面
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			UIs.showToast(ReceptionBookActivity.this, R.string.reception_book_ok, 0);
			finish();
			super.handleMessage(msg);
		};
		
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanSendTimerTask();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			getLoginData(false);
		} else {
			showErr();
		}
	}
}
