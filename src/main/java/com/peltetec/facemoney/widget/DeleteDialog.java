/*
 * The constructor inflates the layout and makes this dialog the listener of both buttons;
 * setDelete may be called any time before confirm.
 */
package com.peltetec.facemoney.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.peltetec.facemoney.R;

/**
 * Asks before deleting: confirm calls the Delete callback and closes, cancel only closes.
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {

	public interface Delete {
		void del();
	}

	private Delete delete;

	public DeleteDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_delete);
		findViewById(R.id.delete_ok).setOnClickListener(this);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
	}

	public void setDelete(Delete delete) {
		this.delete = delete;
	}

	@Override
	public void onClick(View v) {
		// With no callback set, confirm behaves like cancel; either way the dialog closes after
		// the callback returns.
		if (v.getId() == R.id.delete_ok && delete != null) {
			delete.del();
		}
		dismiss();
	}
}
