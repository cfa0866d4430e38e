package com.dalletor.base.oss.core.internal;

import com.dalletor.base.oss.core.RealBaseUploader;
import com.dalletor.base.oss.core.UploadModel;

/**
 * An upload under way: the uploader that runs it and the model it started with.
 */
public class Exchange {
    public final RealBaseUploader uploader;
    public final UploadModel model;

    public Exchange(RealBaseUploader uploader, UploadModel model) {
        this.uploader = uploader;
        this.model = model;
    }
}
