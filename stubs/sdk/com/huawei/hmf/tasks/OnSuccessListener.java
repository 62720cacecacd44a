/*
 * Stand-in for the Huawei task API (com.huawei.hmf.tasks), which no registry serves: the result
 * type of the wearable calls. Tasks here complete at once, with a result or an exception, and
 * listeners added to a completed task run straight away on the calling thread.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
