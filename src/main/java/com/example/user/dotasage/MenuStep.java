/*
 * Names four menu stages, running from the main menu to game start.
 */
package com.example.user.dotasage;

public enum MenuStep {
    MAIN_MENU,
    NEW_GAME,
    GAME_SIZE,
    START_GAME
}
