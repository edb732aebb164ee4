/*
 * Loads images into a SimpleDraweeView through Fresco, either from a drawable resource or from a
 * URL. The public URL methods all funnel into loadImageInternal with FIT_XY scaling, which
 * rewrites some shop URLs to ask for webp and builds the request, controller and hierarchy. The
 * view's tag, keyed by the view's own id, is state shared by both paths. A resource load stores
 * the resource id as a string, and a URL load stores the address only once its final image is set.
 * Either way, the same image is not loaded twice in a row.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xiaomi.common.R;

/**
 * Fresco 加载图片工具类（控制了动画，图片等）
 */
public class FrescoUtils {

    /**
     * 加载本地或者资源图片
     *
     * @param simpleDraweeView 图片view
     * @param resId            R.drawable.img
     */
    public static void loadImageResource(SimpleDraweeView simpleDraweeView, int resId) {
        // A null view or a zero resource id does nothing.
        if (simpleDraweeView != null && resId != 0) {
            String tag = (String) simpleDraweeView.getTag(simpleDraweeView.getId());
            // The id is compared as a decimal string, so repeating the call with the same resource
            // leaves the view untouched.
            if (!TextUtils.equals("" + resId, tag)) {
                simpleDraweeView.setImageResource(resId);
                simpleDraweeView.setTag(simpleDraweeView.getId(), "" + resId);
                // Fade is 0 and scaling is FIT_XY, so the resource shows at once, stretched to the
                // view.
                simpleDraweeView.getHierarchy().setFadeDuration(0);
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
        }

    }

    /**
     * 加载网络图  defaultImage
     *
     * @param simpleDraweeView 图片view
     * @param url              网络地址
     * @param placeholderResId 占位图 R.drawable.img
     */
    public static void loadImageWithPlaceholder(SimpleDraweeView simpleDraweeView, String url, int placeholderResId) {
        // No resize and no callback; only the placeholder differs from the default.
        loadImageInternal(simpleDraweeView, url, ScalingUtils.ScaleType.FIT_XY, null, null, placeholderResId);
    }

    /**
     * 加载网络图，并添加缩放option
     *
     * @param simpleDraweeView 图片view
     * @param url              网络地址
     * @param resizeOptions    缩放options
     */
    public static void loadResizedImage(SimpleDraweeView simpleDraweeView, String url, ResizeOptions resizeOptions) {
        // Same as loadImageWithCallback with no callback, so the default placeholder is used.
        loadImageWithCallback(simpleDraweeView, url, resizeOptions, null);
    }

    /**
     * 追加Webp参数
     * @param realUrl 图片参数
     * @return 追加后的图片地址
     */
    public static String appendWebpParam(String realUrl){
        // All three must hold: the API level is above 18, the URL has the shop image path, and
        // "t=" is absent anywhere. For ".../app/shop/img?id=shop_12" the result is
        // ".../app/shop/img?id=shop_12&t=webp". Calling again returns it unchanged, since "t=" is
        // now present.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && realUrl != null && realUrl.contains("/app/shop/img?id=shop_") && !realUrl.contains("t=")) {
            realUrl = realUrl + "&t=webp";
        }
        return realUrl;
    }

    /**
     * 加载网络图，并添加缩放option  以及 加载成功的回调(可以获得图片宽高)
     *
     * @param simpleDraweeView    图片view
     * @param url                 网络地址
     * @param resizeOptions       缩放options
     * @param onImageLoadCallBack 加载成功回掉
     */
    public static void loadImageWithCallback(final SimpleDraweeView simpleDraweeView, final String url, ResizeOptions resizeOptions, final OnImageLoadedCallback onImageLoadCallBack) {
        // Placeholder 0 makes loadImageInternal fall back to the default image.
        loadImageInternal(simpleDraweeView, url, ScalingUtils.ScaleType.FIT_XY, resizeOptions, onImageLoadCallBack, 0);
    }

    /**
     * @param simpleDraweeView    图片view
     * @param url                 网络地址
     * @param scaleType           设置图片展示类型(FIT_XY/FIT_CENTER/centerCrop)
     * @param resizeOptions       缩放options
     * @param onImageLoadCallBack 加载成功的回调
     * @param placeholderResId    占位图 R.drawable.img，为0时使用默认图
     */
    private static void loadImageInternal(final SimpleDraweeView simpleDraweeView, final String url, ScalingUtils.ScaleType scaleType, ResizeOptions resizeOptions, final OnImageLoadedCallback onImageLoadCallBack, int placeholderResId) {
        if (simpleDraweeView != null) {
            // A null or empty URL shows the default image through loadImageResource, which tags
            // the view with that resource's id string.
            if (TextUtils.isEmpty(url)) {
                loadImageResource(simpleDraweeView, R.drawable.default_image);
                return;
            }
            // The rewrite happens before the tag check, so the address compared here matches the
            // one stored on success.
            final String realUrl = appendWebpParam(url);
            // 地址与上次加载成功的不同时才发起请求
            if (!TextUtils.equals(realUrl, (String) simpleDraweeView.getTag(simpleDraweeView.getId()))) {
                // The tag is only set when an image finishes, so a failed or still-running load of
                // the same address is requested again on the next call.
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(realUrl))
                        .setProgressiveRenderingEnabled(true);
                // 解码后缩放到限定大小(宽、高)
                if (resizeOptions != null) {
                    requestBuilder.setResizeOptions(resizeOptions);
                }
                ImageRequest imageRequest = requestBuilder.build();
                /* 加载监听 */
                BaseControllerListener baseControllerListener = new BaseControllerListener() {
                    /* 加载成功的回调 */
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // 记录已加载的地址，避免重复加载
                        simpleDraweeView.setTag(simpleDraweeView.getId(), realUrl);
                        // The callback fires only when Fresco hands back an ImageInfo, which
                        // carries the width and height.
                        if (onImageLoadCallBack != null && imageInfo instanceof ImageInfo) {
                            onImageLoadCallBack.onImageLoaded((ImageInfo) imageInfo);
                        }
                    }
                };
                // If Fresco has no controller builder supplier, nothing is requested and the view
                // is left as it was.
                if (Fresco.getDraweeControllerBuilderSupplier() != null) {
                    // Passing the view's current controller lets Fresco reuse it instead of
                    // allocating a new one.
                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                            .setOldController(simpleDraweeView.getController())
                            .setImageRequest(imageRequest)
                            .setControllerListener(baseControllerListener);
                    AbstractDraweeController controller = builder.build();
                    GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                    if (placeholderResId == 0) {
                        placeholderResId = R.drawable.default_image;
                    }
                    // With no hierarchy, one is built with these settings; otherwise the existing
                    // one is updated in place with the same values.
                    if (hierarchy == null) {
                        hierarchy = new GenericDraweeHierarchyBuilder(simpleDraweeView.getResources())
                                .setFadeDuration(0) //图片加载渲染时间 这里设置为0
                                .setPlaceholderImage(placeholderResId) //设置占位图 可以理解为 默认需要显示的图片
                                .setActualImageScaleType(scaleType) //图片展示类型(FIT_XY/FIT_CENTER/centerCrop(中间裁剪))
                                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                .build();//构建fresco参数builder  模式 把参数都设置进入 然后调用build（） 初始化 参数就进入hierarchy对象中了
                        simpleDraweeView.setHierarchy(hierarchy);
                    } else {
                        hierarchy.setPlaceholderImage(placeholderResId, ScalingUtils.ScaleType.FIT_CENTER);
                        hierarchy.setFadeDuration(0);
                        hierarchy.setActualImageScaleType(scaleType);
                    }
                    // Attaching the controller starts the request; the listener above then records
                    // the URL.
                    simpleDraweeView.setController(controller);
                }
            }
        }
    }

    /**
     * Called once per successful final image, after the view's tag has been updated.
     */
    public interface OnImageLoadedCallback {
        void onImageLoaded(ImageInfo imageInfo);
    }
}
