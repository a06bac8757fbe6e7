/*
 * Holds one tracked change (an inserted text, deleted text or comment) with its display offsets
 * and visibility, and turns it into text and colors for display. The change label uses localized
 * format strings, and a deletion is labeled as an insertion when the document's editor options
 * report showDeletions as false. The author label joins the author name with the short locale date
 * and time of the timestamp. Two color lookups cycle through six colors by colorIndex, a light
 * shade and a dark shade for each index.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Color;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.Annotation;
import com.valroro.text.MutableString;
import com.valroro.text.ParseSettings;

public class TrackedChange extends ChangeBase {
	ChangeType changeType;
	Annotation document;
	float scale;
	float offsetX;
	float offsetY;
	boolean visible;

	/**
	 * New changes default to a text insertion at zero offset and visible.
	 */
	public TrackedChange() {
		changeType = ChangeType._tc_insert_text;
		offsetX = 0.0f;
		offsetY = 0.0f;
		visible = true;
	}

	public String getChangeLabel(Context context) {
		// Returns an empty string when there is no text or the change type is none of the three
		// handled types.
		if (text != null) {
			boolean showDeleted = GraphicsUtils.isNotNull(document) ? document.editor.options.showDeletions() : true;

			if (this.changeType == ChangeType._tc_insert_text) {
				return String.format(context.getString(R.string.o2__track_changes_inserted), text);
			} else {
				if (this.changeType == ChangeType._tc_delete_text) {
					return showDeleted ? String.format(context.getString(R.string.o2__track_changes_deleted), text)
							: String.format(context.getString(R.string.o2__track_changes_inserted), text);

				}

				if (this.changeType == ChangeType._tc_comment) {
					return String.format(context.getString(R.string.o2__track_changes_comment), text);
				}
			}
		}

		return "";
	}
	public String getAuthorLabel(Context context, ParseSettings settings) {
		String userStr = null;
		if (author != null) {
			userStr = author.toString();
		}
		MutableString d = ArchiveCodec.formatWithVariant(timestamp, Constants.DefaultDatePattern._dft_locale_specific_short, false);
		MutableString t = ArchiveCodec.formatWithTimeFormat(timestamp, Constants.DefaultTimePattern._tft_locale_specific_short, false);

		// A null or empty author falls back to the localized unknown-author string.
		if (userStr == null || userStr.isEmpty()) {
			userStr = context.getString(R.string.o2__unknown_author_name);
		}

        StringBuilder sb = new StringBuilder();
        sb.append(userStr).append(' ').append(d).append(' ').append(t);
        return sb.toString();
	}
	public int getContext() {
		// Light shade for colorIndex modulo 6; a negative colorIndex gives a negative remainder
		// and falls through to 0.
		switch (colorIndex % 6) {
		case 0:
			return Color.argb(255, 110, 150, 255);
		case 1:
			return Color.argb(255, 247, 165, 165);
		case 2:
			return Color.argb(255, 193, 255, 158);
		case 3:
			return Color.argb(255, 255, 204, 102);
		case 4:
			return Color.argb(255, 223, 158, 255);
		case 5:
			return Color.argb(255, 223, 102, 255);
		}

		return 0;
	}

	public int getRecordVersion() {
		// Darker shade in the same six-step cycle; negative indices also give 0.
		switch (colorIndex % 6) {
		case 0:
			return Color.argb(255, 44, 76, 167);
		case 1:
			return Color.argb(255, 128, 25, 25);
		case 2:
			return Color.argb(255, 0, 128, 0);
		case 3:
			return Color.argb(255, 255, 128, 0);
		case 4:
			return Color.argb(255, 125, 0, 255);
		case 5:
			return Color.argb(255, 0, 128, 255);
		}

		return 0;
	}

}
