/*
 * Connects a ContactsActivity to its layout. Each annotated field is looked up by id under the
 * source view, and the four buttons get debounced click listeners that call showSuggestedContacts,
 * showActualContacts, save and back. The raw button views are also kept here so unbind can detach
 * those listeners after clearing the activity's fields. unbind may run only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, which uses null to recognise a repeated call.
   */
  private ContactsActivity target;

  private View suggestedContactsView;

  private View actualContactsView;

  private View saveView;

  private View backView;

  @UiThread
  public ContactsActivity_ViewBinding(ContactsActivity target) {
    // Searches the whole window, so setContentView must already have run, as
    // ContactsActivity.onCreate does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactsActivity_ViewBinding(final ContactsActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.titleCont, "field 'mTitle'", TextView.class);
    // Fetched first as a plain View for the listener, then castView checks that it is a Button for
    // the field; a wrong type throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.suggested_contacts, "field 'mSuggestedContactsBtn' and method 'showSuggestedContacts'");
    target.mSuggestedContactsBtn = Utils.castView(view, R.id.suggested_contacts, "field 'mSuggestedContactsBtn'", Button.class);
    suggestedContactsView = view;
    // Debounced, so repeat clicks before the main thread re-enables listeners are ignored and a
    // double tap switches fragments only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSuggestedContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.actual_contacts, "field 'mActualContactsBtn' and method 'showActualContacts'");
    target.mActualContactsBtn = Utils.castView(view, R.id.actual_contacts, "field 'mActualContactsBtn'", Button.class);
    actualContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActualContacts();
      }
    });
    target.mSaveBackBtn = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'mSaveBackBtn'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveBtn' and method 'save'");
    target.mSaveBtn = Utils.castView(view, R.id.save_btn, "field 'mSaveBtn'", Button.class);
    saveView = view;
    // The same debounce keeps a double tap from calling save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'mBackBtn' and method 'back'");
    target.mBackBtn = Utils.castView(view, R.id.back_btn, "field 'mBackBtn'", Button.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mSaveProgress = Utils.findRequiredViewAsType(source, R.id.save_progress, "field 'mSaveProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsActivity target = this.target;
    // Guards against a second call, which would otherwise throw a NullPointerException when the
    // listener views below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSuggestedContactsBtn = null;
    target.mActualContactsBtn = null;
    target.mSaveBackBtn = null;
    target.mSaveBtn = null;
    target.mBackBtn = null;
    target.mSaveProgress = null;

    // Detaching the listeners drops the references the anonymous classes hold to the activity, so
    // the views stop keeping it reachable.
    suggestedContactsView.setOnClickListener(null);
    suggestedContactsView = null;
    actualContactsView.setOnClickListener(null);
    actualContactsView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
