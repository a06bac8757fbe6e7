package com.valroro.infopopover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;

/**
 * Lets the user pick a font face from the typeface display names. The face set with setFace is
 * shown checked. Subclasses override onFaceChosen to apply the face and call super, which closes
 * the dialog.
 */
public class FaceChooserDialog {
	protected final EventBus eventBus = EventBus.getInstance();

	private String face;

	private AlertDialog dialog;

	public void setFace(String face) {
		this.face = face;
	}

	public String getFace() {
		return face;
	}

	/**
	 * Shows the list of faces; with cancelable false only a choice closes it.
	 */
	public void show(Context context, boolean cancelable) {
		final String[] faces = context.getResources().getStringArray(R.array.o2__typeface_display_names);
		int checked = -1;
		for (int i = 0; i < faces.length; i++) {
			if (faces[i].equals(face)) {
				checked = i;
				break;
			}
		}
		dialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(faces, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						onFaceChosen(faces[which]);
					}
				})
				.setCancelable(cancelable)
				.create();
		dialog.show();
	}

	/**
	 * Called with the face the user picked; remembers it and closes the dialog.
	 */
	public void onFaceChosen(String fontFaceName) {
		face = fontFaceName;
		dismiss();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
