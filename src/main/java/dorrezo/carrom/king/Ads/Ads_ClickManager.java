/*
 * Registers itself on a RecyclerView as a child attach listener and gives each cell a click
 * listener as it reaches the window. On a tap it looks up that cell's adapter position at that
 * moment and forwards it to the one registered listener.
 */
package dorrezo.carrom.king.Ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Passes a tap on any cell of a RecyclerView to one listener, with the cell's position.
 */
public class Ads_ClickManager implements RecyclerView.OnChildAttachStateChangeListener {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Registration happens in the constructor, so each addTo call adds one more attach listener to
     * the view.
     */
    private Ads_ClickManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(this);
    }

    public static Ads_ClickManager addTo(RecyclerView view) {
        return new Ads_ClickManager(view);
    }

    public Ads_ClickManager setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener stays null until setOnItemClickListener is called, and taps before
                // that are dropped.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
                }
            }
        });
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
