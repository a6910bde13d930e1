/*
 * Assigns MuteActivity's bound fields from views found under a root view, and sends clicks on the
 * mute button to uploadMute. unbind reverses this by clearing each field and the button listener.
 * A second unbind throws, because target is already null.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;

public class MuteActivity_ViewBinding implements Unbinder {
  private MuteActivity target;

  /**
   * Kept only so unbind can remove the click listener set here.
   */
  private View sendMuteBtnView;

  @UiThread
  public MuteActivity_ViewBinding(MuteActivity target) {
    // The one-argument form searches the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MuteActivity_ViewBinding(final MuteActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.pie, "field 'chart'", PieChart.class);
    target.muteTxt = Utils.findRequiredViewAsType(source, R.id.mute_time_txt, "field 'muteTxt'", EditText.class);
    target.unitSpin = Utils.findRequiredViewAsType(source, R.id.mute_unit_spinner, "field 'unitSpin'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.send_mute_btn, "field 'mMuteBtn' and method 'uploadMute'");
    target.mMuteBtn = Utils.castView(view, R.id.send_mute_btn, "field 'mMuteBtn'", Button.class);
    sendMuteBtnView = view;
    // The debouncing listener drops repeat clicks that come right after one already handled, which
    // cuts duplicate uploads from a single tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.uploadMute();
      }
    });
    target.mProgressView = Utils.findRequiredView(source, R.id.upload_progress, "field 'mProgressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MuteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.chart = null;
    target.muteTxt = null;
    target.unitSpin = null;
    target.mMuteBtn = null;
    target.mProgressView = null;

    sendMuteBtnView.setOnClickListener(null);
    sendMuteBtnView = null;
  }
}
