/*
 * Runs a countdown on a Button or a TextView: the widget is disabled when the countdown starts,
 * its text shows the seconds left on each tick, and on finish it is enabled again, given its
 * default text back and the optional finish listener is called. Each instance builds one
 * CountDownTimer in its constructor for the widget it was given, so start goes with the Button
 * constructor and tvStart with the TextView one.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.colorcloud_zj.R;

public class CountDownButtonHelper {
    private CountDownTimer countDownTimer;
    private Button button;
    private TextView textview;

    private OnFinishListener listener;

    public CountDownButtonHelper(final Button button, final String defaultString, int max, int interval) {
        this.button = button;
        // max is the total and interval the tick, both in seconds; for interval 1 the tick period
        // is 1000 - 10 = 990 ms.
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before the integer division rounds a slightly short remainder up:
                // with max 60, a tick at 59985 ms shows (59985 + 15) / 1000 = 60.
                button.setText(defaultString + "(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(defaultString);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }
    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public CountDownButtonHelper(TextView tv, final String defaultString, int max, int interval) {
        this.textview = tv;
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                textview.setText((millisUntilFinished + 15) / 1000 + "s" + "重新获取");
                // The gray background is set on every tick and replaced by the blue one in
                // onFinish.
                textview.setBackgroundResource(R.drawable.swith_bg_gray);
            }

            @Override
            public void onFinish() {
                textview.setEnabled(true);
                textview.setText(defaultString);
                textview.setBackgroundResource(R.drawable.swith_bg_blue);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }
    public void tvStart(){
        textview.setEnabled(false);
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        public void finish();
    }
}
