/*
 * Holds the third-party login fields and turns them into the JSON body for the login server; the
 * pid is stored separately and never sent.
 */
package com.calnelor.platform.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The third-party login info sent to the login server, and the pid it answers with.
 */
public class ThirdLoginMessage {
    private String platformName;
    private String platformId;
    private String appId;
    private String scope;
    private String permissions;
    private String token;
    private String realNameStatus;
    private String pid;

    /**
     * All fields stay null, so toJson on this message returns an empty object.
     */
    public ThirdLoginMessage() {
    }

    public ThirdLoginMessage(String platformName, String platformId, String appId, String scope,
            String permissions, String token) {
        this.platformName = platformName;
        this.platformId = platformId;
        this.appId = appId;
        this.scope = scope;
        this.permissions = permissions;
        this.token = token;
    }

    /**
     * The only way to set the real-name status; the six-argument constructor leaves it null.
     */
    public void setThirdRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so unset fields are left out rather
        // than sent as null.
        JSONObject json = new JSONObject();
        json.put("platform_name", platformName);
        json.put("platform_id", platformId);
        json.put("app_id", appId);
        json.put("scope", scope);
        json.put("permissions", permissions);
        json.put("token", token);
        json.put("real_name_status", realNameStatus);
        return json;
    }
}
