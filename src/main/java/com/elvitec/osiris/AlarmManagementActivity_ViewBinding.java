/*
 * Connects AlarmManagementActivity's annotated view fields and click handlers to the views in its
 * layout, and undoes that on unbind. The constructor looks up each view by id under the source
 * view and assigns it to the matching field. It then attaches debounced click listeners that call
 * whoIsResponding and returnToStatusPage. unbind clears the fields and listeners and may be called
 * only once.
 */
package com.elvitec.osiris;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

public class AlarmManagementActivity_ViewBinding implements Unbinder {
    private AlarmManagementActivity target;

    private View respondingView;
    private View returnMeView;

    @UiThread
    public AlarmManagementActivity_ViewBinding(AlarmManagementActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be
        // set, as onCreate does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlarmManagementActivity_ViewBinding(final AlarmManagementActivity target, View source) {
        this.target = target;

        // The quoted description names the field in the exception raised when the id is absent or
        // the view has the wrong type.
        target.graphUnit = Utils.findRequiredViewAsType(source, R.id.graph_unit, "field 'graphUnit'", TextView.class);
        target.lineChart = Utils.findRequiredViewAsType(source, R.id.alarmGraph, "field 'lineChart'", LineChart.class);
        target.advice = Utils.findRequiredViewAsType(source, R.id.advice, "field 'advice'", TextView.class);

        View respondingButtonView = Utils.findRequiredView(source, R.id.responding, "field 'whosRespondingButton' and method 'whoIsResponding'" );
        target.whosRespondingButton = Utils.castView(respondingButtonView, R.id.responding, "field 'whosRespondingButton'", TextView.class);

        this.respondingView = respondingButtonView;
        // The debouncing listener drops a click that arrives right after another, so a double tap
        // does not redirect twice.
        this.respondingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.whoIsResponding();
            }
        });

        View returnMeButtonView = Utils.findRequiredView(source, R.id.returnMe, "field 'returnToStatusPageButton' and method 'returnToStatusPage'");
        target.returnToStatusPageButton = Utils.castView(returnMeButtonView, R.id.returnMe, "field 'returnToStatusPageButton'", TextView.class);

        this.returnMeView = returnMeButtonView;
        this.returnMeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.returnToStatusPage();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AlarmManagementActivity target = this.target;
        // A second call fails here because the first call nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.graphUnit = null;
        target.lineChart = null;
        target.advice = null;
        target.whosRespondingButton = null;
        target.returnToStatusPageButton = null;

        // Listeners are removed so the views stop referencing the activity through the anonymous
        // listener classes.
        this.respondingView.setOnClickListener(null);
        this.respondingView = null;
        this.returnMeView.setOnClickListener(null);
        this.returnMeView = null;
    }
}
