package com.fenribex.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenribex.R;

/**
 * Click handling for RecyclerView rows. Each attached row, and each icon or clickable view inside
 * it, reports clicks with the row's adapter position and the view actually tapped, so a listener
 * can tell e.g. a delete icon from the rest of the row.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener == null) {
                return;
            }
            View itemView = recyclerView.findContainingItemView(view);
            if (itemView == null) {
                return;
            }
            int position = recyclerView.getChildAdapterPosition(itemView);
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, view);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(onClickListener);
            if (view instanceof ViewGroup) {
                attachToChildren((ViewGroup) view);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * One instance per RecyclerView: a second call returns the one kept in the view's tag.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Icons and views that are clickable on their own get the listener; other views leave their
     * taps to the row.
     */
    private void attachToChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView || child.isClickable()) {
                child.setOnClickListener(onClickListener);
            }
            if (child instanceof ViewGroup) {
                attachToChildren((ViewGroup) child);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

}
