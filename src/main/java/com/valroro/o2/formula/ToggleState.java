/*
 * A CountBase carrying a single enabled flag, true by default, with a setter and a getter; release
 * does nothing.
 */
package com.valroro.o2.formula;

class ToggleState extends CountBase {
    protected boolean enabled = true;

    public ToggleState() {
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void release() {
    }
}
