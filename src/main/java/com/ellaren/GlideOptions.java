/*
 * Typed request options for the app. Every option method delegates to RequestOptions and returns
 * the result as GlideOptions. A chain such as new GlideOptions().centerCrop().override(100, 100)
 * therefore keeps its type to the end. GlideRequests uses this class to wrap plain RequestOptions,
 * copying them in through apply. No state of its own is added; all option values live in the
 * superclass.
 */
package com.ellaren;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override narrows the return type to GlideOptions so option calls chain without casts.
 * Every cast assumes the superclass returns an instance of this class, and throws
 * ClassCastException otherwise.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideOptions decode(Class<?> clazz) {
        return (GlideOptions)super.decode(clazz);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions centerInside() {
        return (GlideOptions)super.centerInside();
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions)super.downsample(strategy);
    }

    @Override
    public GlideOptions lock() {
        // Unlike the others, this ignores super's return value and always returns this instance.
        super.lock();
        return this;
    }

    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions)super.onlyRetrieveFromCache(flag);
    }

    /**
     * The optional variants apply the transformation only where one fits the resource type,
     * instead of failing for other types.
     */
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions)super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions)super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions)super.optionalFitCenter();
    }

    @Override
    public GlideOptions override(int i, int i1) {
        // i is the target width and i1 the height in pixels, as in RequestOptions.override(width,
        // height). For example, override(200, 100) asks for a 200 by 100 load.
        return (GlideOptions)super.override(i, i1);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions)super.placeholder(drawable);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions)super.priority(priority);
    }

    @Override
    public <Y> GlideOptions set(Option<Y> option, Y t) {
        // Y ties the value to its Option, so a value of the wrong type does not compile.
        return (GlideOptions)super.set(option, t);
    }

    @Override
    public GlideOptions signature(com.bumptech.glide.load.Key key) {
        return (GlideOptions)super.signature(key);
    }

    @Override
    public GlideOptions sizeMultiplier(float v) {
        // v scales the requested size. For example, 0.5f with a 200 by 100 target loads about 100
        // by 50.
        return (GlideOptions)super.sizeMultiplier(v);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean flag) {
        return (GlideOptions)super.skipMemoryCache(flag);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions)super.transform(transformation);
    }

    @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions)super.useAnimationPool(flag);
    }

    @Override
    public GlideOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the options set on the given object onto this one. This is how GlideRequests
        // turns a plain RequestOptions into GlideOptions.
        return (GlideOptions)super.apply(options);
    }

    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions)super.centerCrop();
    }

    @Override
    public GlideOptions clone() {
        // The cast assumes super.clone() keeps the runtime class. The copy is independent, so
        // changing it leaves the original as it was.
        return (GlideOptions)super.clone();
    }
}
