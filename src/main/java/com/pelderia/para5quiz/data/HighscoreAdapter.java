/*
 * Feeds an array of HighScore entries to a list view, building each row as small HTML text with a
 * fixed icon and text colour.
 */
package com.pelderia.para5quiz.data;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderia.para5quiz.R;

// This class adapts an array of highscore values into the right visual.
public class HighscoreAdapter extends ArrayAdapter<HighScore> {

    private final Context context;
    private final HighScore[] scores; // The scores to be interpreted

    public HighscoreAdapter(Context context, HighScore[] scores) {
        super(context, R.layout.highscoreactivity, scores);
        this.context = context;
        this.scores = scores;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call, so each row gets its own label and logo views
        // built from scratch.
        View rowView = inflater.inflate(R.layout.highscoreactivityrow, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);

        String s = "";
        // Null slots in the array render as a dotted placeholder row instead of a score.
        if (scores[index] != null) {
            String globalStr = "";
            if (!scores[index].global) {
                globalStr = "[local]";
            }
            // Default value is only the values of the highscore that we
            // were able to get from the database
            s = (index+1) + ": ";
            // Name and city are HTML-encoded before being wrapped in markup, so a name like "<b>"
            // shows as typed instead of changing the row's formatting; index 0 is shown as rank 1.
            s += ("<b>" + escapeText(scores[index].name) + "</b><br />\'"+ escapeText(scores[index].city) +"'");
            s += "<br/><small>Points: " + scores[index].score + "</small>";
            s += globalStr;

        } else {
            s = "..........................<br><br>";
        }

        textView.setText(Html.fromHtml(s));
        textView.setTextColor(Color.parseColor("#000080"));

        imageView.setImageResource(R.drawable.f001);

        return rowView;

    }

    private static String escapeText(String value) {
        // String.valueOf turns a null field into the text "null" before encoding, so the encoder
        // never receives null.
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
