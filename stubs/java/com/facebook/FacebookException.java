// Stand-in for the Facebook Android SDK: the error a login, Graph or share request reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
