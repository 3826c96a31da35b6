package com.talretra.androids100.core;

import android.os.AsyncTask;

import com.talretra.androids100.callback.ExtractCallback;
import com.talretra.androids100.exception.H1ProviderException;

public class FeatureExtractor {

    private static final FeatureExtractor INSTANCE = new FeatureExtractor();

    private ExtractCallback callback;

    private FeatureExtractor() {
    }

    public static FeatureExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * levels is comma-separated, e.g. "low,high" becomes ["low", "high"]. Each task takes the
     * callback when it is made, so a later extract does not take its result.
     */
    public void extract(String levels, String model, byte[] data, String[] etcParams, ExtractCallback extractCallback) {
        String[] levelArray = levels.split(",");

        this.callback = extractCallback;
        FeatureExtractTask extractTask = new FeatureExtractTask();
        // The argument order must match the casts in extractInBackground.
        extractTask.execute(levelArray, model, data, etcParams);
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

            String[] levelArray = (String[]) params[0];
            String model = (String) params[1];
            byte[] data = (byte[]) params[2];
            String[] etcParams = (String[]) params[3];

            try {
                H1Session provider = UsbUtil.getInstance().getSession();
                features = provider.identifyTemplate(levelArray, model, data, etcParams);
            } catch (H1ProviderException e) {
                e.printStackTrace();
            }

            return features;
        }


        protected void deliverResult(int[] features) {
            super.onPostExecute(features);
            // Runs on the main thread. A null result maps to -28, and anything else goes to
            // onExtracted unchanged.
            if (features == null) {
                callback.onError(-28);
            } else {
                callback.onExtracted(features);
            }
        }
    }
}
