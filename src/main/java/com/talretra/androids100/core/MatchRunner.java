/*
 * Singleton that runs template verification in the background. Each MatchTask calls verifyTemplate
 * on the UsbUtil session and delivers the score, or -27, to its callback on the main thread.
 */
package com.talretra.androids100.core;

import android.os.AsyncTask;

import com.talretra.androids100.callback.MatchCallback;
import com.talretra.androids100.exception.H1ProviderException;

public class MatchRunner {
    private static final MatchRunner INSTANCE = new MatchRunner();

    private MatchCallback callback;

    private MatchRunner() {
    }

    public static MatchRunner getInstance() {
        return INSTANCE;
    }

    public void match(String cmnKey, String securityLevel, byte[] data, String enrollTemplate, MatchCallback matchCallback) {
        // cmnKey is comma-separated, e.g. "a,b" becomes ["a", "b"]. Each task takes the callback
        // when it is made, so a later match does not take its result.
        String keyArray[] = cmnKey.split(",");

        this.callback = matchCallback;
        MatchTask matchTask = new MatchTask();
        // The arguments are passed as Object varargs, and matchInBackground casts them back by
        // position, so this order must match.
        matchTask.execute(keyArray, securityLevel, data, enrollTemplate);
    }

    public class MatchTask extends AsyncTask<Object, Integer, Integer> {
        private final MatchCallback callback = MatchRunner.this.callback;

        @Override
        protected Integer doInBackground(Object... params) {
            return matchInBackground(params);
        }

        protected Integer matchInBackground(Object[] params) {
            // -1 is the failure marker: it is the starting value, and it is set again when
            // verifyTemplate throws.
            Integer score = -1;

            String keyArray[] = (String[]) params[0];
            String securityLevel = (String) params[1];
            byte[] data = (byte[]) params[2];
            String enrollTemplate = (String) params[3];

            try {
                // The session is fetched on the background thread, when the task runs.
                H1Session provider = UsbUtil.getInstance().getSession();
                score = provider.verifyTemplate(keyArray, securityLevel, data, enrollTemplate);
            } catch (H1ProviderException e) {
                score = -1;
            }

            return score;
        }

        @Override
        protected void onPostExecute(Integer score) {
            deliverResult(score);
        }

        protected void deliverResult(Integer score) {
            super.onPostExecute(score);
            // A score of -1 becomes -27, whether it came from an exception or was returned by
            // verifyTemplate. Any other value, including other negatives, goes to onMatched.
            if (-1 == score) {
                callback.onMatchError(-27);
            } else {
                callback.onMatched(score);
            }
        }
    }
}
