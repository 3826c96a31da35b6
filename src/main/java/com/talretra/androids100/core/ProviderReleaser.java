package com.talretra.androids100.core;

/**
 * Releases the reader: closes the session that UsbUtil holds.
 */
public class ProviderReleaser {
    private static final ProviderReleaser INSTANCE = new ProviderReleaser();

    private ProviderReleaser() {
    }

    public static ProviderReleaser getInstance() {
        return INSTANCE;
    }

    public void release() {
        UsbUtil.getInstance().getSession().close();
    }
}
