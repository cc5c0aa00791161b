/*
 * Builds a dialog with no title bar from the dialog_login_msg layout, holding a title, a message,
 * confirm and cancel buttons and two link views, and lets callers fill and restyle them.
 * setSpannableContent turns two fixed ranges of the message into tappable links that report to the
 * IMoreClick listener given at construction. setButtonClickListener routes the four clickable
 * views to one View.OnClickListener. The views are looked up in the constructor, so any setter can
 * be called right after construction.
 */
package com.fentevik.iot_device.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentevik.iot_device.R;

/**
 * Description: 使用默认的Dialog样式，自定义Dialog布局前需注意，作为根布局的子布局的根布局标签，不需要inlcude
 *
 */

public class ActionDialog extends Dialog {
	private TextView titleView, msgView, confirmButton, cancelButton,registerUrlView,privacyUrlView;
	public View.OnClickListener onClickListener;
	private String text;
	private Context context;
	/**
	 * Receives taps on the two message links; may be null, in which case those taps do nothing.
	 */
	DialogUtils.IMoreClick listener;

	public ActionDialog(Context context, DialogUtils.IMoreClick listener) {
		super(context, R.style.dialog);
		this.context = context;
		this.listener = listener;
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置Title不可见，有些样式没有就不用
		setContentView(R.layout.dialog_login_msg);
		// Runs after setContentView because findViewById only searches the layout that was just
		// inflated.
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		msgView = (TextView) findViewById(R.id.tv_dialog_msg);
		confirmButton = (TextView) findViewById(R.id.btn_ok);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		registerUrlView = (TextView) findViewById(R.id.register_url);
		privacyUrlView = (TextView) findViewById(R.id.privacy_url);
	}


	/**
	 * 描述：设置按钮和链接的点击监听
	 */
	public void setButtonClickListener(View.OnClickListener listener) {
		// One listener serves both buttons and both link views, so it must tell them apart by view
		// id.
		onClickListener = listener;
		confirmButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		registerUrlView.setOnClickListener(onClickListener);
		privacyUrlView.setOnClickListener(onClickListener);
	}

	public void setMessage(String msg) {
		msgView.setText(msg);
	}

	public void setSpannableContent(String msg, String title){
		titleView.setText(title);
		SpannableString spannableString = new SpannableString(msg);

		// The first range calls onNeutral and the second calls onExtra; both draw in blue2 without
		// an underline.
		ClickableSpan service = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (listener != null){
					listener.onNeutral();
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds ) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.blue2));
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan policy = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				if (listener != null){
					listener.onExtra();
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds ) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.blue2));
				ds.setUnderlineText(false);
			}
		};

		// The span offsets are fixed character positions in msg: 58–64 and 65–71 (《服务协议》
		// and 《隐私政策》), six characters each with one character between. msg must be at least 71
		// characters long or setSpan throws, and reworded text needs new offsets.
		spannableString.setSpan(service, 58, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(policy, 65, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpans get no taps; the transparent highlight
		// hides the press background on a tapped link.
		msgView.setMovementMethod(LinkMovementMethod.getInstance());
		msgView.setHighlightColor(Color.TRANSPARENT);
		msgView.setText(spannableString);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setConfirmTextColor(int color) {
		// Takes a color resource id, not an ARGB value, and resolves it through the dialog's
		// context.
		confirmButton.setTextColor(context.getResources().getColor(color));
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void hideCancel() {
		findViewById(R.id.line).setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	public void hideTitle(){
		titleView.setVisibility(View.GONE);
	}

	/**
	 * 实现描述：重写Dialog的dismiss方法，只关闭一次并忽略异常
	 */
	boolean dismissed = false;

	@Override
	public void dismiss() {
		try {
			// dismissed is set only after super.dismiss returns, so if that throws, the flag stays
			// false and a later call tries again; after one success, later calls do nothing.
			if (!dismissed) {
				super.dismiss();
				dismissed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
