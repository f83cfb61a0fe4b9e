/*
 * Binds the toolbar view to NewAepsAuthorizationActivity's field on construction and clears it on
 * unbind.
 */
package com.TelvaFen.Activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.TelvaFen.R;

/**
 * ButterKnife binding that fills NewAepsAuthorizationActivity's toolbar field.
 */
public class NewAepsAuthorizationActivity_ViewBinding implements Unbinder {
  private NewAepsAuthorizationActivity target;

  public NewAepsAuthorizationActivity_ViewBinding(NewAepsAuthorizationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no toolbar or the view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    NewAepsAuthorizationActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
