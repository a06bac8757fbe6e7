package com.bradarex.mvvm.sharing;

import com.bradarex.mvvm.ViewModel;

/**
 * Marker message with no payload; its type alone carries the meaning.
 */
public class EmptyShareState implements ViewModel.Message {
}
