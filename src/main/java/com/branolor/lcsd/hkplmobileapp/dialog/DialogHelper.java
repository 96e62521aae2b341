/*
 * Builds AlertDialogs whose button presses report to a listener: the fragment or activity passed
 * to the constructor, cast to DialogHelperInterface. alertDialog reports onAlertDialogCompleted;
 * the confirm methods report onConfirmDialogCompleted with true for the positive and false for the
 * negative button. Each method returns the created dialog without showing it, so the caller must
 * call show().
 */
package com.branolor.lcsd.hkplmobileapp.dialog;

import static com.branolor.lcsd.hkplmobileapp.config.Constants.UPDATE_EMAIL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.email.EmailNTFragment;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class DialogHelper {
    private DialogHelperInterface mListener;
    private DisplayUtil displayUtil;
    /**
     * Reassigned by every builder method, so the field holds only the latest builder.
     */
    private AlertDialog.Builder builder;
    private AlertDialog emailAlertDialog;

    /**
     * Throws ClassCastException if the host does not implement DialogHelperInterface.
     */
    public DialogHelper(Fragment fragment){
        mListener = (DialogHelperInterface) fragment;
    }

    public DialogHelper(Activity activity){
        mListener = (DialogHelperInterface) activity;
    }

    /**
     * Not cancelable, so back and outside taps do not close it; only the button does, and it calls
     * the listener.
     */
    public AlertDialog alertDialog(Activity activity, String message, String btn1){
        builder = new AlertDialog.Builder(activity);
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btn1,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mListener.onAlertDialogCompleted();
                    }
                });
        TextView messageTv = (TextView) activity.findViewById(android.R.id.message);
        Button positiveBtn = (Button) activity.findViewById(android.R.id.button1);
        displayUtil = new DisplayUtil(activity);
        displayUtil.changeFontSize(messageTv);
        displayUtil.changeFontSize(positiveBtn);
        return builder.create();
    }

    public AlertDialog confirmDialog(Activity activity, String title, String message, String btn1, String btn2){
        builder = new AlertDialog.Builder(activity);
        displayUtil = new DisplayUtil(activity);
        // A non-empty title becomes a white custom title view; an empty one leaves the dialog
        // untitled, and null throws NullPointerException.
        if(!title.equals("")){
            TextView titleTv = new TextView(activity);
            titleTv.setText(title);
            displayUtil.changeFontSize(titleTv);
            titleTv.setTextColor(Color.WHITE);
            builder.setCustomTitle(titleTv);
        }

        builder
                .setMessage(message)
                .setPositiveButton(btn1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mListener.onConfirmDialogCompleted(true);
                    }
                })
                .setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mListener.onConfirmDialogCompleted(false);
                    }
                });
        View positiveBtn = activity.findViewById(android.R.id.button1);
        View negavetBtn = activity.findViewById(android.R.id.button2);
        displayUtil.changeFontSize(positiveBtn);
        displayUtil.changeFontSize(negavetBtn);
        return builder.create();
    }

    /**
     * Uses string resource ids directly and applies no font size changes.
     */
    public AlertDialog confirmEmailDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.RefisterEmailAlert))
                .setPositiveButton(R.string.Ok, (dialog, id) -> mListener.onConfirmDialogCompleted(true))
                .setNegativeButton(R.string.Cancel, (dialog, id) -> mListener.onConfirmDialogCompleted(false));
        return builder.create();
    }

    /**
     * The positive and negative buttons report to the listener; cancelling instead does not, but
     * re-checks the opt_selector checkbox, which must exist in the activity, and refreshes an
     * EmailNTFragment.
     */
    public AlertDialog confirmDisableEmail(Activity activity) {
        builder = new AlertDialog.Builder(activity);
        displayUtil = new DisplayUtil(activity);
        builder.setMessage(activity.getString(R.string.DisableEmail))
                .setPositiveButton(R.string.btn_yes, (dialog, id) -> mListener.onConfirmDialogCompleted(true))
                .setNegativeButton(R.string.btn_no, (dialog, id) -> mListener.onConfirmDialogCompleted(false))
                .setOnCancelListener(dialog -> {
                    ((CheckBox) activity.findViewById(R.id.opt_selector)).setChecked(true);
                    // Casts activity to SlidingActivity, so passing any other Activity throws
                    // ClassCastException when the dialog is cancelled.
                    Fragment fragment = ((SlidingActivity) activity).getCurrentFragment();
                    // Other fragments get no refresh; only the checkbox is reset.
                    if(fragment instanceof EmailNTFragment) {
                        ((EmailNTFragment)fragment).updateUI(UPDATE_EMAIL);
                    }
                });
        View positiveBtn = activity.findViewById(android.R.id.button1);
        View negavetBtn = activity.findViewById(android.R.id.button2);
        displayUtil.changeFontSize(positiveBtn);
        displayUtil.changeFontSize(negavetBtn);
        return builder.create();
    }
}
