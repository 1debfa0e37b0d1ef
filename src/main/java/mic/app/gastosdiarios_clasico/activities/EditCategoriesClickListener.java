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
                ActivityEditCategories.onCopyClick(categories, view);
                break;
            case DELETE:
                ActivityEditCategories.onDeleteClick(categories, view);
                break;
            case CLOSE:
                ActivityEditCategories.onCancelSelectClick(categories, view);
                break;
            case SHOW_SPINNER:
                ActivityEditCategories.onAccountSpinnerClick(categories, view);
                break;
            case SHOW_INCOME_CATEGORIES:
                ActivityEditCategories.onIncomeTabClick(categories, view);
                break;
            case SHOW_EXPENSE_CATEGORIES:
                ActivityEditCategories.onExpenseTabClick(categories, view);
                break;
            case SHOW_PRESET_ICONS:
                ActivityEditCategories.onIconImageClick(categories, view);
                break;
            case BACK:
                ActivityEditCategories.onBackClick(categories, view);
                break;
            case SELECT_ICON:
                ActivityEditCategories.onIconStoreClick(categories, view);
                break;
            default:
                ActivityEditCategories.onAddCategoryClick(categories, view);
                break;
        }
    }
}
