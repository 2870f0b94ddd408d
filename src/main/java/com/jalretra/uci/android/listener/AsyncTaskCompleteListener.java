/*
 * Callback delivering a finished task's ServiceResponse with a string naming its type.
 */
package com.jalretra.uci.android.listener;

import com.quarovel.obdwebservice.ServiceResponse;

public interface AsyncTaskCompleteListener<T> {

    public void onTaskComplete(final ServiceResponse response, final String taskType);
}
