/*
 * One score row: display name, user ID and score, which default to empty strings and zero.
 */
package com.example.user.dotasage;

class ScoreEntry {
    String name = "";
    String userId = "";
    long score = 0;
}
