/*
 * Wraps the category report's update in a Runnable: index 0 calls runUpdate and any other index
 * calls finishUpdate on FragmentReportByCategory. The thread it runs on is left to whoever
 * executes it.
 */
package mic.app.gastosdiarios_clasico.fragments;

public final class ReportByCategoryRunnable implements Runnable {
    public final FragmentReportByCategory fragment;
    public final int caseIndex;

    public ReportByCategoryRunnable(FragmentReportByCategory fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                fragment.runUpdate();
                break;
            default:
                fragment.finishUpdate();
                break;
        }
    }
}
