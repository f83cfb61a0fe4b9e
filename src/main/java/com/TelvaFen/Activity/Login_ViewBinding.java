/*
 * Looks up Login's login button, its forgot and sign-up links, and its email and password fields
 * in the source view, and stores them in Login's fields. The three clickable views share one
 * handler, onViewClicked, which receives the clicked view. unbind nulls the fields and listeners
 * and may run only once.
 */
package com.TelvaFen.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.TelvaFen.R;

/**
 * ButterKnife binding that fills Login's view fields. It sends clicks on login, forgot and sign up
 * to onViewClicked.
 */
public class Login_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private Login target;

  /**
   * These three views are kept so unbind can detach their listeners after Login's fields are
   * cleared.
   */
  private View viewBtnLogin;

  private View viewTxtForgot;

  private View viewTxtSignUp;

  public Login_ViewBinding(final Login target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", AppCompatButton.class);
    viewBtnLogin = view;
    // Debounced: a click that follows another one immediately is ignored, so one tap makes one
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_forgot, "field 'txtForgot' and method 'onViewClicked'");
    target.txtForgot = Utils.castView(view, R.id.txt_forgot, "field 'txtForgot'", TextView.class);
    viewTxtForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_signUp, "field 'txtSignUp' and method 'onViewClicked'");
    target.txtSignUp = Utils.castView(view, R.id.txt_signUp, "field 'txtSignUp'", TextView.class);
    viewTxtSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The text fields are only bound and get no listener.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
  }

  @Override
  public void unbind() {
    Login target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.txtForgot = null;
    target.txtSignUp = null;
    target.etEmail = null;
    target.etPassword = null;

    // Detaching the listeners drops their references to target.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTxtForgot.setOnClickListener(null);
    viewTxtForgot = null;
    viewTxtSignUp.setOnClickListener(null);
    viewTxtSignUp = null;
  }
}
