package com.obrinor.app.data;

/**
 * Interface for media data sources.
 */
public interface MediaDataSource {
    /**
     * Results arrive through the listener rather than as a return value.
     */
    void provideMediaItems(OnMediaLoadedListener onMediaLoadedListener);
}
