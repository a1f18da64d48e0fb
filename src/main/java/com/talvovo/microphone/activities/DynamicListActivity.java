/*
 * Lists credits as two-line rows, with a title over a description, taken from three parallel
 * string-array resources. Tapping a row passes its URL to IntentHelper.launchWeb. The adapter
 * stores each row's URL as the view tag, and onListItemClick reads it back. show starts the screen
 * with an activity ID extra, and pause and resume apply fade transitions.
 */
package com.talvovo.microphone.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovo.microphone.My;
import com.talvovo.microphone.herlpers.AnimHelper;
import com.talvovo.microphone.herlpers.IntentHelper;
import com.raltania.livemicrophone.R;

/**
 * <p>
 * List activity for displaying dynamic lists of data.
 */
public class DynamicListActivity extends ListActivity {
    public static final int ACTIVITY_CREDITS = 0;
    public static final String ACTIVITY_ID = My.PACKAGE.NAME + ".activity.ID";


    /**
     * Launches the activity, but doesn't wait for a response.
     *
     * @param context    context
     * @param activityId activity ID
     */
    public static final void show(final Context context, final int activityId) {
        final Intent intent = new Intent(context, DynamicListActivity.class);
        intent.putExtra(ACTIVITY_ID, activityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity ID defaults to 0, the same value as ACTIVITY_CREDITS.
        setListAdapter(new DynamicListAdapter(this, getIntent().getIntExtra(ACTIVITY_ID, 0)));
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // The tag set in getView carries the row's URL; a null, empty or whitespace-only URL is
        // ignored, so that row does nothing on click.
        final String url = (String) v.getTag();
        if (null != url && 0 < url.trim().length()) {
            IntentHelper.launchWeb(this, Uri.parse(url));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnimHelper.overridePendingTransition(this, R.anim.fade_out, R.anim.fade_in);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnimHelper.overridePendingTransition(this, R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * {@link BaseAdapter} for rendering items.
     */
    private static class DynamicListAdapter extends BaseAdapter {
        final LayoutInflater inflater;
        final String[] titles;
        final String[] descriptions;
        final String[] urls;

        /**
         * All three arrays are read once and indexed by the same position. The row count comes
         * from titles, so the description and URL arrays need at least as many entries, or getView
         * throws ArrayIndexOutOfBoundsException.
         */
        public DynamicListAdapter(final Context context, final int activityId) {
            inflater = LayoutInflater.from(context);

            titles = context.getResources().getStringArray(R.array.credit_titles);

            descriptions = context.getResources().getStringArray(R.array.credit_description);

            urls = context.getResources().getStringArray(R.array.credit_urls);

        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(final int position) {
            // No item objects are exposed; row data lives in the arrays, and the URL travels in
            // the view tag.
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view;
            // A recycled row has both texts and its tag overwritten, so nothing from its previous
            // position survives.
            if (null == convertView) {
                view = inflater.inflate(android.R.layout.simple_list_item_2, null);
            } else {
                view = convertView;
            }

            final TextView titleView = view.findViewById(android.R.id.text1);
            titleView.setText(titles[position]);

            final TextView descriptionView = view.findViewById(android.R.id.text2);
            descriptionView.setText(descriptions[position]);

            view.setTag(urls[position]);

            return view;
        }
    }
}
