/*
 * Binds a list of string maps to rows, each row holding a title, an optional summary and an icon.
 * The row layout is inflated by getView itself and reused through a ViewHolder. The `from` keys
 * pick each map's values by position: title, summary, drawable name, then a debug-icon flag. When
 * a current pill index is given, that row is highlighted.
 */
package com.qualatra.pill.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qualatra.pill.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TwoLineWithIconAdapter extends SimpleAdapter {

    /**
     * The same list handed to SimpleAdapter; getView reads rows from here by position.
     */
    List<HashMap<String, String>> lstData = new ArrayList<>();
    private Context context;
    private String[] strings;
    /**
     * -1 means no row is highlighted; the four-argument constructor leaves it at -1.
     */
    private int currentPill = -1;

    public TwoLineWithIconAdapter(Context context, List<HashMap<String, String>> data, String[] from, int[] to) {
        // The layout passed to the superclass is not used for display, because getView inflates
        // list_two_line_with_icon itself.
        super(context, data, android.R.layout.activity_list_item, from, to);

        // getView reads indexes 0 to 3 of these keys, so `from` needs at least four entries.
        this.strings = from;
        this.context = context;
        lstData = data;
    }

    public TwoLineWithIconAdapter(Context context, List<HashMap<String, String>> data, String[] from, int[] to, int currentPill){
        this(context, data, from, to);
        this.currentPill = currentPill;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so the view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_two_line_with_icon, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.summary = (TextView) convertView.findViewById(android.R.id.text2);
            holder.img = (ImageView) convertView.findViewById(android.R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        HashMap<String, String> data = lstData.get(position);
        holder.title.setText(data.get(strings[0]));

        String summaryText = data.get(strings[1]);
        // An empty summary collapses the second line with GONE, so the title takes the space.
        if (summaryText.equals(""))
            holder.summary.setVisibility(View.GONE);
        else
            holder.summary.setVisibility(View.VISIBLE);
        holder.summary.setText(summaryText);

        // getIdentifier returns 0 when no drawable has that name.
        int idImage = context.getResources().getIdentifier(data.get(strings[2]), "drawable", context.getPackageName());

        // Boolean.valueOf gives true only for the text "true", ignoring case, so a missing key
        // reads as false.
        boolean isShowIconDebug = Boolean.valueOf(data.get(strings[3]));
        // The icon is blanked only when the debug flag is off and the summary is empty; INVISIBLE
        // keeps its space so titles stay aligned. Example: flag "false" and summary "" hides it,
        // while flag "true" with summary "" shows it.
        if (!isShowIconDebug && summaryText.equals(""))
            holder.img.setVisibility(View.INVISIBLE);
        else {
            holder.img.setImageResource(idImage);
            holder.img.setVisibility(View.VISIBLE);
        }

        // The background is set on every call because a recycled row keeps the colour of the row
        // it showed before.
        if (currentPill > -1 && position == currentPill)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.clicked));
        else
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));


        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView summary;
        ImageView img;
    }
}
