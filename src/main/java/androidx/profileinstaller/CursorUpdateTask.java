/*
 * Carries one deferred call as a Runnable. Kind 0 delivers a profile-writer result to that
 * writer's diagnostics callback, kind 1 refreshes ActivityUpdateTables from a cursor, and any
 * other kind refreshes ActivityUpdateWeeks. The constructor used decides what each field holds.
 */
package androidx.profileinstaller;

import android.app.Activity;
import android.database.Cursor;

import java.lang.reflect.Field;

import mic.app.gastosdiarios_clasico.activities.ActivityUpdateTables;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateWeeks;

public final class CursorUpdateTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object cursor;
    public final int value;

    /**
     * Kind 0 must not be passed here, because Field.get on an Activity target would throw
     * IllegalArgumentException.
     */
    public CursorUpdateTask(Activity activity, Cursor cursor, int value, int kind) {
        this.kind = kind;
        this.target = activity;
        this.cursor = cursor;
        this.value = value;
    }

    @Override
    public final void run() {
        Cursor cursor;
        int kind = this.kind;
        Object obj = this.cursor;
        switch (kind) {
            case 0:
                // The writer's result task, private in the served library: it hands the result
                // to the writer's diagnostics callback.
                try {
                    Field diagnostics = DeviceProfileWriter.class.getDeclaredField("mDiagnostics");
                    // The field is private, so access checks are lifted first. A missing field or
                    // denied access is rethrown as IllegalStateException.
                    diagnostics.setAccessible(true);
                    ((ProfileInstaller.DiagnosticsCallback) diagnostics.get(this.target)).onResultReceived(this.value, obj);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            case 1:
                cursor = (Cursor) obj;
                ActivityUpdateTables.updateFromCursor((ActivityUpdateTables) this.target, cursor, this.value);
                return;
            default:
                cursor = (Cursor) obj;
                ActivityUpdateWeeks.updateFromCursor((ActivityUpdateWeeks) this.target, cursor, this.value);
        }
    }

    public CursorUpdateTask(DeviceProfileWriter writer, int value, Object data) {
        // Kind is fixed at 0, so the cursor field holds result data rather than a Cursor.
        this.kind = 0;
        this.target = writer;
        this.value = value;
        this.cursor = data;
    }

}
