package com.raltafen.vehicle.communication.entity;

/**
 * The parent of the messages that carry the session id of a registered vehicle.
 */
public class SessionMsg implements MessageBody {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
