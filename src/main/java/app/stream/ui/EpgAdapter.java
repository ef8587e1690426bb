/*
 * Binds a channel's Link list to two-line rows, reusing recycled rows and only resetting their two
 * texts.
 */
package app.stream.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Link;

import java.util.List;

/**
 * The EPG rows of a channel: each Link's name over its url. The list is kept by reference, so
 * entries added to it show after notifyDataSetChanged.
 */
public class EpgAdapter extends ArrayAdapter<Link> {

    public EpgAdapter(Context context, List<Link> links) {
        super(context, android.R.layout.simple_list_item_2, links);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has the simple_list_item_2 layout, so only a null view is
        // inflated. The parent is passed with attach false so the layout params fit the list
        // without the row being added twice.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Link link = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(link.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(link.url);
        return view;
    }
}
