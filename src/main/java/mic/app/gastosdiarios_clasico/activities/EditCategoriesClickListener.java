/*
 * Turns clicks on the category editor's controls into calls on one ActivityEditCategories
 * instance, with mode picking the call. Only CLOSE and SELECT_ICON pass the clicked view on; the
 * other eight cases call their method without it.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.View;

/**
 * Referencia: ActivityEditCategories.
 */
public final class EditCategoriesClickListener implements View.OnClickListener {
    public static final int COPY = 0;
    public static final int DELETE = 1;
    public static final int CLOSE = 2;
    public static final int SHOW_SPINNER = 3;
    public static final int SHOW_INCOME_CATEGORIES = 4;
    public static final int SHOW_EXPENSE_CATEGORIES = 5;
    public static final int SHOW_PRESET_ICONS = 6;
    public static final int BACK = 7;
    public static final int SELECT_ICON = 8;
    public static final int ADD_CATEGORY = 9;

    public final int mode;
    public final ActivityEditCategories categories;

    public EditCategoriesClickListener(ActivityEditCategories categories, int mode) {
        this.mode = mode;
        this.categories = categories;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case COPY:
                categories.showDialogCopy();
                break;
            case DELETE:
                categories.showDialogDelete();
                break;
            case CLOSE:
                categories.onCancelSelectClick(view);
                break;
            case SHOW_SPINNER:
                // spinnerAccount is read from the activity when the click arrives, not when the
                // listener is built, and is passed together with 0.
                categories.showDialogAccounts(categories.spinnerAccount, 0);
                break;
            case SHOW_INCOME_CATEGORIES:
                // The income and expense modes share setSelectCategories and differ only in the
                // argument: 0 for income and 1 for expense.
                categories.setSelectCategories(0);
                break;
            case SHOW_EXPENSE_CATEGORIES:
                categories.setSelectCategories(1);
                break;
            case SHOW_PRESET_ICONS:
                categories.showGalleryIcons(true);
                break;
            case BACK:
                categories.onBackPressed();
                break;
            case SELECT_ICON:
                categories.onIconStoreClick(view);
                break;
            // ADD_CATEGORY (9) has no explicit case; it and any unlisted mode open the edit dialog
            // with true.
            default:
                categories.showDialogEdit(true);
                break;
        }
    }
}
