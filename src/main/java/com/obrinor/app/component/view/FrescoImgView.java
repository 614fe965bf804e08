package com.obrinor.app.component.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obrinor.app.utils.StringUtils;

/**
 * Fresco image view that takes a source kind and a path. RES paths are resource ids as strings
 * (R.drawable.x + "").
 */
public class FrescoImgView extends SimpleDraweeView {

    public enum ImageType {
        NET, FILE, RES, ASSETS, CONTENT_PROVIDER
    }

    public FrescoImgView(Context context) {
        super(context);
    }

    public FrescoImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageType type, String path) {
        setImageURI(StringUtils.formatFrescoImg(type) + path);
    }

    /**
     * Decodes the image at about the given size, e.g. for grid thumbnails.
     */
    public void setImage(ImageType type, String path, ResizeOptions options) {
        setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(StringUtils.formatFrescoImg(type) + path))
                .setResizeOptions(options).build());
    }

    /**
     * Shows the local file at once and replaces it with the network image when that arrives.
     */
    public void setImage(String localPath, String netUrl) {
        setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(StringUtils.formatFrescoImg(ImageType.FILE) + localPath))
                .setImageRequest(ImageRequest.fromUri(netUrl))
                .setOldController(getController())
                .build());
    }

    public void setImage(Uri uri) {
        setImageURI(uri);
    }

    /**
     * A path starting with "/" is a local file; anything else is used as a full uri (http, file,
     * res, content...).
     */
    public void setImageAuto(String url) {
        if (url != null && url.startsWith("/")) {
            setImage(ImageType.FILE, url);
        } else {
            setImageURI(url);
        }
    }
}
