/*
 * Renders a ranked score list, inflating one row per position with a 1-based rank, the player name
 * and the score. The row matching QuizState.accountId gets a highlight color, and other even
 * positions get an alternate color. Built rows are cached by position in viewCache and returned on
 * later calls instead of reusing convertView.
 */
package com.example.user.dotasage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gmail.pdacorporation1985.dotasage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreAdapter extends ArrayAdapter<ScoreEntry> {

    Context context;
    public Map<Integer,View> viewCache = new HashMap<Integer,View>();

    public ScoreAdapter(Context context, ArrayList<ScoreEntry> users) {
        super(context, 0, users);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A row is cached only when its item is non-null, so a null item gives a fresh blank row
        // on every call. Because the cache is keyed by position, a row keeps the data it showed
        // when first built.
        if (!viewCache.containsKey(position)) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.score_preview_line, null);
            ScoreEntry item = super.getItem(position);
            if (item != null) {
                TextView txtUserScoreName = (TextView) view.findViewById(R.id.txtUserScoreName);
                TextView txtUserScoreScore = (TextView) view.findViewById(R.id.txtUserScoreScore);

                // Position 0 is shown as "1. name".
                txtUserScoreName.setText(Integer.toString(position + 1) + ". " + item.name);
                txtUserScoreScore.setText(Long.toString(item.score));

                // The highlight takes precedence, so the account's row never gets the alternate
                // color even at an even position.
                if (item.userId.equals(QuizState.accountId)) {
                    view.setBackgroundResource(R.color.myScoreRowColor);
                } else if (position % 2 == 0)
                    view.setBackgroundResource(R.color.scoreAlterRowColor);
                viewCache.put(position, view);
            }
        }
        else
            view = viewCache.get(position);
        return view;
    }
}
