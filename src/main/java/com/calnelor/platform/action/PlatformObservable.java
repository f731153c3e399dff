package com.calnelor.platform.action;

import java.util.Observable;

/**
 * What the observers of a request watch; BaseAction notifies them with its result kind.
 */
public class PlatformObservable extends Observable {
}
