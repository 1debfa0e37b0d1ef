/*
 * Forwards a button click to the categories editor's account dialog, along with the button
 * captured at construction. Mode 0 calls the two-argument overload with the extra value 1. Every
 * other mode calls the one-argument overload.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;
import android.widget.Button;

public final class EditCategoriesButtonClickListener implements View.OnClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final ActivityEditCategories categories;
    public final Button button;

    public EditCategoriesButtonClickListener(ActivityEditCategories categories, Button button, int mode) {
        this.mode = mode;
        this.categories = categories;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                categories.showDialogAccounts(button, 1);
                break;

            default:
                categories.showDialogAccounts(button);
                break;
        }
    }
}
