/*
 * A Question preloaded with four blank options, where only the first is marked correct.
 */
package com.example.user.dotasage;

public class DefaultOptionList extends Question {
    public DefaultOptionList()
    {
        options.add(new Option("",true));
        options.add(new Option("",false));
        options.add(new Option("",false));
        options.add(new Option("",false));
    }
}
