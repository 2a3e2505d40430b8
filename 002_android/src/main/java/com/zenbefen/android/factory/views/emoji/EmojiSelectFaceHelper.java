/*
 * Fills a list with 23 characters built from consecutive code points, plus a delete label, and
 * shows them in an 8-column GridView through an ArrayAdapter. The grid is added to container,
 * which must be a ViewGroup or the cast throws. Taps go to the listener set later; before one is
 * set they are ignored.
 */
package com.zenbefen.android.factory.views.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zenbefen.android.factory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of emoji put into the container; its last cell deletes. A tap reports the emoji
 * selected or the delete.
 */
public class EmojiSelectFaceHelper {
	private static final int FIRST = 0x1F600;
	private static final int COUNT = 23;
	private OnFaceOperateListener listener;

	public EmojiSelectFaceHelper(Context context, View container) {
		final List<String> faces = new ArrayList<>();
		for (int i = 0; i < COUNT; i++) {
			// These code points lie above 0xFFFF, so Character.toChars returns a surrogate pair
			// and each cell's string is two chars long.
			faces.add(new String(Character.toChars(FIRST + i)));
		}
		faces.add(context.getString(R.string.chat_emoji_delete));
		GridView grid = new GridView(context);
		grid.setNumColumns(8);
		grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, faces));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				// The grid has 24 cells in 3 rows of 8: positions 0 to 22 are faces, and position
				// 23 is the delete cell.
				if (position < COUNT) {
					listener.onFaceSelected(faces.get(position));
				} else {
					listener.onFaceDeleted();
				}
			}
		});
		((ViewGroup) container).addView(grid);
	}

	public void setFaceOperateListener(OnFaceOperateListener listener) {
		this.listener = listener;
	}

	public interface OnFaceOperateListener {
		void onFaceSelected(String spanEmojiStr);

		void onFaceDeleted();
	}
}
