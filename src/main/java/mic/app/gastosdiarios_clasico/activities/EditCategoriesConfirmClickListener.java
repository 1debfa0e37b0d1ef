/*
 * Forwards a confirm click inside a dialog to the categories editor, along with the dialog it was
 * built with and the clicked view. Mode 0 confirms removing an icon, and any other mode confirms
 * deleting items.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;

public final class EditCategoriesConfirmClickListener implements View.OnClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final ActivityEditCategories categories;
    public final Dialog dialog;

    public EditCategoriesConfirmClickListener(ActivityEditCategories categories, Dialog dialog, int mode) {
        this.mode = mode;
        this.categories = categories;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                categories.onRemoveIconConfirmClick(dialog, view);
                break;

            default:
                categories.onDeleteItemsConfirmClick(dialog, view);
                break;
        }
    }
}
