/*
 * Singleton that runs template identification in the background. Each FeatureExtractTask calls
 * identifyTemplate on the UsbUtil session and delivers the int[] result, or -28, to its callback
 * on the main thread.
 */
package com.talretra.androids100.core;

import android.os.AsyncTask;

import com.talretra.androids100.callback.ExtractCallback;
import com.talretra.androids100.exception.H1ProviderException;

public class FeatureExtractor {

    private static final FeatureExtractor INSTANCE = new FeatureExtractor();

    /**
     * Latest callback; a task reads it only once, in its field initializer, when it is created.
     */
    private ExtractCallback callback;

    private FeatureExtractor() {
    }

    public static FeatureExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * cmnKey is comma-separated, e.g. "a,b" becomes ["a", "b"]. Each task takes the callback when
     * it is made, so a later extract does not take its result.
     */
    public void extract(String cmnKey, String securityLevel, byte[] data, String[] templates, ExtractCallback extractCallback) {
        String[] keyArray = cmnKey.split(",");

        this.callback = extractCallback;
        FeatureExtractTask extractTask = new FeatureExtractTask();
        // The arguments travel as Object varargs, and extractInBackground casts them back by
        // position, so this order must match.
        extractTask.execute(keyArray, securityLevel, data, templates);
    }

    class FeatureExtractTask extends AsyncTask<Object, Integer, int[]> {
        private final ExtractCallback callback = FeatureExtractor.this.callback;

        @Override
        protected int[] doInBackground(Object... params) {
            return extractInBackground(params);
        }

        @Override
        protected void onPostExecute(int[] features) {
            deliverResult(features);
        }

        protected int[] extractInBackground(Object[] params) {
            int[] features = null;

            String[] keyArray = (String[]) params[0];
            String securityLevel = (String) params[1];
            byte[] data = (byte[]) params[2];
            String[] templates = (String[]) params[3];

            try {
                // The session is fetched on the background thread, when the task runs rather than
                // when extract is called.
                H1Session provider = UsbUtil.getInstance().getSession();
                features = provider.identifyTemplate(keyArray, securityLevel, data, templates);
            } catch (H1ProviderException e) {
                // Only H1ProviderException is caught; it leaves features null, which deliverResult
                // turns into -28.
                e.printStackTrace();
            }

            return features;
        }


        protected void deliverResult(int[] features) {
            super.onPostExecute(features);
            // Only null maps to -28; an empty array from the provider still goes to onExtracted.
            if (features == null) {
                callback.onError(-28);
            } else {
                callback.onExtracted(features);
            }
        }
    }
}
