package com.ellaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n_2;
import com.bumptech.glide.load.r.d.l_2;
import com.bumptech.glide.r.g_2;

/**
 * Each override narrows the return type so request calls chain without casts. The casts assume the
 * superclass returns this builder type and throw ClassCastException otherwise.
 */
public class AppRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders are created only from within this package rather than
     * constructed by callers elsewhere.
     */
    AppRequestBuilder(com.bumptech.glide.c_2 glide, k_2 requestManager, Class<TranscodeType> clazz, Context context) {
        super(glide, requestManager, clazz, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r0(g_2<TranscodeType> requestListener) {
        // Returns this directly and ignores super's return value, so the chain always stays on
        // this builder.
        super.r0(requestListener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(com.bumptech.glide.r.a<?> options) {
        return (AppRequestBuilder<TranscodeType>)super.b(options);
    }

    /**
     * A named wrapper around super.d(). Its result is cast, not replaced with this.
     */
    public AppRequestBuilder<TranscodeType> disableTransitions() {
        return (AppRequestBuilder<TranscodeType>)super.d();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>)super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>)super.f(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(com.bumptech.glide.load.p.j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>)super.g(strategy);
    }

    /**
     * A named wrapper around super.h(). Its result is cast to this builder type.
     */
    public AppRequestBuilder<TranscodeType> disableAnimations() {
        return (AppRequestBuilder<TranscodeType>)super.h();
    }

    @Override
    public AppRequestBuilder<TranscodeType> i() {
        return (AppRequestBuilder<TranscodeType>)super.i();
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(l_2 strategy) {
        return (AppRequestBuilder<TranscodeType>)super.k(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(g_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>)super.E0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> F0(Object o) {
        // Like r0, this returns this rather than super's result.
        super.F0(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> G0(String s) {
        // Also returns this, ignoring what super.G0 returns.
        super.G0(s);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> S(boolean flag) {
        return (AppRequestBuilder<TranscodeType>)super.S(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>)super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>)super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>)super.W();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(int i, int i1) {
        return (AppRequestBuilder<TranscodeType>)super.Z(i, i1);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>)super.a0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(com.bumptech.glide.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>)super.b0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> g0(i_2<Y> option, Y t) {
        return (AppRequestBuilder<TranscodeType>)super.g0(option, t);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestBuilder<TranscodeType>)super.h0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i0(float v) {
        return (AppRequestBuilder<TranscodeType>)super.i0(v);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(boolean flag) {
        return (AppRequestBuilder<TranscodeType>)super.l0(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(n_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>)super.m0(transformation);
    }

    public AppRequestBuilder<TranscodeType> withTransitionOptions(com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        // super's return value is discarded, so the call always continues on this builder.
        super.L0(transitionOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> q0(boolean flag) {
        return (AppRequestBuilder<TranscodeType>)super.q0(flag);
    }
}
