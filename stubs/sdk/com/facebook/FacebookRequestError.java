// Stand-in for the Facebook SDK's Graph request error.
package com.facebook;

public class FacebookRequestError {
    public final int code;
    public final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // HttpStatus is fixed at 400, unlike the SDK.
        return "{HttpStatus: 400, errorCode: " + code + ", errorMessage: " + message + "}";
    }
}
