/*
 * Forwards a row tap from a period picker to FragmentReportByCategory. It passes the captured
 * button, list and dialog together with the adapter callback's arguments.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.List;

/**
 * 0 selects a week, 1 a biweek, and any other value a month.
 */
public final class ReportByCategoryButtonItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByCategory fragment;
    public final List list;
    public final Button button;
    public final Dialog dialog;
    /**
     * The index is fixed per instance: the four-argument constructor sets it to 1, and the
     * five-argument one takes it from the caller.
     */
    public final int caseIndex;

    /**
     * This constructor takes list before button, while the five-argument one takes button before
     * list, so check the order at each call site.
     */
    public ReportByCategoryButtonItemClickListener(FragmentReportByCategory fragment, List list,
                                                   Button button, Dialog dialog) {
        // Always dispatches to the biweek selection handler
        this.caseIndex = 1;
        this.fragment = fragment;
        this.list = list;
        this.button = button;
        this.dialog = dialog;
    }

    public ReportByCategoryButtonItemClickListener(FragmentReportByCategory fragment, Button button,
                                                   List list, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.button = button;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                fragment.selectWeek(button, list, dialog, parent, view, position, id);
                break;
            case 1:
                fragment.selectBiweek(button, list, dialog, parent, view, position, id);
                break;
            // selectMonth takes list before button, the reverse of selectWeek and selectBiweek.
            default:
                fragment.selectMonth(list, button, dialog, parent, view, position, id);
                break;
        }
    }
}
