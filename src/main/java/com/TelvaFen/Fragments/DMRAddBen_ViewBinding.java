/*
 * Looks up DMRAddBen's views in the source view on construction and stores them in its fields.
 * Clicks on the add and get-name buttons go to the single onViewClicked method, which tells them
 * apart by the view passed in. unbind reverses all of it and may run only once.
 */
package com.TelvaFen.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.TelvaFen.R;

/**
 * ButterKnife binding that fills DMRAddBen's view fields. It sends clicks on add and get name to
 * onViewClicked.
 */
public class DMRAddBen_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private DMRAddBen target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after target's fields
   * are nulled.
   */
  private View viewBtnAdd;

  private View viewGetName;

  public DMRAddBen_ViewBinding(final DMRAddBen target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // layout change that drops one fails here at bind time.
    target.benName = Utils.findRequiredViewAsType(source, R.id.ben_name, "field 'benName'", EditText.class);
    target.benMobNmbr = Utils.findRequiredViewAsType(source, R.id.ben_mob_nmbr, "field 'benMobNmbr'", EditText.class);
    target.benAccntNmbr = Utils.findRequiredViewAsType(source, R.id.ben_accnt_nmbr, "field 'benAccntNmbr'", EditText.class);
    target.benIfscCode = Utils.findRequiredViewAsType(source, R.id.ben_ifsc_code, "field 'benIfscCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", Button.class);
    viewBtnAdd = view;
    // DebouncingOnClickListener drops a click that arrives right after another, across all its
    // listeners, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.checkIfsc = Utils.findRequiredViewAsType(source, R.id.check_ifsc, "field 'checkIfsc'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.get_name, "field 'getName' and method 'onViewClicked'");
    target.getName = Utils.castView(view, R.id.get_name, "field 'getName'", Button.class);
    viewGetName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.txtIfscCode = Utils.findRequiredViewAsType(source, R.id.txt_ifsc_code, "field 'txtIfscCode'", TextView.class);
    target.spinnerBankname = Utils.findRequiredViewAsType(source, R.id.spinner_bankname, "field 'spinnerBankname'", Spinner.class);
  }

  @Override
  public void unbind() {
    DMRAddBen target = this.target;
    // A second call throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.benName = null;
    target.benMobNmbr = null;
    target.benAccntNmbr = null;
    target.benIfscCode = null;
    target.btnAdd = null;
    target.checkIfsc = null;
    target.getName = null;
    target.txtIfscCode = null;
    target.spinnerBankname = null;

    // Removing the listeners drops their references to target, so the fragment is not held by its
    // views.
    viewBtnAdd.setOnClickListener(null);
    viewBtnAdd = null;
    viewGetName.setOnClickListener(null);
    viewGetName = null;
  }
}
