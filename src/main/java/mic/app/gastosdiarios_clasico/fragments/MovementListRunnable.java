/*
 * Wraps two FragmentMovementList steps in a Runnable chosen by index: 0 computes the balance and
 * any other index posts the balance update. It runs on whatever thread executes it.
 */
package mic.app.gastosdiarios_clasico.fragments;

public final class MovementListRunnable implements Runnable {
    public final FragmentMovementList fragment;
    public final int caseIndex;

    public MovementListRunnable(FragmentMovementList fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                fragment.computeBalance();
                break;
            default:
                fragment.postBalanceUpdate();
                break;
        }
    }
}
