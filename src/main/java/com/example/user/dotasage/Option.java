/*
 * One answer choice: its display text and whether it is correct.
 */
package com.example.user.dotasage;

public class Option {
    public Option(String s, boolean b)
    {
        text = s;
        correct = b;
    }
    public String text;
    public boolean correct;
}
