/*
 * Binds the title TextView of CalendarMutesCyclicActivity by id on construction and clears it in
 * unbind(). The one-argument constructor searches the window's decor view, and the lookup throws
 * if the id is missing.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CalendarMutesCyclicActivity_ViewBinding implements Unbinder {
  private CalendarMutesCyclicActivity target;

  @UiThread
  public CalendarMutesCyclicActivity_ViewBinding(CalendarMutesCyclicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarMutesCyclicActivity_ViewBinding(CalendarMutesCyclicActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.titleExceptionsCyc, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarMutesCyclicActivity target = this.target;
    // A null target means unbind() already ran, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
