/*
 * Holds one deferred DriveService call, with the constructor's argument types choosing the kind. A
 * java.io.File payload sets kind 0, which downloads into that file using name. A String payload
 * sets kind 1, which renames a folder. Any IOException from the call propagates.
 */
package mic.app.gastosdiarios_clasico.google;

// Background Drive call: download into a file (kind 0) or rename a folder (kind 1).
public final class DriveUploadCall implements java.util.concurrent.Callable {

  public final int kind;
  public final DriveService service;
  public final String name;
  public final Object payload;

  public DriveUploadCall(DriveService service, java.io.File payload, String name) {
    this.kind = 0;
    this.service = service;
    this.payload = payload;
    this.name = name;
  }

  public DriveUploadCall(DriveService service, String name, String payload) {
    this.kind = 1;
    this.service = service;
    this.name = name;
    this.payload = payload;
  }

  @Override  public final Object call() throws java.io.IOException {
    switch (kind) {
      case 0:
        return service.downloadFile((java.io.File) payload, this.name);
      default:
        String payload = (String) this.payload;
        // The argument order is swapped relative to the constructor: renameFolder receives payload
        // first, then name.
        return service.renameFolder(payload, this.name);
    }
  }
}
