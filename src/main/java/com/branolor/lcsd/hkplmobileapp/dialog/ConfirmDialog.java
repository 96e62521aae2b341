/*
 * Shows a one-button dialog with the given title and an Ok label from resources, styled with
 * AppBaseTheme. Tapping the button runs the buttonOne() hook, empty here for subclasses, then
 * dismisses; touching outside also closes it.
 */
package com.branolor.lcsd.hkplmobileapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView buttonOneTv;
    private TextView buttonTwoTv;
    private TextView titleTv;
    private Context context;
    String title;
    String button1;
    public ConfirmDialog(Context context, String title) {
        super(context, R.style.AppBaseTheme);
        this.context = context;
        this.title = title;
        // The label is read at construction, from the context's current resources.
        button1 = context.getString(R.string.Ok);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titleTv = (TextView) findViewById(R.id.title);
        buttonOneTv = (TextView) findViewById(R.id.buttonOne);
        buttonOneTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        titleTv.setText(title);
        buttonOneTv.setText(button1);
    }

    /**
     * Subclasses may return another layout, but it must contain R.id.title and R.id.buttonOne or
     * onCreate throws NullPointerException.
     */
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    /**
     * Runs before dismiss().
     */
    public void buttonOne() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonOne:
                buttonOne();
                dismiss();
                break;
        }
    }
}
