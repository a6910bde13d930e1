/*
 * Builds the floating copy of a list card shown during a drag, through the drag list library's
 * DragItem hooks. The copy takes the clicked card's text, size and elevation. It rises to
 * elevation 40 when the drag starts and settles to 6 when it ends, with a drag foreground marking
 * it. Both layouts need a TextView with id text and a CardView with id card.
 */
package com.elvitec.osiris;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.woxthebox.draglistview.DragItem;

class MyDragItem extends DragItem {

    MyDragItem(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
        ((TextView) dragView.findViewById(R.id.text)).setText(text);
        CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
        CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
        // Max elevation is raised to 40 to allow for the start animation's target. The start
        // elevation copies the clicked card, so the lift begins from its current height.
        dragCard.setMaxCardElevation(40);
        dragCard.setCardElevation(clickedCard.getCardElevation());
        dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground)); }

    @Override
    public void onMeasureDragView(View clickedView, View dragView) {
        CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
        CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
        // dx and dy are the extra padding the drag card has over the clicked card. For example,
        // drag padding of 12 per side against 8 gives dx 8, so the drag view is 8 px wider and its
        // content area matches the clicked item.
        int dx = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() - clickedCard.getPaddingRight();
        int dy = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() - clickedCard.getPaddingBottom();
        int w = clickedView.getMeasuredWidth() + dx;
        int h = clickedView.getMeasuredHeight() + dy;
        dragView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        // EXACTLY specs fix the drag view at w by h, matching the layout params just set.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        dragView.measure(widthSpec, heightSpec);
    }

    @Override
    public void onStartDragAnimation(View dragView) {
        CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
        // The property name makes ObjectAnimator call setCardElevation on each frame, easing from
        // the current value to 40 over 250 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(250);
        anim.start();
    }

    @Override
    public void onEndDragAnimation(View dragView) {
        CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
        // Settles to a fixed 6, not to the clicked card's original elevation.
        ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(250);
        anim.start();
    }
}
