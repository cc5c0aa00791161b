/*
 * Dialog with a title, a text field and save and cancel labels. Texts given to the longer
 * constructor are stored and copied onto the views in onCreate, because the views exist only after
 * the layout is set.
 */
package com.fentevik.iot_device.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevik.iot_device.R;

public class InputDialog extends Dialog {
    private TextView saveView,cancelView,titleView;
    private EditText inputField;
    /**
     * A null value leaves the layout's own text in place; the two-argument constructor leaves all
     * four null.
     */
    private String titleText,saveText,cancelText,inputText;
    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputDialog(Context context,int themeResId,String title,String save,String cancel,String input){
        super(context,themeResId);
        this.titleText = title;
        this.saveText = save;
        this.cancelText =cancel;
        this.inputText = input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        titleView = (TextView) findViewById(R.id.input_dialog_title);
        inputField = (EditText) findViewById(R.id.input_dialog_et);
        cancelView = (TextView) findViewById(R.id.input_dialog_cancle);
        saveView = (TextView) findViewById(R.id.input_dialog_save);

        setupTexts();
    }

    /**
     * Each text is applied only when it is non-null, so passing null for cancel keeps the cancel
     * label defined in the layout.
     */
    private void setupTexts() {
        if (titleText!=null){
            titleView.setText(titleText);
        }
        if (saveText!=null){
            saveView.setText(saveText);
        }
        if (cancelText!=null){
            cancelView.setText(cancelText);
        }
        if (inputText!=null){
            inputField.setText(inputText);
        }
    }
}
