package com.calnelor.platform.action;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns a request's SUCCESS, FAILURE or ERROR notice into onSuccess with its data, or onFailure
 * with its error code and message.
 */
public abstract class PlatformObserver implements Observer {
    protected BaseAction mAction;

    public void setAction(BaseAction action) {
        mAction = action;
    }

    @Override
    public void update(Observable observable, Object result) {
        if (Integer.valueOf(BaseAction.SUCCESS).equals(result)) {
            onSuccess(mAction.getData());
        } else {
            onFailure(mAction.getErrorCode(), mAction.getErrorMsg());
        }
    }

    public abstract void onSuccess(Object obj);

    public abstract void onFailure(int errorCode, String msg);
}
