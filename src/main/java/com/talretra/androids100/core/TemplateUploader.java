package com.talretra.androids100.core;

import android.os.AsyncTask;

import com.talretra.androids100.callback.TemplateCallback;
import com.talretra.androids100.exception.H1ProviderException;

import java.util.List;

public class TemplateUploader {
    private static final TemplateUploader INSTANCE = new TemplateUploader();

    private TemplateCallback callback;

    private TemplateUploader() {
    }

    public static TemplateUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Each task takes the callback when it is made, so a later upload does not take its result.
     * The provider is fetched on the calling thread.
     */
    public void upload(String key, List<byte[]> templates, TemplateCallback callback) {
        this.callback = callback;
        H1Session provider = UsbUtil.getInstance().getSession();
        UploadTask uploadTask = new UploadTask();
        uploadTask.execute(provider, key, templates);
    }

    private class UploadTask extends AsyncTask<Object, Integer, String> {
        private final TemplateCallback callback = TemplateUploader.this.callback;

        @Override
        protected String doInBackground(Object... params) {
            return uploadInBackground(params);
        }

        @Override
        protected void onPostExecute(String templateBase64) {
            deliverResult(templateBase64);
        }

        protected String uploadInBackground(Object[] params) {
            String templateBase64 = null;

            H1Session provider = (H1Session) params[0];
            String key = (String) params[1];
            List<byte[]> subTemplates = (List<byte[]>) params[2];
            try {
                int outerSize = subTemplates.size();
                int innerSize = 0;
                // The inner length of 0 has no effect. The outer size equals the list size, so
                // toArray fills this array with the list's own byte array references.
                byte[][] backingTemplates = new byte[outerSize][innerSize];
                subTemplates.toArray(backingTemplates);

                // The key is split on commas. A provider failure leaves templateBase64 null, and
                // null is passed to onTemplate as is.
                templateBase64 = provider.createTemplate(key.split(","), backingTemplates);
            } catch (H1ProviderException e) {
            }

            return templateBase64;
        }

        protected void deliverResult(String templateBase64) {
            super.onPostExecute(templateBase64);
            callback.onTemplate(templateBase64);
        }
    }
}
