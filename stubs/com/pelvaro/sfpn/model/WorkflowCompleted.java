// Stand-in for com.pelvaro.sfpn.model.WorkflowCompleted, a model of the push-notification service's client
// library (outside this app, not served by any registry): a Gson model of the WorkflowCompleted notification
// type, told apart by the type name; only the members the app uses.
package com.pelvaro.sfpn.model;

public class WorkflowCompleted extends WorkflowInstance {
}
