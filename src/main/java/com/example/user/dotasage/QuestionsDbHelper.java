/*
 * Opens Questions.db at schema version 1 through SQLiteOpenHelper, and on first open creates the
 * questions and usage tables with their indexes. On any version change, up or down, the questions
 * table and its index are dropped and recreated while the usage rows survive. Each statement runs
 * in its own try block, so one failing statement does not stop the ones after it.
 */
package com.example.user.dotasage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuestionsDbHelper extends SQLiteOpenHelper {

    public QuestionsDbHelper(Context context) {
        super(context, "Questions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createQuestionsTable());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createQuestionsIndex());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createUsageTable());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createUsageIndex());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path; without this override SQLiteOpenHelper throws on a
        // downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    // Recreates the questions table; the usage table is kept
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // In SQLite, dropping a table also removes its indexes, so the DROP INDEX IF EXISTS
            // that follows finds nothing and has no effect.
            db.execSQL(QuestionsContract.QuestionsTable.dropQuestionsTable());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.dropQuestionsIndex());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createQuestionsTable());
        } catch (Exception e) {
        }
        try {
            db.execSQL(QuestionsContract.QuestionsTable.createQuestionsIndex());
        } catch (Exception e) {
        }
    }

}
