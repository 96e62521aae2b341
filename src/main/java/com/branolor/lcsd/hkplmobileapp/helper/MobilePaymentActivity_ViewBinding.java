/*
 * Wires MobilePaymentActivity's views. The constructors look up the three image views by id, store
 * them in the activity's fields, and attach a debounced click listener to back_btn that calls
 * onViewClicked. The one-argument constructor searches the activity's whole window decor view.
 * unbind reverses this once, clearing the fields and the listener, and throws if it is called
 * again.
 */
package com.branolor.lcsd.hkplmobileapp.helper;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branolor.lcsd.hkplmobileapp.R;

public class MobilePaymentActivity_ViewBinding implements Unbinder {
    private MobilePaymentActivity target;

    private View view7f08008e;

    public MobilePaymentActivity_ViewBinding(MobilePaymentActivity target) {
        // Binding from the decor view means the content layout must already be set, or the
        // required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public MobilePaymentActivity_ViewBinding(final MobilePaymentActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field if the id is absent or the view is not
        // an ImageView. A layout change that drops or retypes these views therefore breaks binding
        // instead of leaving null fields.
        target.googlepayTotal = Utils.findRequiredViewAsType(source, R.id.googlepay_total, "field 'googlepayTotal'", ImageView.class);
        target.googlepayMethod = Utils.findRequiredViewAsType(source, R.id.googlepay_method, "field 'googlepayMethod'", ImageView.class);
        target.googlepayPay = Utils.findRequiredViewAsType(source,  R.id.googlepay_pay,"field 'googlepayPay'",ImageView.class);

        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onViewClicked'");
        // Kept so unbind can remove the listener later.
        view7f08008e = view;
        // The debouncing listener ignores further clicks until the current one is handled, so
        // rapid taps call onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MobilePaymentActivity target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.googlepayTotal = null;
        target.googlepayMethod = null;
        target.googlepayPay = null;

        view7f08008e.setOnClickListener(null);
        view7f08008e = null;
    }
}
