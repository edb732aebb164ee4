/*
 * Builder gathers a DraweeView, url, animation flag and placeholder, and build() copies them once
 * into the loader. Later builder calls therefore do not change a built loader. load() first
 * applies the placeholder and then, if possible, sets a new Fresco controller for the url on the
 * view.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * 用 Builder 配置后加载一张网络图（可自动播放动图、可设占位图），与 FrescoUtils 一样经由 Fresco。
 */
public class FrescoImageLoader {
    private DraweeView draweeView;
    private String url;
    private boolean autoPlayAnimations;
    private int placeholder;

    private FrescoImageLoader(Builder builder) {
        draweeView = builder.draweeView;
        url = builder.url;
        autoPlayAnimations = builder.autoPlayAnimations;
        placeholder = builder.placeholder;
    }

    /**
     * 占位图总会设上；Fresco 未初始化或地址为空时不加载。
     */
    public void load() {
        // Without a view nothing happens, not even the placeholder.
        if (draweeView == null) {
            return;
        }
        // A placeholder of 0 means none; it is applied, FIT_CENTER scaled, only when the view's
        // hierarchy is a GenericDraweeHierarchy.
        if (placeholder != 0 && draweeView.getHierarchy() instanceof GenericDraweeHierarchy) {
            ((GenericDraweeHierarchy) draweeView.getHierarchy()).setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_CENTER);
        }
        if (TextUtils.isEmpty(url) || Fresco.getDraweeControllerBuilderSupplier() == null) {
            return;
        }
        // Passing the old controller lets Fresco reuse the view's current controller instead of
        // allocating a new one; the url goes through FrescoUtils.appendWebpParam before it is
        // parsed.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setUri(Uri.parse(FrescoUtils.appendWebpParam(url)))
                .setAutoPlayAnimations(autoPlayAnimations)
                .build());
    }

    /**
     * Every setting is optional; without a url, load() only sets the placeholder.
     */
    public static class Builder {
        private DraweeView draweeView;
        private String url;
        private boolean autoPlayAnimations;
        private int placeholder;

        public Builder setDraweeView(DraweeView draweeView) {
            this.draweeView = draweeView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAutoPlayAnimations(boolean autoPlayAnimations) {
            this.autoPlayAnimations = autoPlayAnimations;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public FrescoImageLoader build() {
            return new FrescoImageLoader(this);
        }
    }
}
