/*
 * Builds the dialog's view tree in code: a vertical root holds the bold title, the message, a
 * one-pixel rule and a row of two equally weighted buttons with a one-pixel divider between them.
 * The constructor keeps the four text views and the divider in fields, so the public setters can
 * change text, listeners and visibility after the dialog is up.
 */
package com.fentevik.iot_device.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;

/**
 * 确认对话框: a title, a message and a negative and a positive button side by side. It is shown
 * as soon as it is built; the setters change the dialog on screen. A button does nothing but
 * what its listener does, so the listeners dismiss the dialog themselves.
 */
public class ConfirmDialog extends Dialog {
    private TextView titleView, messageView, negativeButton, positiveButton;
    private View buttonDivider;

    public ConfirmDialog(Context context) {
        super(context, R.style.common_dialog_style);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // At least 280dp wide, so a short message does not shrink the dialog to the width of its
        // text.
        root.setMinimumWidth(dp(280));

        // The title reads the headline string until setTitle replaces it.
        titleView = newText(context, 17, context.getString(R.string.headline));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(dp(16), dp(16), dp(16), 0);
        root.addView(titleView);
        // The message starts with no text until setMessage fills it.
        messageView = newText(context, 15, null);
        messageView.setPadding(dp(16), dp(20), dp(16), dp(20));
        root.addView(messageView);
        // A height of 1 is raw pixels, not dp, so the rule stays a hairline at any density.
        root.addView(newLine(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = newText(context, 16, context.getString(R.string.cancle));
        // Width 0 with weight 1 on both buttons splits the row evenly; each is 46dp tall.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, dp(46), 1));
        buttonDivider = newLine(context);
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        positiveButton = newText(context, 16, context.getString(R.string.sure));
        // Only the positive button takes the highlight colour; the others keep the item_right
        // colour from newText.
        positiveButton.setTextColor(context.getResources().getColor(R.color.login_button_color));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, dp(46), 1));
        root.addView(buttons);

        setContentView(root);
        // show() comes after setContentView so the window opens with its content in place.
        show();
    }

    private TextView newText(Context context, int sizeSp, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(context.getResources().getColor(R.color.item_right));
        textView.setText(text);
        return textView;
    }

    private View newLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.line_color));
        return line;
    }

    /**
     * Truncates to whole pixels, e.g. 16dp at density 1.5 gives 24px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) rather than overriding it: a String goes to this
     * title view, while a CharSequence that is not a String goes to the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Replaces any earlier listener; null removes it, so a tap does nothing.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    /**
     * With GONE, the positive button's weight of 1 takes the whole row; the divider stays unless
     * it is hidden too.
     */
    public void setNegativeButtonVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    /** The line between the two buttons; it goes when one button is hidden. */
    public void setButtonDividerVisibility(int visibility) {
        buttonDivider.setVisibility(visibility);
    }
}
