/*
 * Shows a popup action list for one movement in a list of movements (edit, delete, duplicate, show
 * images) and carries out the chosen action. The caller sets the movement id and sign filter with
 * setValues, and optionally a total TextView with setTotal, before calling showDialog with the
 * row's view. Edit and duplicate open the edit screen with the id and a copy flag, and show images
 * opens the photo screen with the row's picture value. Delete asks for confirmation and removes
 * the row, or the matching transfer rows, from table_movements. It then plays a delete animation
 * on the remembered row view, and once the animation delay has passed it re-queries the list and
 * the total with where and order strings kept in preferences.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.activities.ActivityShowPhotos;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelImageText;

public class MenuRecords {

    private static final int RECORD_EDIT = 0;
    private static final int RECORD_DELETE = 1;
    private static final int RECORD_DUPLICATE = 2;
    private static final int RECORD_SHOW_IMAGES = 3;

    /**
     * Starts as the adapter's cursor and is replaced by each updateAdapter call, so the closed
     * check in delete always looks at the cursor the list is currently showing.
     */
    private Cursor cursor;
    private final Database database;
    private final Currency currency;
    private final Context context;
    private final Activity activity;
    private final SharedPreferences preferences;
    private final AdapterList adapterList;
    private TextView textTotal;
    /**
     * The _id of the movement that every action works on, set by setValues.
     */
    private long id;
    /**
     * "*" makes the total income minus expenses; any other value is passed as the sign to sum.
     */
    private String signFilter;
    private final CustomDialog customDialog;
    private final Functions functions;
    /**
     * The row view remembered by showDialog; deleteAnimation animates it, so a delete only works
     * after showDialog has run.
     */
    private View parentView;

    public MenuRecords(Context context, AdapterList adapter) {
        activity = (Activity) context;
        cursor = adapter.getCursor();
        adapterList = adapter;
        this.context = context;
        currency = new Currency(context);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    //Delete a register
    private void delete() {
        // A closed cursor means the list is not usable, so an error is shown and nothing is
        // deleted.
        if (cursor.isClosed()) {
            customDialog.showDialog(
                    R.string.message_error_try_again, "", R.layout.dialog_attention);
        } else {
            boolean transfer = isTransfer();
            // date_idx is read before the delete because the row is gone afterwards; for a
            // transfer, every row flagged as a transfer with the same date_idx is removed, not
            // just this id.
            String dateTransfer = getRecordText("date_idx");
            if (transfer) {
                database.delete("table_movements",
                        "transfer='1' AND date_idx='" + dateTransfer + "'");
            } else {
                database.delete("table_movements",
                        "_id='" + id + "'");
            }
            //Show toast
            functions.toast(R.string.message_toast_02);
            //Delete animation
            deleteAnimation();
        }
    }

    //Delete animation
    private void deleteAnimation() {
        //Animation
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
        parentView.startAnimation(animation);
        //Handler
        Handler handler = new Handler(Looper.getMainLooper());
        // The refresh waits for the animation delay, so the row finishes its animation before the
        // swapped cursor removes it from the list.
        handler.postDelayed(() -> {
            //Update total sum and list
            updateAdapter();
        }, functions.getAnimationDelay());
    }

    //Edit record
    private void editRecord(boolean recordCopy) {
        // Only duplicating is refused for transfers; a transfer can still be edited.
        if (recordCopy && isTransfer()) {
            customDialog.showDialog(
                    R.string.message_transfer_03, "", R.layout.dialog_attention);
        } else {
            //Bundle
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            bundle.putBoolean("copy_record", recordCopy);
            Intent intent = new Intent(context, ActivityEditRecords.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    //Get transactions sum
    private double getSum(String sign, String where) {
        if (sign.isEmpty()) {
            return database.getSumMultiCurrency("", where, getClass().getSimpleName() + " (393)");
        } else {
            return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (395)");
        }
    }

    //Get total sum
    private String getTotal() {
        double total;
        String where = preferences.getString("sum_where", "");
        // With "*" and sums of 500 for "+" and 320 for "-", the total is 500 - 320 = 180 before
        // formatting; with "-" only the 320 is shown. signFilter must have been set by setValues,
        // or equals fails on null.
        if (signFilter.equals("*")) {
            double ingresses = getSum("+", where);
            double expenses = getSum("-", where);
            total = ingresses - expenses;
        } else {
            total = getSum(signFilter, where);
        }
        return currency.format(total);
    }

    //If is a transfer movement return true, else return false
    private boolean isTransfer() {
        boolean ret;
        String query = "SELECT * FROM table_movements WHERE _id = '" + id + "'";
        Cursor cursorQuery = database.getCursor(query);
        // A missing row counts as not a transfer.
        if (cursorQuery.moveToFirst()) {
            ret = database.getBoolean(cursorQuery, "transfer");
        } else {
            ret = false;
        }
        cursorQuery.close();
        return ret;
    }

    // The column of the movement with this id, or "" when no row has the id
    private String getRecordText(String column) {
        Cursor cursorQuery = database.getCursor("SELECT * FROM table_movements WHERE _id = '" + id + "'");
        String text = cursorQuery.moveToFirst() ? database.getString(cursorQuery, column) : "";
        cursorQuery.close();
        return text;
    }

    /**
     * Static entry point that forwards to the private instance handler.
     */
    public static void onMenuItemClick(MenuRecords menu, Dialog dialog, AdapterView parent, View view, int position, long id) {
        menu.onMenuItemClick(dialog, parent, view, position, id);
    }

    //Item selected on the list
    private void onMenuItemClick(Dialog dialog, AdapterView parent, View view, int position, long id) {
        // These positions match the RECORD_ constants only if getListActions(false) puts its edit
        // and delete entries first, which places copy at 2 and show images at 3.
        switch (position) {
            case RECORD_EDIT:
                editRecord(false);
                break;
            case RECORD_DUPLICATE:
                editRecord(true);
                break;
            case RECORD_DELETE:
                showDialogDelete();
                break;
            case RECORD_SHOW_IMAGES:
                showPhotos();
                break;
        }
        // The action list closes after any position, including one that matches no case.
        dialog.dismiss();
    }

    /**
     * The confirm dialog is closed before the delete starts its animation and delayed refresh.
     */
    private void confirmDelete(Dialog dialog, View view) {
        dialog.dismiss();
        delete();
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    //Delete confirmation dialog
    private void showDialogDelete() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        //Values
        textBody.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        // Yes closes the dialog and deletes; No only closes it.
        buttonOk.setOnClickListener(view -> confirmDelete(dialog, view));
        buttonCancel.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    private void showPhotos() {
        // An empty value, whether from an empty picture column or a missing row, shows an
        // information dialog instead of opening the photo screen.
        String photos = getRecordText("picture");
        if (!photos.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("photos", photos);
            Intent intent = new Intent(context, ActivityShowPhotos.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else {
            customDialog.showDialog(R.string.message_information_17, "", R.layout.dialog_information);
        }
    }

    //Update cursor
    private void updateAdapter() {
        String where, order;
        // With no total view set, only the list is refreshed.
        if (textTotal != null) {
            textTotal.setText(getTotal());
        }
        where = preferences.getString("cursor_where", "");
        order = preferences.getString("cursor_order", "");
        // The new cursor is stored in the field as well as handed to the adapter, so later checks
        // and deletes use it.
        cursor = database.getCursorWhere("table_movements", "*", where, order);
        adapterList.swapCursor(cursor);
    }

    //Set total sum TextView
    public void setTotal(TextView textTotal) {
        this.textTotal = textTotal;
    }

    //Set values
    public void setValues(long id, String signFilter) {
        // Must be called before showDialog, because every action reads id and the refresh after a
        // delete reads signFilter.
        this.id = (int) id;
        this.signFilter = signFilter;
    }

    //ListView dialog
    public void showDialog(View view) {
        // Kept so that a later delete can animate this row.
        parentView = view;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> items = functions.getListActions(false);
        items.add(new ModelImageText(R.drawable.option_copy, R.string.copy));
        items.add(new ModelImageText(R.drawable.option_gallery, R.string.show_images));
        final ListView listView = customDialog.setListViewDialog(R.id.listView);
        final AdapterImageText adapter = new AdapterImageText(
                context, functions.isTablet(), items, true);
        listView.setAdapter(adapter);
        //On item click listener
        listView.setOnItemClickListener(
                (parent, itemView, position, itemId) -> onMenuItemClick(dialog, parent, itemView, position, itemId));
    }

}
