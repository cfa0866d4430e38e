/*
 * Walks the upload steps in list order: each proceed builds a chain one index further with the
 * given model and calls the current step with it. A step can hand a changed model down and return
 * whatever result comes back up.
 */
package com.dalletor.base.oss.core.internal;

import com.dalletor.base.oss.core.UploadInterceptor;
import com.dalletor.base.oss.core.UploadModel;
import com.dalletor.base.oss.core.UploadResult;

import java.util.List;

/**
 * The upload steps from index on: proceed runs the step at index with the rest of the chain.
 */
public class RealUploadInterceptorChain implements UploadInterceptor.Chain {
    private final List<UploadInterceptor> interceptors;
    private final int index;
    private final UploadModel model;

    public RealUploadInterceptorChain(List<UploadInterceptor> interceptors, int index, UploadModel model) {
        this.interceptors = interceptors;
        this.index = index;
        this.model = model;
    }

    @Override
    public UploadModel model() {
        return model;
    }

    @Override
    public UploadResult proceed(UploadModel model) throws Exception {
        // Catches a step that calls proceed after the last one; with 2 steps, a chain at index 2
        // throws.
        if (index >= interceptors.size()) {
            throw new IllegalStateException("no step left to upload " + model.getTag());
        }
        return interceptors.get(index).intercept(new RealUploadInterceptorChain(interceptors, index + 1, model));
    }
}
