/*
 * Callback pair for the user lookup and user insert steps that come before each ServerBackupsS3
 * operation. It carries the original request code and OnProcessEnd, so the chosen operation can
 * continue once the user exists.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import mic.app.gastosdiarios_clasico.server.Services.OnFinished;
import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;
import mic.app.gastosdiarios_clasico.server.Services.OnSearchFinished;

final class S3SearchCallback implements OnFinished, OnSearchFinished
{
    private final ServerBackupsS3 backupsS3;
    private final OnProcessEnd onProcessEnd;
    private final int requestType;

    S3SearchCallback(ServerBackupsS3 backupsDropbox, int request, OnProcessEnd callback)
    {
        backupsS3 = backupsDropbox;
        requestType = request;
        onProcessEnd = callback;
    }

    /**
     * Result of inserting the user.
     */
    @Override
    public void onFinish(Boolean status, String message)
    {
        backupsS3.onInsertUserFinished(requestType, onProcessEnd, status, message);
    }

    /**
     * Result of the lookup; haveUser tells whether an insert is needed first.
     */
    @Override
    public void onFinish(Boolean status, String message, Boolean haveUser)
    {
        backupsS3.onSearchUserFinished(requestType, onProcessEnd, status, message, haveUser);
    }
}
