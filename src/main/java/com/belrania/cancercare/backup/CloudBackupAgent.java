package com.belrania.cancercare.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Helper keys must not change, or earlier backups won't restore. Preferences use the file the app
 * writes, named after the package; FileBackupHelper takes names relative to getFilesDir().
 */
public class CloudBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper prefs =
            new SharedPreferencesBackupHelper(this,
                                              getPackageName());
        addHelper("pref_key", prefs);

        FileBackupHelper db =
            new FileBackupHelper(this, "../databases/cancercare.db");
        addHelper("db_key", db);
    }
}
