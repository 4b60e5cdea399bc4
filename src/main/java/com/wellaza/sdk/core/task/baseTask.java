/*
 * Same shape as RequestAsyncTask plus Proguard: T is what getRequestParam returns, F the execute
 * arguments, K the result handed to onPostExecute.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

import com.wellaza.sdk.core.proguardkeep.Proguard;

/**
 * 基础任务类
 */
public abstract class baseTask<T, F, K> extends AsyncTask<F, Integer, K> implements Proguard {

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
