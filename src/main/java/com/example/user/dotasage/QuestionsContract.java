/*
 * Supplies the SQL strings for the questions database. The questions table holds a name, four
 * answers, a body, tag, description, RND text, image and integer difficulty. A usage table stores
 * a count per ID. Each table has an index, but only the questions table and its index have drop
 * statements.
 */
package com.example.user.dotasage;

import android.provider.BaseColumns;

public class QuestionsContract {

    public static abstract class QuestionsTable implements BaseColumns {

        public static String createQuestionsTable()
        {
            // ID is the primary key and NOT NULL, so inserting a duplicate ID fails.
            return "CREATE TABLE QUESTIONS_LIST (ID INTEGER PRIMARY KEY NOT NULL,NAME TEXT, ANSWER1 TEXT, ANSWER2 TEXT, ANSWER3 TEXT, ANSWER4 TEXT, BODY TEXT, TAG TEXT, DESCRIPTION TEXT, RND TEXT, IMAGE TEXT, DIFFICULTY INTEGER);";
        }

        public static String createUsageTable()
        {
            return "CREATE TABLE QUEST_USAGE_LIST (ID INTEGER PRIMARY KEY NOT NULL,USAGE_COUNT INTEGER);";
        }

        public static String createUsageIndex()
        {
            return "CREATE INDEX ID_USAGE_COUNT ON QUEST_USAGE_LIST (ID,USAGE_COUNT);";
        }

        public static String createQuestionsIndex()
        {
            return "CREATE INDEX DIFF_ID_RND ON QUESTIONS_LIST (ID,RND);";
        }

        public static String dropQuestionsTable()
        {
            return "DROP TABLE IF EXISTS QUESTIONS_LIST";
        }

        public static String dropQuestionsIndex()
        {
            return "DROP INDEX IF EXISTS DIFF_ID_RND";
        }

    }
}
