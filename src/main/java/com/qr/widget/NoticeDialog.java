/*
 * Shows a dialog built from the dialog_notice layout, with a notice line, a message line and two
 * buttons. onCreate inflates the layout and looks up the four views. Dialog.show() runs onCreate
 * on first display, so the text and button setters only work after show(); before that the view
 * fields are null. The showAsMessage overloads keep this order by calling show() first and then
 * setting the text.
 */
package com.qr.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltetec.facemoney.R;

/**
 * 提示对话框
 */
public class NoticeDialog extends Dialog
{
	/**
	 * These hold the values last passed to showAsMessage and are read back only within that same
	 * call.
	 */
	private int mNoticeId, mMsgId;
	private String mNoticeStr, mMsgStr;
	private Button mBtnOk, mBtnCancel;
	public NoticeDialog(Context context)
	{
		// The single-argument constructor always uses the LoadingDialogTheme style.
		this(context, R.style.LoadingDialogTheme);
	}

	public NoticeDialog(Context context, int theme)
	{
		super(context, theme);
	}

	protected NoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notice);
		// initView must follow setContentView, because findViewById searches the layout that was
		// just set.
		initView();
	}
	
	private void initView()
	{
		mTextNotice = (TextView) findViewById(R.id.tv_notice);
		mTextMsg = (TextView) findViewById(R.id.tv_message);
		mBtnOk = (Button) findViewById(R.id.btn_notice_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_notice_cancel);
	}
	
	public void setTextNotice(int notice)
	{
		mTextNotice.setText(notice);
	}
	
	public void setTextNotice(int notice,int msg)
	{
		mTextNotice.setText(notice);
		mTextMsg.setText(msg);
	}
	
	public void setTextNotice(String notice,String msg)
	{
		mTextNotice.setText(notice);
		mTextMsg.setText(msg);
	}
	
	/**
	 * A null listener leaves any earlier listener in place rather than clearing it. The same holds
	 * for the other three button setters.
	 */
	public void setPositiveButton(int string_id, View.OnClickListener click)
	{
		mBtnOk.setText(string_id);
		if (click != null)
		{
			mBtnOk.setOnClickListener(click);
		}
	}
	
	public void setPositiveButton(String text, View.OnClickListener click)
	{
		mBtnOk.setText(text);
		if (click != null)
		{
			mBtnOk.setOnClickListener(click);
		}
	}
	
	public void setNegativeButton(int string_id, View.OnClickListener click)
	{
		mBtnCancel.setText(string_id);
		if (click != null)
		{
			mBtnCancel.setOnClickListener(click);
		}
	}
	
	public void setNegativeButton(String text, View.OnClickListener click)
	{
		mBtnCancel.setText(text);
		if (click != null)
		{
			mBtnCancel.setOnClickListener(click);
		}
	}
	
	public void showAsMessage(int message)
	{
		mNoticeId = message;
		// Setting the text before show() would dereference a null mTextNotice the first time the
		// dialog appears.
		super.show();
		setTextNotice(mNoticeId);
	}
	
	public void showAsMessage(int message,int message1)
	{
		mNoticeId = message;
		mMsgId = message1;
		super.show();
		setTextNotice(mNoticeId, mMsgId);
	}
	
	public void showAsMessage(String message)
	{
		mNoticeStr = message;
		super.show();
		// Only the notice line is set here, so the message line keeps whatever text it had before.
		mTextNotice.setText(mNoticeStr);
	}
	
	public void showAsMessage(String message,String message1)
	{
		mNoticeStr = message;
		mMsgStr = message1;
		super.show();
		setTextNotice(mNoticeStr, mMsgStr);
	}
	
	public void setVisible()
	{
		// GONE hides the cancel button and takes it out of the layout, and no method here makes it
		// visible again.
		mBtnCancel.setVisibility(View.GONE);
	}
	
	TextView mTextNotice;
	private TextView mTextMsg;
}
