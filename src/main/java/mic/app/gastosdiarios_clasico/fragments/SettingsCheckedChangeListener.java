/*
 * Forwards radio-group changes on the settings screen to FragmentSettings with the group and the
 * newly checked id. Index 0 sets the week start day, index 1 the time format, and any other index
 * the date format.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.widget.RadioGroup;

public final class SettingsCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final FragmentSettings fragment;
    public final int caseIndex;

    public SettingsCheckedChangeListener(FragmentSettings fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    /**
     * Android passes -1 as checkedId when the group's selection is cleared, so the handlers can
     * receive that value too.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (caseIndex) {
            case 0:
                fragment.setWeekStartDay(group, checkedId);
                break;
            case 1:
                fragment.setTimeFormat(group, checkedId);
                break;
            default:
                fragment.dateFormatChanged(group, checkedId);
                break;
        }
    }
}
