// Stand-in for Android-PickerView's OptionsPickerView: a single-choice list dialog that reports the chosen index.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(context, listener);
		}
	}

	private final Context context;
	private final OnOptionsSelectListener listener;
	private List<?> items = new ArrayList<Object>();
	private int selected;

	private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setPicker(List<?> items) {
		this.items = items;
	}

	public void setSelectOptions(int option1) {
		selected = option1;
	}

	/** Shows the items; a tap selects one, closes the dialog and tells the listener its index. */
	public void show() {
		CharSequence[] labels = new CharSequence[items.size()];
		for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
		new AlertDialog.Builder(context).setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selected = which;
				dialog.dismiss();
				// Only the first column is reported here: options2 and options3 are always 0 and
				// the view is null, unlike the real picker, which reports every wheel's position
				// once the selection is confirmed.
				if (listener != null) listener.onOptionsSelect(which, 0, 0, null);
			}
		}).show();
	}
}
