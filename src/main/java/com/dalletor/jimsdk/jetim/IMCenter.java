package com.dalletor.jimsdk.jetim;

/**
 * Where the SDK reports request errors, to whoever set a listener.
 */
public class IMCenter {
    private static final IMCenter INSTANCE = new IMCenter();
    private volatile ErrorListener errorListener;

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface ErrorListener {
        void onError(Exception e);
    }
}
