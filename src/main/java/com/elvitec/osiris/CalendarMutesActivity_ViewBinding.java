/*
 * Connects CalendarMutesActivity to its layout. The constructor looks up each view by id, stores
 * it in the activity's field and, for clickable views, installs a debounced listener that forwards
 * to a handler on the activity. It binds seven day toggles, four schedule rows (each a row, start
 * text, stop text and enable toggle), the save and cancel buttons, their container and a progress
 * bar. unbind() reverses this by nulling every bound field and detaching every listener, and may
 * run only once, because the cleared target makes a second call throw.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CalendarMutesActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the views; set in the constructor and nulled by unbind(), which treats null
   * as its already-unbound marker.
   */
  private CalendarMutesActivity target;

  /**
   * This and the other *Click fields keep each view that received a click listener, because
   * unbind() needs the view itself to detach the listener after the activity's fields are already
   * nulled.
   */
  private View row1Click;

  private View start1Click;

  private View stop1Click;

  private View enable1Click;

  private View row2Click;

  private View start2Click;

  private View stop2Click;

  private View enable2Click;

  private View row3Click;

  private View start3Click;

  private View stop3Click;

  private View enable3Click;

  private View row4Click;

  private View start4Click;

  private View stop4Click;

  private View enable4Click;

  private View saveClick;

  private View cancelClick;

  /**
   * Binds against the activity's window decor view, so the content view must already be set or the
   * required lookups fail.
   */
  @UiThread
  public CalendarMutesActivity_ViewBinding(CalendarMutesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Main constructor: source is the view tree searched for every id, and the target is stored
   * first so unbind() can find it.
   */
  @UiThread
  public CalendarMutesActivity_ViewBinding(final CalendarMutesActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: the raw lookup result is kept here, cast into the activity's
    // field, remembered in a *Click field and given its listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not the requested type; the
    // quoted text names the field in that error.
    target.sundayButton = Utils.findRequiredViewAsType(source, R.id.sun, "field 'sundayButton'", ToggleButton.class);
    target.mondayButton = Utils.findRequiredViewAsType(source, R.id.mon, "field 'mondayButton'", ToggleButton.class);
    target.tuesdayButton = Utils.findRequiredViewAsType(source, R.id.tues, "field 'tuesdayButton'", ToggleButton.class);
    target.wednesdayButton = Utils.findRequiredViewAsType(source, R.id.weds, "field 'wednesdayButton'", ToggleButton.class);
    target.thursdayButton = Utils.findRequiredViewAsType(source, R.id.thurs, "field 'thursdayButton'", ToggleButton.class);
    target.fridayButton = Utils.findRequiredViewAsType(source, R.id.fri, "field 'fridayButton'", ToggleButton.class);
    target.saturdayButton = Utils.findRequiredViewAsType(source, R.id.sat, "field 'saturdayButton'", ToggleButton.class);
    // Lookup and cast are split so the same View object serves both the typed field and the
    // listener; the description also names the handler for the error message.
    view = Utils.findRequiredView(source, R.id.setRow1, "field 'row1' and method 'onClickRow1'");
    target.row1 = Utils.castView(view, R.id.setRow1, "field 'row1'", TableRow.class);
    row1Click = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls onClickRow1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRow1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.startOne, "field 'start1' and method 'onClickStart1'");
    target.start1 = Utils.castView(view, R.id.startOne, "field 'start1'", TextView.class);
    start1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopOne, "field 'stop1' and method 'onClickStop1'");
    target.stop1 = Utils.castView(view, R.id.stopOne, "field 'stop1'", TextView.class);
    stop1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop1(p0);
      }
    });
    // The enable toggle is both a field and a click target; toggling it reaches onClickEnable1
    // with the clicked view.
    view = Utils.findRequiredView(source, R.id.set1, "field 'enableButton1' and method 'onClickEnable1'");
    target.enableButton1 = Utils.castView(view, R.id.set1, "field 'enableButton1'", ToggleButton.class);
    enable1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnable1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setRow2, "field 'row2' and method 'onClickRow2'");
    target.row2 = Utils.castView(view, R.id.setRow2, "field 'row2'", TableRow.class);
    row2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRow2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.startTwo, "field 'start2' and method 'onClickStart2'");
    target.start2 = Utils.castView(view, R.id.startTwo, "field 'start2'", TextView.class);
    start2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopTwo, "field 'stop2' and method 'onClickStop2'");
    target.stop2 = Utils.castView(view, R.id.stopTwo, "field 'stop2'", TextView.class);
    stop2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set2, "field 'enableButton2' and method 'onClickEnable2'");
    target.enableButton2 = Utils.castView(view, R.id.set2, "field 'enableButton2'", ToggleButton.class);
    enable2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike onClickEnable1, the handlers for toggles 2 to 4 take no argument, so the clicked
        // view is not passed on.
        target.onClickEnable2();
      }
    });
    view = Utils.findRequiredView(source, R.id.setRow3, "field 'row3' and method 'onClickRow3'");
    target.row3 = Utils.castView(view, R.id.setRow3, "field 'row3'", TableRow.class);
    row3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRow3(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.startThree, "field 'start3' and method 'onClickStart3'");
    target.start3 = Utils.castView(view, R.id.startThree, "field 'start3'", TextView.class);
    start3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart3(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopThree, "field 'stop3' and method 'onClickStop3'");
    target.stop3 = Utils.castView(view, R.id.stopThree, "field 'stop3'", TextView.class);
    stop3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop3(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set3, "field 'enableButton3' and method 'onClickEnable3'");
    target.enableButton3 = Utils.castView(view, R.id.set3, "field 'enableButton3'", ToggleButton.class);
    enable3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnable3();
      }
    });
    view = Utils.findRequiredView(source, R.id.setRow4, "field 'row4' and method 'onClickRow4'");
    target.row4 = Utils.castView(view, R.id.setRow4, "field 'row4'", TableRow.class);
    row4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRow4(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.startFour, "field 'start4' and method 'onClickStart4'");
    target.start4 = Utils.castView(view, R.id.startFour, "field 'start4'", TextView.class);
    start4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart4(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopFour, "field 'stop4' and method 'onClickStop4'");
    target.stop4 = Utils.castView(view, R.id.stopFour, "field 'stop4'", TextView.class);
    stop4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop4(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set4, "field 'enableButton4' and method 'onClickEnable4'");
    target.enableButton4 = Utils.castView(view, R.id.set4, "field 'enableButton4'", ToggleButton.class);
    enable4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnable4();
      }
    });
    // The save/cancel container is bound as a plain field with no listener, so it has no *Click
    // entry to clear in unbind().
    target.mSaveCancelBtn = Utils.findRequiredViewAsType(source, R.id.save_cancel_btn, "field 'mSaveCancelBtn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", Button.class);
    saveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = Utils.castView(view, R.id.cancel_btn, "field 'cancelButton'", Button.class);
    cancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    // The progress bar is likewise bound as a field only.
    target.mSaveProgress = Utils.findRequiredViewAsType(source, R.id.save_progress, "field 'mSaveProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarMutesActivity target = this.target;
    // A null target means unbind() already ran; throwing here stops the detaching below from
    // running on already nulled *Click fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so any second call reaches the check above and throws.
    this.target = null;

    // Nulls every view field on the activity so it drops its references to the bound views; the
    // order among these lines does not matter.
    target.sundayButton = null;
    target.mondayButton = null;
    target.tuesdayButton = null;
    target.wednesdayButton = null;
    target.thursdayButton = null;
    target.fridayButton = null;
    target.saturdayButton = null;
    target.row1 = null;
    target.start1 = null;
    target.stop1 = null;
    target.enableButton1 = null;
    target.row2 = null;
    target.start2 = null;
    target.stop2 = null;
    target.enableButton2 = null;
    target.row3 = null;
    target.start3 = null;
    target.stop3 = null;
    target.enableButton3 = null;
    target.row4 = null;
    target.start4 = null;
    target.stop4 = null;
    target.enableButton4 = null;
    target.mSaveCancelBtn = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.mSaveProgress = null;

    // Detaches each listener, which holds the activity through its forwarding call, then drops the
    // view; each of the 18 *Click fields gets this pair.
    row1Click.setOnClickListener(null);
    row1Click = null;
    start1Click.setOnClickListener(null);
    start1Click = null;
    stop1Click.setOnClickListener(null);
    stop1Click = null;
    enable1Click.setOnClickListener(null);
    enable1Click = null;
    row2Click.setOnClickListener(null);
    row2Click = null;
    start2Click.setOnClickListener(null);
    start2Click = null;
    stop2Click.setOnClickListener(null);
    stop2Click = null;
    enable2Click.setOnClickListener(null);
    enable2Click = null;
    row3Click.setOnClickListener(null);
    row3Click = null;
    start3Click.setOnClickListener(null);
    start3Click = null;
    stop3Click.setOnClickListener(null);
    stop3Click = null;
    enable3Click.setOnClickListener(null);
    enable3Click = null;
    row4Click.setOnClickListener(null);
    row4Click = null;
    start4Click.setOnClickListener(null);
    start4Click = null;
    stop4Click.setOnClickListener(null);
    stop4Click = null;
    enable4Click.setOnClickListener(null);
    enable4Click = null;
    saveClick.setOnClickListener(null);
    saveClick = null;
    cancelClick.setOnClickListener(null);
    cancelClick = null;
  }
}
