/*
 * Wires ContactsUnitsActivity's bound fields to views in its layout and routes clicks on the save
 * and back buttons to save() and cancel(). The constructor looks up each view by id and fails at
 * once if a required view is missing or has the wrong type. It keeps the two clicked views so
 * unbind can detach their listeners and clear every field, and a second unbind throws.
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

public class ContactsUnitsActivity_ViewBinding implements Unbinder {
	private ContactsUnitsActivity target;
	
	private View view7f0801e9;
	private View view7f080075;
	
	@UiThread
	public ContactsUnitsActivity_ViewBinding(ContactsUnitsActivity target) {
		// Uses the window's decor view as the root, so every id is searched across the whole
		// activity layout.
		this(target, target.getWindow().getDecorView());
	}
	
	@UiThread
	public ContactsUnitsActivity_ViewBinding(final ContactsUnitsActivity target, View source) {
		this.target = target;
		
		View view;
		target.mTitle = Utils.findRequiredViewAsType(source, R.id.titleCont, "field 'mTitle'", TextView.class);
		target.menu = Utils.findRequiredView(source, R.id.contacts_menu, "field 'menu'");
		target.mSaveBackBtn = Utils.findRequiredViewAsType(source, R.id.buttons, "field 'mSaveBackBtn'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveBtn' and method 'save'");
		target.mSaveBtn = Utils.castView(view, R.id.save_btn, "field 'mSaveBtn'", Button.class);
		// Kept only so unbind can remove the listener later.
		view7f0801e9 = view;
		// Debouncing drops a second click that arrives before the first has been handled, so one
		// tap cannot start save twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.save();
			}
		});
		view = Utils.findRequiredView(source, R.id.back_btn, "field 'mBackBtn' and method 'cancel'");
		target.mBackBtn = Utils.castView(view, R.id.back_btn, "field 'mBackBtn'", Button.class);
		view7f080075 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cancel();
			}
		});
		target.mSaveProgress = Utils.findRequiredViewAsType(
				source, R.id.save_progress, "field 'mSaveProgress'", ProgressBar.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		ContactsUnitsActivity target = this.target;
		// Clearing target first makes any later unbind fail here instead of touching views that
		// are already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.mTitle = null;
		target.menu = null;
		target.mSaveBackBtn = null;
		target.mSaveBtn = null;
		target.mBackBtn = null;
		target.mSaveProgress = null;
		
		// Detaching the listeners stops the views from keeping the activity reachable through the
		// click closures.
		view7f0801e9.setOnClickListener(null);
		view7f0801e9 = null;
		view7f080075.setOnClickListener(null);
		view7f080075 = null;
	}
}
