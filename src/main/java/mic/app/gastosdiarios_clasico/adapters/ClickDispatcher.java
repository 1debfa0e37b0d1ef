/*
 * One OnClickListener type serves three screens: kind picks the branch, target is cast to that
 * screen's object and payload to the branch's argument type. The stored position and the clicked
 * view are passed on. Kind 0 is a store purchase, 1 is a delete in CapturePhotos, and any other
 * value the rate-later handler in FragmentAddRecord. Callers must pair kind with matching target
 * and payload types, or the casts throw ClassCastException at click time.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;

/**
 * Click listener shared by several screens; {@code kind} selects which target handles the click,
 * passing along the captured position and payload.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object payload;

    public ClickDispatcher(Object target, int position, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ModelIconStore m = (ModelIconStore) payload;
                AdapterStore.onPurchaseClick((AdapterStore) target, position, m, v);
                return;
            case 1:
                Dialog dialog = (Dialog) payload;
                ((CapturePhotos) target).onDeleteClick(position, dialog, v);
                return;
            // Any kind other than 0 or 1, e.g. 2, lands here.
            default:
                Dialog dlg = (Dialog) payload;
                ((FragmentAddRecord) target).onRateLaterClick(position, dlg, v);
                return;
        }
    }
}
