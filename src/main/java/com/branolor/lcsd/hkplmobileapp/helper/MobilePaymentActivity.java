/*
 * Shows a screen of three images, picking Traditional Chinese or default image variants from the
 * CURRENT_LANG system parameter in initView, and then rescales the title font when a global
 * font-size offset is set. The back button closes the screen.
 */
package com.branolor.lcsd.hkplmobileapp.helper;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.base.BaseActivity;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class MobilePaymentActivity extends BaseActivity implements DialogHelperInterface {
    @BindView(R.id.googlepay_total)
    ImageView googlepayTotal;
    @BindView(R.id.googlepay_method)
    ImageView googlepayMethod;

    @BindView(R.id.googlepay_pay)
    ImageView googlepayPay;

    /**
     * Leaves the title at its layout size when the global offset is zero. Otherwise it hands the
     * title view to DisplayUtil to rescale. It runs at the end of initView, after the images are
     * chosen.
     */
    private void updateFontSize() {
        // Set scale font size
        int diff = mGlobal.fontSizeDiff;
        if (diff != 0) {
            DisplayUtil du = new DisplayUtil(this);
            du.changeFontSize(findViewById(R.id.title));
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_mobile_payment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        //tc_zh
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            googlepayTotal.setImageResource(R.mipmap.googlepay_total_tc);
            googlepayMethod.setImageResource(R.mipmap.googlepay_method_tc);
            googlepayPay.setImageResource(R.mipmap.googlepay_pay_tc);
        } else {
            googlepayTotal.setImageResource(R.mipmap.googlepay_total);
            googlepayMethod.setImageResource(R.mipmap.googlepay_method);
            googlepayPay.setImageResource(R.mipmap.googlepay_pay);
        }
        updateFontSize();
    }

    /**
     * Bound to back_btn by the binding class, which wraps it in a debouncing listener; finish
     * closes this activity.
     */
    @OnClick(R.id.back_btn)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onAlertDialogCompleted() {

    }

    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {

    }
}
