package com.bradarex.mobile.action;

/* Represent an Action/command that can be initiated and has a return value associated
 *
 */
public interface Action {
    /* Action marker interface for use when the return value must be delayed. */
    public interface DeferredAction extends Action, Action.ActionResult {}

    /* Represent a result from launching an action which defers processing until a later time */
    public interface ActionResult {}

    /* Returns when the command has been issued*/
    ActionResult PENDING = new ActionResult() {
    };

    /* A generic failure */
    ActionResult FAILED = new ActionResult() {
    };
    /*
     * Handles action execution
     * @return result object representing the fact that *something* will happen
     */
    ActionResult execute();
}
