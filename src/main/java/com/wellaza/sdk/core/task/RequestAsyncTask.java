/*
 * Generic base for request tasks: each subclass supplies getRequestParam, the default background
 * step returns null, and post-execute defers to AsyncTask.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

/**
 * 基础任务类
 */
public abstract class RequestAsyncTask<T, F, K> extends AsyncTask<F, Integer, K> {

    @Override
    protected K doInBackground(F... params) {
        return null;
    }

    public abstract T getRequestParam();

    @Override
    protected void onPostExecute(K result) {
        super.onPostExecute(result);
    }


}
