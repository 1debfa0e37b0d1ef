/*
 * Counterpart of S3SearchCallback for ServerBackups: it receives the user lookup and user insert
 * results and forwards them with the stored request code and OnProcessEnd, so ServerBackups can
 * resume the requested operation.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;
import mic.app.gastosdiarios_clasico.server.Services.OnSearchFinished;

final class ServerSearchCallback implements OnFinished, OnSearchFinished
{
    private final ServerBackups serverBackups;
    private final OnProcessEnd onProcessEnd;
    private final int requestType;

    ServerSearchCallback(int request, OnProcessEnd callback, ServerBackups backups)
    {
        serverBackups = backups;
        requestType = request;
        onProcessEnd = callback;
    }

    @Override
    public void onFinish(Boolean status, String message)
    {
        // Two-argument results come from the user insert.
        ServerBackups.onInsertUserResult(serverBackups, requestType, onProcessEnd, status, message);
    }

    @Override
    public void onFinish(Boolean status, String message, Boolean haveUser)
    {
        // haveUser reports whether the lookup found the user.
        ServerBackups.onSearchUserResult(serverBackups, requestType, onProcessEnd, status, message, haveUser);
    }
}
