/*
 * Stand-in for the SMS catcher library com.stfalcon.smsverifycatcher, which no registry here
 * serves. Written from the app's calls; see README.md.
 */
package com.stfalcon.smsverifycatcher;

/** Receives the body of each incoming SMS. */
public interface OnSmsCatchListener<T> {
    void onSmsCatch(T message);
}
