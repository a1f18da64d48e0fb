/*
 * Edit screen for a plugin setting, built like the condition screen but on the
 * R.array.mic_states_fire labels. The user picks one state from a single-choice list. On finish,
 * unless canceled or empty, the checked position becomes the plugin bundle and its label becomes
 * the blurb. A valid incoming bundle pre-checks its stored state, which is taken directly as a row
 * index. The static helpers look up typed-array entries by index or by resource ID.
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

public final class PluginEditSettingActivity extends PluginAbstractActivity {

    private ListView mList = null;

    /**
     * Returns the mic_states_fire label at the given position; for example, position 0 yields the
     * first label.
     */
    static String generateBlurb(final Context context, final int newStateIndex) {
        return getResourceStringForPositionInArray(context, R.array.mic_states_fire, newStateIndex);
    }

    /**
     * Returns the index of the first entry whose resource ID equals id, or throws
     * NoSuchElementException when the scan finds none. The TypedArray is recycled in finally
     * whether the method returns or throws.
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

            // A slot with no resource gives the default 0, which is turned into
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
        // The result is built before super.finish so that it reaches the caller. A canceled screen
        // or an unchecked list (position -1) adds no RESULT_OK data.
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
        // Scrub return values are ignored; validity is decided by
        // PluginBundleManager.isBundleValid below.
        BundleScrubber.scrub(getIntent(), true);
        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
        setContentView(R.layout.plugin_locale);
        mList = findViewById(android.R.id.list);
        final ListAdapter listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.mic_states_fire));
        mList.setAdapter(listAdapter);

        // The stored state is applied only when savedInstanceState is null, so a recreated screen
        // keeps what the list itself restores.
        if (null == savedInstanceState && PluginBundleManager.isBundleValid(localeBundle)) {
            mList.setItemChecked(localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE), true);
        }
    }
}
