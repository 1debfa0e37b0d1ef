package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Icon gallery in sections: each section is a title across the whole grid followed by its icons.
 * Positions count titles and icons alike; getItem gives the icon at a position (null on a title).
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<AdapterGallerySectioned.ViewHolder> {

    /**
     * These values are the view types RecyclerView keeps its recycled holders under.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ICON = 0;

    private final Context context;

    /**
     * One entry per position: a section title (String) or an icon (ModelIcon).
     */
    private final List<Object> rows = new ArrayList<>();

    /**
     * The grid must already have its GridLayoutManager: titles take a whole line of it.
     */
    public AdapterGallerySectioned(Context context, List<Section> sections, RecyclerView recyclerView) {
        this.context = context;
        // Sections A with 3 icons and B with 2 give 7 positions: 0 title A, 1-3 its icons, 4 title
        // B, 5-6 its icons.
        for (Section section : sections) {
            rows.add(section.getTitle());
            rows.addAll(section.getItems());
        }
        // Without a GridLayoutManager no span lookup is set, and a title takes a single cell like
        // an icon.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A title spans every column of its line; an icon takes one.
                    return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public ModelIcon getItem(int position) {
        Object row = rows.get(position);
        // Callers must check for null, because a tap position may be a title.
        return row instanceof ModelIcon ? (ModelIcon) row : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a ModelIcon counts as a title, and onBindViewHolder then casts it to
        // String.
        return rows.get(position) instanceof ModelIcon ? TYPE_ICON : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == TYPE_HEADER ? R.layout.row_gallery_header : R.layout.row_gallery_icon,
                parent, false);
        // A title is not an icon to pick: disabled, a tap on it does nothing.
        view.setEnabled(viewType != TYPE_HEADER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof ModelIcon) {
            holder.imageIcon.setImageResource(((ModelIcon) row).getResource());
        } else {
            Theme theme = new Theme(context, holder.itemView);
            // A new Theme is built on every bind of a title.
            theme.setHeaderText(R.id.textHeader).setText((String) row);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageIcon;

        ViewHolder(View view) {
            super(view);
            // Only read for icon rows; title rows never use it.
            imageIcon = view.findViewById(R.id.imageIcon);
        }
    }
}
