/*
 * Shows every skin in MySkins.SKINS as a tappable image and marks the current one as selected. A
 * tap stores that position in SKINS (not the drawable id) through MySkins, commits it and closes
 * the screen.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvovo.microphone.MySkins;
import com.raltania.livemicrophone.R;

/**
 * Lists the skins by their mic drawable; a tap saves the pick and closes the list.
 */
public class SkinActivity extends Activity {

	public static void show(Context context) {
		context.startActivity(new Intent(context, SkinActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		setTitle(R.string.tools_skins);

		final MySkins skins = new MySkins(this);
		ViewGroup list = findViewById(R.id.skin_list);

		for (int i = 0; i < MySkins.SKINS.length; i++) {
			// Copied into a final local so that each click listener keeps its own index, because
			// the loop variable i can't be captured.
			final int skin = i;
			ImageView item = (ImageView) getLayoutInflater().inflate(R.layout.tools_skin_item, list, false);
			item.setImageResource(MySkins.SKINS[i]);
			item.setSelected(skin == skins.getSkin());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skins.setSkin(skin);
					skins.commit();
					finish();
				}
			});
			list.addView(item);
		}
	}
}
