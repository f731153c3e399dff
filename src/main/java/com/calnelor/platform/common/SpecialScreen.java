package com.calnelor.platform.common;

/**
 * Screen details a platform may report; none are defined yet.
 */
public class SpecialScreen {
}
