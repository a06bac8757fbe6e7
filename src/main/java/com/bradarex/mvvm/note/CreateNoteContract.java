/*
 * Declares no members of its own and only extends DateFormats.
 */
package com.bradarex.mvvm.note;

import com.bradarex.mvvm.DateFormats;

public interface CreateNoteContract extends DateFormats {
}
