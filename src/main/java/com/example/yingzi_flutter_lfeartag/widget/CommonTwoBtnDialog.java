/*
 * Builds a titleless Dialog from the common_two_btn_dialog layout and caches its content text and
 * two buttons in the constructor. The other methods only set text, right-button visibility or
 * click listeners on those cached views, so callers configure the dialog and then show it.
 */
package com.example.yingzi_flutter_lfeartag.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.yingzi_flutter_lfeartag.R;

/**
 * A tips dialog with a content text, a left button (取消) and a right button shown on request.
 */
public class CommonTwoBtnDialog extends Dialog {
    private final TextView contentText;
    private final Button leftBtn;
    private final Button rightBtn;

    public CommonTwoBtnDialog(Context context) {
        super(context);
        // Must come before setContentView; Android rejects a window feature request once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_two_btn_dialog);
        contentText = findViewById(R.id.tv_content);
        leftBtn = findViewById(R.id.btn_left);
        rightBtn = findViewById(R.id.btn_right);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    public void showRightBtn(boolean show) {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        rightBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightText(String text) {
        rightBtn.setText(text);
    }

    public void setLeftBtnClickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}
