/*
 * Binds DMRRegistration's four text inputs and two buttons from an inflated view, failing at once
 * if a required id is missing or has the wrong type, and routes both button clicks to the target's
 * onViewClicked through debouncing listeners. unbind reverses all of it and may run only once.
 */
package com.TelvaFen.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.TelvaFen.R;

public class DMRRegistration_ViewBinding implements Unbinder {
  private DMRRegistration target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View viewRegister;

  private View viewReset;

  public DMRRegistration_ViewBinding(final DMRRegistration target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.surname = Utils.findRequiredViewAsType(source, R.id.surname, "field 'surname'", EditText.class);
    target.mobNmbr = Utils.findRequiredViewAsType(source, R.id.mob_nmbr, "field 'mobNmbr'", EditText.class);
    target.pinCode = Utils.findRequiredViewAsType(source, R.id.pin_code, "field 'pinCode'", EditText.class);
    // The view is looked up first and cast after, so a missing id and a wrong type give separate
    // errors naming the field and the method.
    view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'onViewClicked'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", Button.class);
    viewRegister = view;
    // Debouncing ignores clicks that follow too soon after a handled one, so a quick double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset, "field 'reset' and method 'onViewClicked'");
    target.reset = Utils.castView(view, R.id.reset, "field 'reset'", Button.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DMRRegistration target = this.target;
    // A second call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.surname = null;
    target.mobNmbr = null;
    target.pinCode = null;
    target.register = null;
    target.reset = null;

    // Clearing the listeners drops their references to target, so the views no longer hold the
    // fragment after unbinding.
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
  }
}
