/*
 * Handles taps in the sectioned icon gallery. The gallery adapter, the dark-mode flag and the
 * dialog captured at construction are passed on together with the RecyclerView, position and view.
 * Mode 0 sends the tap to the categories editor and any other mode to the accounts fragment, so
 * target must be an ActivityEditCategories or a FragmentAccounts to match.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;

public final class SectionedItemClickListener implements ItemClickSupport.OnItemClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final Object target;
    public final AdapterGallerySectioned adapter;
    /**
     * Captured once at construction, so a theme change after the listener is attached is not seen
     * by the handler.
     */
    public final boolean darkMode;
    public final Dialog dialog;

    public SectionedItemClickListener(Object target, AdapterGallerySectioned adapter, boolean darkMode, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.adapter = adapter;
        this.darkMode = darkMode;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClicked(RecyclerView recyclerView, int position, View view) {
        switch (mode) {
            case 0:
                ((ActivityEditCategories) target).onGalleryIconClick(adapter, darkMode, dialog,
                        recyclerView, position, view);
                break;

            default:
                ((FragmentAccounts) target).applyIconSelection(adapter, darkMode, dialog,
                        recyclerView, position, view);
                break;
        }
    }
}
