/*
 * Stand-in (see OtpView): called with the typed code once it is complete.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
