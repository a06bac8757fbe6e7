package com.valroro.o2.events.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;

/**
 * The formula text of the selected cell, between the formula bar and the spreadsheet view. The
 * bar posts CHANGE for a function picked (startEditing) or for its text on commit (commit, and
 * moveNext to advance the selection afterwards); the view writes a committed formula to the cell
 * and echoes the request as CHANGED with the same fields, which the bar then shows.
 */
public class FormulaSetEvent extends Event<EventAction> {
    public final String formula;
    public final boolean startEditing;
    public final boolean commit;
    public final boolean moveNext;

    public FormulaSetEvent(EventAction action, String formula, boolean startEditing, boolean commit, boolean moveNext) {
        super(action);
        this.formula = formula;
        this.startEditing = startEditing;
        this.commit = commit;
        this.moveNext = moveNext;
    }

    @Override
    public String toString() {
        final StringBuilder sb = beginString();
        sb.append("::formula=").append(formula);
        sb.append("::startEditing=").append(startEditing);
        sb.append("::commit=").append(commit);
        sb.append("::moveNext=").append(moveNext);
        return sb.toString();
    }
}
