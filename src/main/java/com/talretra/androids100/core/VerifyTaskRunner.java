/*
 * Singleton that checks in the background whether the given template strings all pass
 * StringUtils.allBase64, and reports the Boolean to a StateCallback on the main thread.
 */
package com.talretra.androids100.core;

import android.os.AsyncTask;

import com.talretra.androids100.callback.StateCallback;
import com.talretra.androids100.util.StringUtils;

public class VerifyTaskRunner {
    private static final VerifyTaskRunner INSTANCE = new VerifyTaskRunner();

    /**
     * The task reads this only at delivery, so the result goes to the callback of the most recent
     * verify call.
     */
    private StateCallback callback;

    private VerifyTaskRunner() {
    }

    public static VerifyTaskRunner getInstance() {
        return INSTANCE;
    }

    public void verify(String[] templates, StateCallback callback) {
        this.callback = callback;

        VerifyTask verifyTask = new VerifyTask();
        verifyTask.execute(templates);
    }

    class VerifyTask extends AsyncTask<String[], Void, Boolean> {


        @Override
        protected Boolean doInBackground(String[]... params) {
            // execute(templates) passes the whole array as the first varargs element, so only
            // params[0] is needed.
            return doVerify(params[0]);
        }

        protected Boolean doVerify(String[] templates) {
            return StringUtils.allBase64(templates);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        /**
         * Runs on the main thread and passes the StringUtils.allBase64 result to the callback unchanged.
         */
        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            callback.onStateChanged(result);
        }
    }
}
