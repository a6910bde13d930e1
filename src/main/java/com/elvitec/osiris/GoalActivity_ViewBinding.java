/*
 * Fills GoalActivity's view fields from the view tree by id and nulls them again in unbind. Each
 * lookup requires the view to exist with the declared type. The one-argument constructor searches
 * the activity window's decor view. unbind may run once; a second call throws
 * IllegalStateException.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GoalActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already released.
   */
  private GoalActivity target;

  @UiThread
  public GoalActivity_ViewBinding(GoalActivity target) {
    // The decor view is the search root, so the content view must already be set, as GoalActivity
    // does with setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoalActivity_ViewBinding(GoalActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name when the id is absent or the view has another
    // type, rather than leaving the field null.
    target.goalsGraphArea = Utils.findRequiredViewAsType(source, R.id.relativeLayoutGoalsGraph, "field 'goalsGraphArea'", RelativeLayout.class);
    target.progressOrTrophyArea = Utils.findRequiredViewAsType(source, R.id.progressOrTrophyArea, "field 'progressOrTrophyArea'", RelativeLayout.class);
    target.progressBarArea = Utils.findRequiredViewAsType(source, R.id.progressArea, "field 'progressBarArea'", RelativeLayout.class);
    target.progressShowers = Utils.findRequiredViewAsType(source, R.id.progressShowers, "field 'progressShowers'", ProgressBar.class);
    target.progressNameSh = Utils.findRequiredViewAsType(source, R.id.progressNameSh, "field 'progressNameSh'", TextView.class);
    target.seekShowers = Utils.findRequiredViewAsType(source, R.id.seekShowers, "field 'seekShowers'", SeekBar.class);
    target.resultsArea = Utils.findRequiredViewAsType(source, R.id.trophyArea, "field 'resultsArea'", ScrollView.class);
    target.trophyPic = Utils.findRequiredViewAsType(source, R.id.trophy, "field 'trophyPic'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.congrats, "field 'title'", TextView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.results1, "field 'body'", TextView.class);
    target.used1 = Utils.findRequiredViewAsType(source, R.id.used1, "field 'used1'", TextView.class);
    target.goalValueSh = Utils.findRequiredViewAsType(source, R.id.goalValueSh, "field 'goalValueSh'", TextView.class);
    target.shMax = Utils.findRequiredViewAsType(source, R.id.shMax, "field 'shMax'", TextView.class);
    target.storeButton = Utils.findRequiredViewAsType(source, R.id.storeButton, "field 'storeButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call fails on the check above.
    this.target = null;

    // After this the activity's view fields are null and must not be used until bound again.
    target.goalsGraphArea = null;
    target.progressOrTrophyArea = null;
    target.progressBarArea = null;
    target.progressShowers = null;
    target.progressNameSh = null;
    target.seekShowers = null;
    target.resultsArea = null;
    target.trophyPic = null;
    target.title = null;
    target.body = null;
    target.used1 = null;
    target.goalValueSh = null;
    target.shMax = null;
    target.storeButton = null;
  }
}
