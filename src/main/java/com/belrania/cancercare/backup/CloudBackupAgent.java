package com.belrania.cancercare.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Helper keys must not change, or earlier backups won't restore. Preferences use the default file
 * name: package name plus "_preferences".
 */
public class CloudBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper prefs =
            new SharedPreferencesBackupHelper(this,
                                              getPackageName() + "_preferences");
        addHelper("pref_key", prefs);

        FileBackupHelper db =
            new FileBackupHelper(this, getDatabasePath("cancercare").getAbsolutePath());
        addHelper("db_key", db);
    }
}
