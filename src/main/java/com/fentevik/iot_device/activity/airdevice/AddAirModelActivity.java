/*
 * Model-entry counterpart of the brand screen: the user types an air-conditioner model and it is
 * returned to the caller as an activity result. Incoming "type" and "content" extras pre-fill the
 * field or leave the model hint showing. The watcher keeps the clear icon in step with whether
 * there is text. Confirm refuses empty input, otherwise returns RESULT_OK carrying the unchanged
 * type and the typed model.
 */
package com.fentevik.iot_device.activity.airdevice;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Desc 添加空调型号
 */
public class AddAirModelActivity extends BaseActivity {
	@ViewInject(R.id.iv_back)
	private ImageView backButton;

	@ViewInject(R.id.tv_title)
	private TextView titleView;

	@ViewInject(R.id.et_content)
	EditText contentEdit;

	@ViewInject(R.id.iv_clear)
	ImageView clearButton;

	@ViewInject(R.id.tv_right)
	private TextView confirmView;

	/**
	 * Shared by the launching intent and the returned intent, so callers should use these
	 * constants on both sides.
	 */
	public static final String TYPE_KEY = "type";
	public static final String CONTENT_KEY = "content";

	private int type;
	private String content;
	private String hint;
	private String title;

	@SuppressWarnings("unused")
	private SQLiteDatabase database;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_content_edit;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		// The field takes focus and the keyboard is forced visible, so the user can type the model
		// without tapping first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	protected void loadData() {
		confirmView.setText(getResources().getString(R.string.complete));
		// A missing "type" extra becomes 0; the value is not interpreted here, only passed back on
		// confirm.
		type = getIntent().getIntExtra(TYPE_KEY, 0);
		content = getIntent().getStringExtra(CONTENT_KEY);
		hint = getResources().getString(R.string.input_model2);
		title = getResources().getString(R.string.model);
		titleView.setText(title);

		if (TextUtils.isEmpty(content)) {
			contentEdit.setHint(hint);
		} else {
			contentEdit.setText(content);
			// Cursor goes to the end of an existing model, and the clear icon is shown because the
			// field starts non-empty.
			contentEdit.setSelection(content.length());
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViewListener() {
		backButton.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence cs, int start, int old, int count) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int old, int count) {
				// Shows the clear icon as soon as any text exists; when the field becomes empty
				// the icon is hidden and the model hint restored.
				if (cs.length() > 0) {
					if (!clearButton.isShown()) {
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (clearButton.isShown()) {
						clearButton.setVisibility(View.INVISIBLE);
						contentEdit.setHint(hint);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable e) {
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.tv_right:
			// Empty input shows the model hint as a toast and returns without setting a result.
			if (TextUtils.isEmpty(contentEdit.getText())) {
				Toast.makeText(getApplicationContext(), R.string.input_model2, Toast.LENGTH_SHORT).show();
				return;
			}
			// Hiding the keyboard first keeps it from staying up after this screen closes.
			hideKeyboard();
			Intent intent = new Intent();
			intent.putExtra(TYPE_KEY, type);
			intent.putExtra(CONTENT_KEY, contentEdit.getText().toString());

			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.iv_clear:
			// Clearing goes through the same watcher, which then hides the icon and restores the
			// hint.
			contentEdit.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
