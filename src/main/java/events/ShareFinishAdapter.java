/*
 * Wraps one object so it can act either as an OkHttp event-listener factory, returning that same
 * object for every call, or as a rewarded-ad finish listener that passes the flag to DialogShare.
 */
package events;

import mic.app.gastosdiarios_clasico.ads.RewardedManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;

import okhttp3.Call;
import okhttp3.EventListener;

public final class ShareFinishAdapter implements EventListener.Factory, RewardedManager.OnFinishedListener {
    public final Object target;

    public ShareFinishAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public EventListener create(Call call) {
        return (EventListener) this.target;
    }

    @Override
    public void setFinished(boolean z) {
        DialogShare.handleRewardedFinished((DialogShare) this.target, z);
    }
}
