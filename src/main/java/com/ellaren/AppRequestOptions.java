package com.ellaren;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n_2;
import com.bumptech.glide.load.p.j_2;
import com.bumptech.glide.load.r.d.l_2;
import com.bumptech.glide.r.h_2;

/**
 * Each override narrows the return type to AppRequestOptions so option calls chain without casts.
 * Every cast assumes the superclass returns an instance of this class, and throws
 * ClassCastException otherwise.
 */
public final class AppRequestOptions extends h_2 implements Cloneable {
    @Override
    public AppRequestOptions f(Class<?> clazz) {
        return (AppRequestOptions)super.f(clazz);
    }

    @Override
    public AppRequestOptions g(j_2 strategy) {
        return (AppRequestOptions)super.g(strategy);
    }

    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions)super.i();
    }

    @Override
    public AppRequestOptions k(l_2 strategy) {
        return (AppRequestOptions)super.k(strategy);
    }

    @Override
    public AppRequestOptions R() {
        // Unlike the others, this ignores super's return value and always returns this instance.
        super.R();
        return this;
    }

    @Override
    public AppRequestOptions S(boolean flag) {
        return (AppRequestOptions)super.S(flag);
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions)super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions)super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions)super.W();
    }

    @Override
    public AppRequestOptions Z(int i, int i1) {
        return (AppRequestOptions)super.Z(i, i1);
    }

    @Override
    public AppRequestOptions a0(Drawable drawable) {
        return (AppRequestOptions)super.a0(drawable);
    }

    @Override
    public AppRequestOptions b0(g_2 priority) {
        return (AppRequestOptions)super.b0(priority);
    }

    @Override
    public <Y> AppRequestOptions g0(i_2<Y> option, Y t) {
        return (AppRequestOptions)super.g0(option, t);
    }

    @Override
    public AppRequestOptions h0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions)super.h0(key);
    }

    @Override
    public AppRequestOptions i0(float v) {
        return (AppRequestOptions)super.i0(v);
    }

    @Override
    public AppRequestOptions l0(boolean flag) {
        return (AppRequestOptions)super.l0(flag);
    }

    @Override
    public AppRequestOptions m0(n_2<Bitmap> transformation) {
        return (AppRequestOptions)super.m0(transformation);
    }

    @Override
    public AppRequestOptions q0(boolean flag) {
        return (AppRequestOptions)super.q0(flag);
    }

    @Override
    public AppRequestOptions b(com.bumptech.glide.r.a<?> options) {
        return (AppRequestOptions)super.b(options);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions)super.c();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast assumes super.clone() keeps the runtime class. The copy is independent, so
        // changing it leaves the original as it was.
        return (AppRequestOptions)super.clone();
    }
}
