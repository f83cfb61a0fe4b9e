/*
 * Callbacks for one API call's outcome: parsed success, failure message or exception.
 */
package com.TelvaFen.Interface;

import com.TelvaFen.Utills.SuperCastClass;

public interface ApiResponseListner {
    void onSuccess(String apiTag, SuperCastClass responseObject);

    void onFailure(String errorMessage);

    void onException(String exceptionMessage);
}
