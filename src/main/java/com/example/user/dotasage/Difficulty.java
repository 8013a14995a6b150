/*
 * Three difficulty levels; ordinal runs from 0 for EASY to 2 for HARD.
 */
package com.example.user.dotasage;

public enum Difficulty {
    EASY,
    NORMAL,
    HARD,
}
