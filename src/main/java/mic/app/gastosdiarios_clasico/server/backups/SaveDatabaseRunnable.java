/*
 * Runnable that calls one of two static steps on SaveDatabaseFromJson, the restore itself or its
 * finishing step, with the stored instance and end callback, so either step can run wherever a
 * Runnable is accepted.
 */
package mic.app.gastosdiarios_clasico.server.backups;

import mic.app.gastosdiarios_clasico.server.Services.OnProcessEnd;

final class SaveDatabaseRunnable implements Runnable
{
    private final SaveDatabaseFromJson databaseFromJson;
    private final OnProcessEnd onProcessEnd;
    private final int typeRequest;

    SaveDatabaseRunnable(SaveDatabaseFromJson saveDatabaseFromJson, OnProcessEnd endCallback, int request)
    {
        typeRequest = request;
        databaseFromJson = saveDatabaseFromJson;
        onProcessEnd = endCallback;
    }

    @Override
    public final void run()
    {
        // Zero runs the restore; every other value runs the finishing step.
        if(typeRequest == 0) SaveDatabaseFromJson.runRestore(databaseFromJson, onProcessEnd);
        else SaveDatabaseFromJson.finishProcess(databaseFromJson, onProcessEnd);
    }
}
