/*
 * Connects StatusActivity's annotated view fields to the views in its layout, and disconnects them
 * again. The one-argument constructor searches the activity window's decor view, while the
 * two-argument one searches any root view it is given. Each lookup requires the view to exist with
 * the expected class, so a layout without one of the ids fails at bind time rather than later.
 * unbind clears every field along with the stored target.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StatusActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the same activity; it becomes null after the first unbind.
   */
  private StatusActivity target;

  @UiThread
  public StatusActivity_ViewBinding(StatusActivity target) {
    // The decor view is the top of the window, so every id in the layout set by setContentView can
    // be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StatusActivity_ViewBinding(StatusActivity target, View source) {
    this.target = target;

    // The description string names the field in the error that is thrown when the id is missing or
    // has the wrong view class.
    target.page = Utils.findRequiredViewAsType(source, R.id.nowPage, "field 'page'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.dateSubtitle = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateSubtitle'", TextView.class);
    target.highLowTempTxt = Utils.findRequiredViewAsType(source, R.id.tempHiLo, "field 'highLowTempTxt'", TextView.class);
    target.curTempTxt = Utils.findRequiredViewAsType(source, R.id.stsTemp, "field 'curTempTxt'", TextView.class);
    target.humidTxt = Utils.findRequiredViewAsType(source, R.id.stsHumid, "field 'humidTxt'", TextView.class);
    target.forecastTxt = Utils.findRequiredViewAsType(source, R.id.skyConditions, "field 'forecastTxt'", TextView.class);
    target.statusTxt = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusTxt'", TextView.class);
    target.pipeTemperatureTxt = Utils.findRequiredViewAsType(source, R.id.degNow, "field 'pipeTemperatureTxt'", TextView.class);
    target.valveTxt = Utils.findRequiredViewAsType(source, R.id.valveValue, "field 'valveTxt'", TextView.class);
    target.alarmTxt = Utils.findRequiredViewAsType(source, R.id.alarmValue, "field 'alarmTxt'", TextView.class);
    target.bubble3 = Utils.findRequiredViewAsType(source, R.id.bubble3, "field 'bubble3'", ScrollView.class);
    target.msgTxt = Utils.findRequiredViewAsType(source, R.id.msg3, "field 'msgTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released. Any use of them after unbind will hit null.
    target.page = null;
    target.title = null;
    target.dateSubtitle = null;
    target.highLowTempTxt = null;
    target.curTempTxt = null;
    target.humidTxt = null;
    target.forecastTxt = null;
    target.statusTxt = null;
    target.pipeTemperatureTxt = null;
    target.valveTxt = null;
    target.alarmTxt = null;
    target.bubble3 = null;
    target.msgTxt = null;
  }
}
