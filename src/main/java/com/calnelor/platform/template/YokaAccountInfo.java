/*
 * Immutable holder for the session, ticket and real-name status that YokaTemplateLogin.login
 * passes to its callback on success.
 */
package com.calnelor.platform.template;

/**
 * The template account's session and ticket, which the login server checks.
 */
public class YokaAccountInfo {
    private final String session;
    private final String ticket;
    /**
     * YokaTemplateLogin always sets this to "1".
     */
    private final String realNameStatus;

    public YokaAccountInfo(String session, String ticket, String realNameStatus) {
        this.session = session;
        this.ticket = ticket;
        this.realNameStatus = realNameStatus;
    }

    public String getSession() {
        return session;
    }

    public String getTicket() {
        return ticket;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }
}
