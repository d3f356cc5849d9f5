/*
 * Turns a list of RssPost objects into two-line list rows. The superclass gets the same list, so
 * the row count follows posts. getView either reuses a recycled row or inflates the platform
 * two-line layout, then fills the first line with the post's title and the second with its
 * details.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Warnings list rows: each RssPost's title, with its publication time (details) below it.
 */
public class RssAdapter extends ArrayAdapter {
    Context context;
    ArrayList posts;

    public RssAdapter(Context context, ArrayList posts) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, posts);
        this.context = context;
        this.posts = posts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Every element of posts must be an RssPost, or this cast throws ClassCastException.
        RssPost post = (RssPost) posts.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(post.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(post.getDetails());
        return convertView;
    }
}
