/*
 * Routes Play Services task results to the matching DriveV3 step. onSuccess casts the result
 * according to kind: 0 is the renamed folder id, 1 the folder list, 2 the file list for upload, 3
 * the created file id, 4 the overwritten file id, 5 the signed-in account, 6 the new folder id,
 * and any other kind the backup list. onComplete ignores kind and always passes the whole task to
 * ButtonGoogleLogin.handleAuthResult. The target and kind must agree, or a cast throws
 * ClassCastException.
 */
package mic.app.gastosdiarios_clasico.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

// Task listener that forwards results to ButtonGoogleLogin or DriveV3, selected by kind.
public final class TaskResultListener implements com.google.android.gms.tasks.OnSuccessListener, com.google.android.gms.tasks.OnCompleteListener {

  public final int kind;
  public final Object target;

  public TaskResultListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @SuppressWarnings("unchecked") @Override  public void onComplete(com.google.android.gms.tasks.Task task) {
    ((ButtonGoogleLogin) target).handleAuthResult(task);
  }

  @SuppressWarnings("unchecked") @Override  public void onSuccess(Object result) {
    switch (kind) {
      case 0:
        DriveV3.onFolderRenamed((DriveV3) target, (String) result);
        return;
      case 1:
        DriveV3.onAppFolderSearched((DriveV3) target, (com.google.api.services.drive.model.FileList) result);
        return;
      case 2:
        DriveV3.onFileSearched((DriveV3) target, (com.google.api.services.drive.model.FileList) result);
        return;
      case 3:
        DriveV3.onFileCreated((DriveV3) target, (String) result);
        return;
      case 4:
        DriveV3.onFileOverwritten((DriveV3) target, (String) result);
        return;
      case 5:
        DriveV3.onSignInSuccess((DriveV3) target, (GoogleSignInAccount) result);
        return;
      case 6:
        DriveV3.onFolderCreated((DriveV3) target, (String) result);
        return;
      default:
        DriveV3.onBackupListLoaded((DriveV3) target, (com.google.api.services.drive.model.FileList) result);
        return;
    }
  }
}
