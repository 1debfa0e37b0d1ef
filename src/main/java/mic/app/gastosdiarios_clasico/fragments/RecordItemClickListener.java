package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

// Forwards a list item click to the FragmentFrequentRecords handler selected by action.
public final class RecordItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final FragmentFrequentRecords records;
    public final List list;
    public final Dialog dialog;

    /**
     * Action codes: 0 day, 1 week, 2 repetition, anything else frequency. The same list and dialog are
     * handed to every handler.
     */
    public RecordItemClickListener(FragmentFrequentRecords records, List list, Dialog dialog, int action) {
        this.action = action;
        this.records = records;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {
        switch (action) {
            case 0:
                records.selectDay(list, dialog, parent, selectedItemView, position, id);
                break;
            case 1:
                records.selectWeek(list, dialog, parent, selectedItemView, position, id);
                break;
            case 2:
                records.selectRepetition(list, dialog, parent, selectedItemView, position, id);
                break;
            // Every action other than 0, 1 or 2 selects the frequency, so a new picker needs its own
            // case added above this default.
            default:
                records.selectFrequent(list, dialog, parent, selectedItemView, position, id);
                break;
        }
    }
}
