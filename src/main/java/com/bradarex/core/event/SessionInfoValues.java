/*
 * Holds session-wide values as final fields (appCp, apiCp, subdomain, plan track, trial flag,
 * account and user ids), fixed at construction and passed to Log2.trace as an extra argument.
 */
package com.bradarex.core.event;

public class SessionInfoValues {
  final public String appCp;
  final public String apiCp;
  final public String subdomain;
  final public String planTrack;
  final public Boolean trial;
  final public String accountId;
  final public String userId;

  public SessionInfoValues(String appCp, String apiCp, String subdomain, String planTrack, Boolean trial, String accountId, String userId) {
    this.appCp = appCp;
    this.apiCp = apiCp;
    this.subdomain = subdomain;
    this.planTrack = planTrack;
    this.trial = trial;
    this.accountId = accountId;
    this.userId = userId;
  }

  /**
   * Produces a single line for the trace message, such as "SessionInfoValues: AppCP: a ApiCP: b
   * ...", with the trial flag spelled out as true or false.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("SessionInfoValues: ")
            .append("AppCP: ").append(this.appCp)
            .append(" ApiCP: ").append(this.apiCp)
            .append(" Subdomain: ").append(this.subdomain)
            .append(" PlanTrack: ").append(this.planTrack)
            .append(" isTrial: ").append(this.trial ? "true" : "false")
            .append(" AccountId: ").append(this.accountId)
            .append(" UserId: ").append(this.userId);
    return sb.toString();
  }
}
