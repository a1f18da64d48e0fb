/*
 * Edit screen for a plugin condition that lists the R.array.mic_states_query labels as
 * single-choice rows and returns the chosen row as a plugin bundle with a readable blurb. onCreate
 * pre-checks the row stored in a valid incoming bundle. finish packs the checked position into the
 * BUNDLE and BLURB extras before the activity closes. The stored state is used directly as a list
 * position, so stored values and array indexes must stay aligned. The static helpers read
 * typed-array resources by position or by resource ID.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.raltania.livemicrophone.R;

import java.util.NoSuchElementException;

public final class PluginEditConditionActivity extends PluginAbstractActivity {
    private ListView mList = null;

    /**
     * The blurb is the label at the same index in mic_states_query; position 2 gives the third
     * label.
     */
    static String generateBlurb(final Context context, final int newStateIndex) {
        return getResourceStringForPositionInArray(context, R.array.mic_states_query, newStateIndex);
    }

    /**
     * Scans the array's resource IDs in order and returns the first index whose ID matches; if
     * none matches, it throws NoSuchElementException. The finally block recycles the TypedArray on
     * every path, including the throw.
     */
    static int getPositionForIdInArray(final Context context, final int arrayId, final int id) {
        if (null == context) {
            throw new IllegalArgumentException("context cannot be null");
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(arrayId);

            for (int i = 0; i < array.length(); i++) {
                if (array.getResourceId(i, 0) == id) {
                    return i;
                }
            }

            throw new NoSuchElementException();
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    static int getResourceIdForPositionInArray(final Context context, final int arrayId, final int index) {
        if (null == context) {
            throw new IllegalArgumentException("context cannot be null");
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(arrayId);

            // An entry that holds no resource reads as the default 0, which is reported as
            // IndexOutOfBoundsException.
            final int value = array.getResourceId(index, 0);
            if (0 == value) {
                throw new IndexOutOfBoundsException();
            }

            return value;
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    static String getResourceStringForPositionInArray(final Context context, final int arrayId, final int index) {
        if (null == context) {
            throw new IllegalArgumentException("context cannot be null");
        }

        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(arrayId);

            return array.getString(index);
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    @Override
    public void finish() {
        // The result must be set before super.finish. It is skipped when the screen was canceled
        // or no row is checked (-1), so no RESULT_OK is sent then.
        if (!isCanceled() && -1 != mList.getCheckedItemPosition()) {
            final int spinnerPosition = mList.getCheckedItemPosition();
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", PluginBundleManager.generateBundle(getApplicationContext(), spinnerPosition));
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", generateBlurb(getApplicationContext(), mList.getCheckedItemPosition()));
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scrub results are not checked here; the bundle is judged later by
        // PluginBundleManager.isBundleValid.
        BundleScrubber.scrub(getIntent(), true);
        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        setContentView(R.layout.plugin_locale);
        mList = findViewById(android.R.id.list);
        final ListAdapter listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.mic_states_query));
        mList.setAdapter(listAdapter);

        // The stored choice is applied only on a fresh start, so after recreation the bundle does
        // not override the list's own restored state.
        if (null == savedInstanceState && PluginBundleManager.isBundleValid(localeBundle)) {
            mList.setItemChecked(localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE), true);
        }
    }
}
