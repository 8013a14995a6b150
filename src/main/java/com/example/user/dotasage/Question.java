/*
 * A mutable record of one quiz question that the tests read and set directly; its text fields
 * start as empty strings, not null.
 */
package com.example.user.dotasage;

import java.util.ArrayList;

public class Question {
    public int id;
    public String name = "";
    public String body = "";
    public String description = "";
    public String tag = "";
    public String image = "";
    public int difficulty;
    public boolean answered;
    public boolean correct;
    // the four answers; option 0 is the right one
    public ArrayList<Option> options = new ArrayList<>();
}
