/*
 * Wraps the date report's update in a Runnable: index 0 calls runUpdate and any other index calls
 * finishUpdate on FragmentReportByDate. The thread is decided by whoever runs it.
 */
package mic.app.gastosdiarios_clasico.fragments;

public final class ReportByDateRunnable implements Runnable {
    public final FragmentReportByDate fragment;
    public final int caseIndex;

    public ReportByDateRunnable(FragmentReportByDate fragment, int caseIndex) {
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
