package com.valroro.wordprocessor;

/**
 * What a TrackedChange marks: inserted text, deleted text or a comment (set by PageLayout).
 */
public enum ChangeType {
	_tc_insert_text,
	_tc_delete_text,
	_tc_comment
}
