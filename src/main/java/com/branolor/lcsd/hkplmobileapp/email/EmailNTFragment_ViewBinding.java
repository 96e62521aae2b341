/*
 * Butter Knife binding that looks up every view the email notification fragment needs from a root
 * view and stores each one in the fragment's fields. It also wires the login and save buttons to
 * the fragment's single onViewClicked handler. unbind reverses all of this: it nulls every view
 * field, detaches both click listeners and clears its own references, so each binding can be
 * unbound only once.
 */
package com.branolor.lcsd.hkplmobileapp.email;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branolor.lcsd.hkplmobileapp.R;

public class EmailNTFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being populated; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private EmailNTFragment target;

  /**
   * Kept apart from the fragment's loginBt field so unbind can still remove the listener after
   * that field has been nulled.
   */
  private View loginBtView;

  private View saveBtView;

  /**
   * Every lookup is required: a missing id or a view of the wrong type throws here with a message
   * naming the field, so the layout must contain all these ids.
   */
  public EmailNTFragment_ViewBinding(final EmailNTFragment target, View source) {
    this.target = target;

    View view;
    target.optSelector = Utils.findRequiredViewAsType(source, R.id.opt_selector, "field 'optSelector'", CheckBox.class);
    target.optSelectorLl = Utils.findRequiredViewAsType(source, R.id.opt_selector_ll, "field 'optSelectorLl'", LinearLayout.class);
    // Found as a plain View first so the same instance can be cast for the field, kept for unbind,
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.login_bt, "field 'loginBt' and method 'onViewClicked'");
    target.loginBt = Utils.castView(view, R.id.login_bt, "field 'loginBt'", Button.class);
    loginBtView = view;
    // Both buttons route to the same onViewClicked, which must tell them apart by the view passed
    // in; the debouncing listener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.autoLoginDespll = Utils.findRequiredViewAsType(source, R.id.AutoLoginDesp, "field 'autoLoginDespll'", LinearLayout.class);
    target.emailAddressTv = Utils.findRequiredViewAsType(source, R.id.email_address_tv, "field 'emailAddressTv'", TextView.class);
    target.emailAddressEt = Utils.findRequiredViewAsType(source, R.id.email_address_et, "field 'emailAddressEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.save_bt, "field 'saveBt' and method 'onViewClicked'");
    target.saveBt = Utils.castView(view, R.id.save_bt, "field 'saveBt'", Button.class);
    saveBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.autoLoginDespTv = Utils.findRequiredViewAsType(source, R.id.AutoLoginDespTv, "field 'autoLoginDespTv'", TextView.class);
    target.notificationLl = Utils.findRequiredViewAsType(source, R.id.notification_ll, "field 'notificationLl'", LinearLayout.class);
    target.notificationTitle = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'notificationTitle'", TextView.class);
    target.loginLl = Utils.findRequiredViewAsType(source, R.id.login_ll, "field 'loginLl'", LinearLayout.class);
    target.reminderDesp = Utils.findRequiredViewAsType(source, R.id.reminderDesp, "field 'reminderDesp'", TextView.class);
  }

  @Override
  public void unbind() {
    EmailNTFragment target = this.target;
    // Guards against unbinding twice; the target is cleared before the fields so this check fails
    // on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optSelector = null;
    target.optSelectorLl = null;
    target.loginBt = null;
    target.divider = null;
    target.autoLoginDespll = null;
    target.emailAddressTv = null;
    target.emailAddressEt = null;
    target.saveBt = null;
    target.autoLoginDespTv = null;
    target.notificationLl = null;
    target.notificationTitle = null;
    target.loginLl = null;
    target.reminderDesp = null;

    // Removing the listeners stops the buttons from keeping the fragment reachable through the
    // anonymous listener classes.
    loginBtView.setOnClickListener(null);
    loginBtView = null;
    saveBtView.setOnClickListener(null);
    saveBtView = null;
  }
}
