/*
 * Typed request builder for the app. Every call passes to RequestBuilder and comes back as
 * GlideRequest<TranscodeType>, so loading, options and listeners chain in one expression, such as
 * GlideApp.with(activity).load(url).centerCrop().placeholder(d). Builders are made by
 * GlideRequests.as, which passes its Glide, itself and its context. Most methods cast the
 * superclass result, while addListener, both load methods and withTransitionOptions return this
 * after the super call. The model, listeners and options are all held in the superclass.
 */
package com.ellaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

/**
 * Each override narrows the return type so request calls chain without casts. The casts assume the
 * superclass returns this builder type and throw ClassCastException otherwise.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders are created only from within this package rather than
     * constructed by callers elsewhere.
     */
    GlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> clazz, Context context) {
        // All four arguments pass through unchanged. TranscodeType is the class the request ends
        // as, such as Bitmap for a builder from asBitmap.
        super(glide, requestManager, clazz, context);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Returns this directly and ignores super's return value, so the chain always stays on
        // this builder.
        super.addListener(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Merges the given options into this request's own, so an options object built elsewhere,
        // such as a GlideOptions, can be reused across requests.
        return (GlideRequest<TranscodeType>)super.apply(options);
    }

    /**
     * A named wrapper around super.dontTransform(). Its result is cast, not replaced with this.
     */
    public GlideRequest<TranscodeType> disableTransitions() {
        return (GlideRequest<TranscodeType>)super.dontTransform();
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The copy can be changed and loaded separately from this builder. The cast relies on the
        // superclass keeping the runtime class.
        return (GlideRequest<TranscodeType>)super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> clazz) {
        return (GlideRequest<TranscodeType>)super.decode(clazz);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>)super.diskCacheStrategy(strategy);
    }

    /**
     * A named wrapper around super.dontAnimate(). Its result is cast to this builder type.
     */
    public GlideRequest<TranscodeType> disableAnimations() {
        return (GlideRequest<TranscodeType>)super.dontAnimate();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>)super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>)super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // Unlike addListener, this makes requestListener the only listener and drops any added
        // before.
        return (GlideRequest<TranscodeType>)super.listener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object o) {
        // Like addListener, this returns this rather than super's result.
        super.load(o);
        // o is the model the request will load. It is kept on the builder until the request is
        // started.
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(String s) {
        // Also returns this, ignoring what super.load returns.
        super.load(s);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeType>)super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional transforms are skipped, not failed, when they do not fit the resource type.
        return (GlideRequest<TranscodeType>)super.optionalCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>)super.optionalCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>)super.optionalFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> override(int i, int i1) {
        // i is the width and i1 the height in pixels. For example, override(300, 200) loads at 300
        // by 200 instead of at the target's size.
        return (GlideRequest<TranscodeType>)super.override(i, i1);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequest<TranscodeType>)super.placeholder(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (GlideRequest<TranscodeType>)super.priority(priority);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y t) {
        // The value must match the option's declared type Y.
        return (GlideRequest<TranscodeType>)super.set(option, t);
    }

    @Override
    public GlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (GlideRequest<TranscodeType>)super.signature(key);
    }

    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float v) {
        // v scales the target size. For example, 0.5f with a 400 by 300 target loads about 200 by
        // 150.
        return (GlideRequest<TranscodeType>)super.sizeMultiplier(v);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest<TranscodeType>)super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted by this overload.
        return (GlideRequest<TranscodeType>)super.transform(transformation);
    }

    /**
     * Not an override: it exposes transition() under this name. For example, it takes a cross-fade
     * built from DrawableTransitionOptions.
     */
    public GlideRequest<TranscodeType> withTransitionOptions(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // super's return value is discarded, so the call always continues on this builder.
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>)super.useAnimationPool(flag);
    }
}
