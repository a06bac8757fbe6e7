/*
 * Edit command that sets the edit session's visibility. redo applies the stored value and undo
 * applies its negation, not whatever value was in effect before. The command has a null
 * description.
 */
package com.valroro.o2.formula;

class VisibilityAction extends EditCommand {
    public boolean visible = false;

    public VisibilityAction(DocumentEditor2 document, boolean visible) {
        super(document, null);
        this.visible = visible;
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        EditSession session = document.getSession();
        session.setVisible(!visible);
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        EditSession session = document.getSession();
        session.setVisible(visible);
        return true;
    }

    @Override
    public void dispose() {
    }
}
