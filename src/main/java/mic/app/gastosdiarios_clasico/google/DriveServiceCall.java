/*
 * A Callable that runs one DriveService call on its single string argument: kind 0 queries files,
 * kind 1 creates a folder, and any other kind deletes a file. The call's result is returned as is,
 * and any IOException passes straight to the caller.
 */
package mic.app.gastosdiarios_clasico.google;

// Background Drive call taking one string argument, selected by kind.
public final class DriveServiceCall implements java.util.concurrent.Callable {

  public final int kind;
  public final DriveService service;
  public final String argument;

  public DriveServiceCall(DriveService service, String argument, int kind) {
    this.kind = kind;
    this.service = service;
    this.argument = argument;
  }

  @Override  public final Object call() throws java.io.IOException {
    switch (kind) {
      case 0:
        return service.queryFiles(argument);
      case 1:
        return service.createFolder(argument);
      default:
        return service.deleteFile(argument);
    }
  }
}
