/*
 * Shared helpers for inflating layouts, showing a one-button alert dialog and showing toasts built
 * from the app's own toast layout. Both dialog variants pass through callDialogMsgPositiveButton,
 * which returns without showing anything for a null context or an empty message. The toast
 * variants differ only in where the text comes from, a string resource or a String, and whether
 * the toast is centred or placed near the bottom.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.colorcloud_zj.R;

public class UIs {


	/**
	 * 加载视图
	 */
	public static View inflate(final Context cxt, int viewId,
							   ViewGroup parentView) {
		// With a non-null parentView the inflated view is attached to it and the parent is
		// returned, as LayoutInflater.inflate(int, ViewGroup) does.
		return LayoutInflater.from(cxt).inflate(viewId, parentView);
	}

	/**
	 * dialog
	 */
	public static void callDialogMsgPositiveButton(Context activity,
			int id,
			DialogInterface.OnClickListener listener) {
		if (activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String message = activity.getResources().getString(id);
		// A resource whose text is empty shows no dialog; an id that is not a string resource
		// makes getString throw Resources.NotFoundException.
		if ("".equals(message)) {
			return;
		}
		// A null listener still shows the confirm button; tapping it only closes the dialog.
		AlertDialog dialog = builder
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.confirm, listener).create();
		dialog.show();
	}

	/**
	 * dialog
	 */
	public static void showDialog(Context activity, int id,final EditText mEditText) {
		callDialogMsgPositiveButton(activity, id,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// After the user confirms, focus returns to the given field.
						mEditText.requestFocus();
					}
				});
	}

	/**
	 * dialog
	 */
	public static void showDialogNull(Context activity, int id) {
		callDialogMsgPositiveButton(activity, id, null);
	}

	/**
	 * toast
	 */
	public static void ShowNetWorkErr(Activity ctx) {
		// Passing 0 as time gives a short toast.
		showToast(ctx, R.string.network_not_available, 0);
	}

	/**
	 * Toast  居中
	 */
	public static void showToast(Activity ctx, int id,
			final int time) {

		int duration = 0;
		// Any nonzero time, negative ones included, gives a long toast; only 0 gives a short one.
		if (time == 0) {
			duration = Toast.LENGTH_SHORT;
		} else {
			duration = Toast.LENGTH_LONG;
		}

		// The toast layout is inflated with no parent and must contain a TextView with the id
		// message, or findViewById returns null and setText throws.
		View toastRoot = ctx.getLayoutInflater().inflate(
				R.layout.toast, null);

		TextView message = (TextView) toastRoot
				.findViewById(R.id.message);

		message.setText(ctx.getResources().getString(id));

		final Toast toastStart = new Toast(ctx);
		// Centred on the screen with no offset.
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();

	}


	/**
	 * Toast  居中
	 */
	public static void showToast(Activity ctx, String Message,
			final int time) {

		int duration = 0;
		// Same duration rule as the resource version: 0 is short, any other value long.
		if (time == 0) {
			duration = Toast.LENGTH_SHORT;
		} else {
			duration = Toast.LENGTH_LONG;
		}

		View toastRoot = ctx.getLayoutInflater().inflate(
				R.layout.toast, null);

		TextView message = (TextView) toastRoot
				.findViewById(R.id.message);

		message.setText(Message);

		final Toast toastStart = new Toast(ctx);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();

	}
	/**
	 * Toast  底部
	 */
	public static void showToast_bottom(Activity ctx, int id) {

		int duration = Toast.LENGTH_SHORT;

		View toastRoot = ctx.getLayoutInflater().inflate(
				R.layout.toast, null);

		TextView message = (TextView) toastRoot
				.findViewById(R.id.message);

		message.setText(ctx.getResources().getString(id));

		final Toast toastStart = new Toast(ctx);
		toastStart
				.setGravity(Gravity.BOTTOM, 0, 50);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();

	}


	/**
	 * Toast  底部
	 */
	public static void showToast_bottom(Activity ctx, String Message) {
		// The bottom variants always use the short duration.
		int duration = Toast.LENGTH_SHORT;
		View toastRoot = ctx.getLayoutInflater().inflate(
				R.layout.toast, null);
		TextView message = (TextView) toastRoot
				.findViewById(R.id.message);
		message.setText(Message);
		final Toast toastStart = new Toast(ctx);
		toastStart
				.setGravity(Gravity.BOTTOM, 0, 50);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();
	}



}
