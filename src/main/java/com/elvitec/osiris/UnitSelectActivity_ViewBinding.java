/*
 * Wires the selection screen's title, Done button and units menu row into the activity's fields
 * and routes Done clicks to the activity's done method. The one-argument constructor uses the
 * window's decor view as the search root. The Done view is kept so that unbind can detach its
 * listener, and the target is cleared first, so a second unbind throws.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnitSelectActivity_ViewBinding implements Unbinder {
  private UnitSelectActivity target;

  private View view2131230950;

  @UiThread
  public UnitSelectActivity_ViewBinding(UnitSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitSelectActivity_ViewBinding(final UnitSelectActivity target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    // Done is looked up once as a plain view because it serves both as the field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'doneButton' and method 'done'");
    target.doneButton = Utils.castView(view, R.id.done_btn, "field 'doneButton'", Button.class);
    view2131230950 = view;
    // A debouncing listener ignores rapid repeat taps, so done runs once per burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
    target.unitsMenu = Utils.findRequiredViewAsType(source, R.id.units_menu, "field 'unitsMenu'", TableRow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnitSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.doneButton = null;
    target.unitsMenu = null;

    view2131230950.setOnClickListener(null);
    view2131230950 = null;
  }
}
