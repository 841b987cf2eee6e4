// Stand-in for the support library's RecyclerView (not served): a framework GridView that shows
// a RecyclerView.Adapter through its view holders; only the members the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends GridView {
    private final List<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutFrozen(boolean frozen) {
        // Only hides the scroll bar here, whereas the library stops layout and scroll handling
        // while frozen.
        setVerticalScrollBarEnabled(!frozen);
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            setNumColumns(((GridLayoutManager) layout).spanCount);
        }
    }

    public void setAdapter(final Adapter<? extends ViewHolder> adapter) {
        setAdapter(new HolderAdapter(adapter));
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    public int getChildAdapterPosition(View child) {
        return getPositionForView(child);
    }

    private class HolderAdapter extends BaseAdapter {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        HolderAdapter(Adapter<? extends ViewHolder> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // View type is always 0 here; the library asks the adapter's getItemViewType.
                holder = adapter.onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
                for (OnChildAttachStateChangeListener listener : attachListeners) {
                    // Listeners hear only when a view is first made and never get a detach call,
                    // unlike the library, which reports each attach and detach.
                    listener.onChildViewAttachedToWindow(holder.itemView);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }
}
