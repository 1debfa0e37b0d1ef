/*
 * Routes a view click by kind: kind 0 goes to ButtonGoogleLogin.onLoginClick and every other kind
 * to DriveV3.onCloseClicked, so target must be the matching type or the cast fails.
 */
package mic.app.gastosdiarios_clasico.google;

// Click listener that forwards to ButtonGoogleLogin or DriveV3, selected by kind.
public final class ClickDispatcher implements android.view.View.OnClickListener {

  public final int kind;
  public final Object target;

  public ClickDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override  public final void onClick(android.view.View view) {
    switch (kind) {
      case 0:
        ButtonGoogleLogin.onLoginClick((ButtonGoogleLogin) target, view);
        return;
      default:
        DriveV3.onCloseClicked((DriveV3) target, view);
        return;
    }
  }
}
