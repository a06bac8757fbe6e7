package com.valroro.o2.api;

/**
 * The document-holding fragment as the activity and the views see it (DataFragment).
 */
public interface IDataFragment
{
	boolean canSetPassword();

	O2File getCurrentFile();

	boolean isEditAllowed();

	void onFileDiscarded();

	void performAction(int action, O2File file);

	void performSaveAs(O2FileType fileType);

	void setIsEditing(boolean allowed);
}
