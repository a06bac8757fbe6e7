package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A shape's alternative text (the descr and title attributes of its non-visual properties). The
 * setters keep their own reference, so callers may release theirs.
 */
public class AltText extends BaseValue {
    public MutableString description = null;
    public MutableString title = null;

    public AltText() {
    }

    public MutableString getDescription() {
        return description;
    }

    public void setDescription(MutableString value) {
        if (description != value) {
            if (description != null) {
                description.release();
            }
            description = value != null ? (MutableString) value.retain() : null;
        }
    }

    public MutableString getTitle() {
        return title;
    }

    public void setTitle(MutableString value) {
        if (title != value) {
            if (title != null) {
                title.release();
            }
            title = value != null ? (MutableString) value.retain() : null;
        }
    }

    public @Override void dispose() {
        setDescription(null);
        setTitle(null);
    }
}
