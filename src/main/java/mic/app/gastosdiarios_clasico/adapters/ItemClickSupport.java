package mic.app.gastosdiarios_clasico.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a {@link RecyclerView}: every row attached to the list gets a click listener
 * that reports the row's adapter position to the listener set here.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    /**
     * Private; built only through addTo.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Listeners go on rows as they are attached and come off as they are detached, so rows
        // held off screen carry no click listener.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Replaces any click listener the adapter set on the row view itself.
                view.setOnClickListener(ItemClickSupport.this::onRowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    /**
     * Returns this for chaining after addTo; a null listener turns the clicks off.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    /**
     * A row being removed has no adapter position any more, and its click is dropped.
     */
    private void onRowClick(View view) {
        if (onItemClickListener != null) {
            // The position within the adapter that bound the row, which is what the listener
            // indexes.
            int position = recyclerView.getChildViewHolder(view).getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, view);
            }
        }
    }
}
