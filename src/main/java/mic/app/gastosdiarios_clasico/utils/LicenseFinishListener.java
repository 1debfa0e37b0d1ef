/*
 * Adapts a RequestLicense completion callback to a PurchaseManager handler and carries the
 * caller's PurchaseManager.OnFinishedListener through. Kind 0 reports through
 * onSavedOnServerResult and any other kind through onInsertLicenseResult, and both get the message
 * before the success flag.
 */
package mic.app.gastosdiarios_clasico.utils;

import mic.app.gastosdiarios_clasico.server.RequestLicense;

public final class LicenseFinishListener implements RequestLicense.OnFinishedListener {

	public final int kind;
	public final PurchaseManager manager;
	public final PurchaseManager.OnFinishedListener listener;

	public LicenseFinishListener(final PurchaseManager manager, final PurchaseManager.OnFinishedListener listener, final int kind) {
		this.kind = kind;
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public final void finish(final boolean isSuccess, final String message) {
		switch (this.kind) {
			case 0:
				this.manager.onSavedOnServerResult(this.listener, message, isSuccess);
				return;
			default:
				this.manager.onInsertLicenseResult(this.listener, message, isSuccess);
		}
	}
}
