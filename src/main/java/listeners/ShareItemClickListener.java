/*
 * Forwards a list-item click to one of two DialogShare item handlers, chosen by a mode fixed at
 * construction, together with a stored list and dialog.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import mic.app.gastosdiarios_clasico.dialogs.DialogShare;

public final class ShareItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;

    public final DialogShare share;
    /**
     * The raw list and the dialog are handed to the handler along with the AdapterView arguments
     * on every click.
     */
    public final ArrayList items;
    public final Dialog dialog;

    public ShareItemClickListener(DialogShare dialogShare, ArrayList arrayList, Dialog dialog, int mode) {
        this.mode = mode;
        this.share = dialogShare;
        this.items = arrayList;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only mode 0 uses handleItemClick0; anything else uses handleItemClick1.
        switch (this.mode) {
            case 0:
                DialogShare.handleItemClick0(this.share, this.items, this.dialog, parent, view, position, id);
                return;
            default:
                DialogShare.handleItemClick1(this.share, this.items, this.dialog, parent, view, position, id);
                return;
        }
    }
}
