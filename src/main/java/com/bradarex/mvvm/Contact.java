package com.bradarex.mvvm;

/**
 * A person that can be picked as a recipient; chips show it by its text.
 */
public interface Contact extends DateFormats {
}
