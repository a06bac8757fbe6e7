package com.bradarex.mvvm.account;

/**
 * Asks for the NPS survey of one account. npsType is the trigger tag, "nps_trigger_appopens" or
 * "nps_trigger_actions".
 */
public class NpsSurveyMessage extends AccountEventMessage {
    private final String npsType;

    public NpsSurveyMessage(String npsType, String accountId) {
        super(accountId);
        this.npsType = npsType;
    }

    public String getNpsType() {
        return npsType;
    }
}
