package com.syvinix.http.okgoclient.rx.transforme;

import h2.a_2;
import h2.c_2;
import h2.e_2;
import h2.g_2;
import h2.i_2;
import h2.k_2;
import h2.p_2;
import h2.q_2;
import h2.t_2;
import h2.v_2;

import n3.b_2;

/**
 * 调度切换
 */
public class SchedulerTransformer<T> implements q_2<T, T> {

    /**
     * Static factory for use inline with compose().
     */
    public static <T> SchedulerTransformer<T> apply() {
        return new SchedulerTransformer<>();
    }

    /**
     * Each overload subscribes and disposes on the s2.a_2.b() scheduler and delivers results on
     * j2.a_2.a(), so callbacks run on that second scheduler.
     */
    public c_2 apply(a_2 upstream) {
        return upstream
                .f(s2.a_2.b())
                .h(s2.a_2.b())
                .c(j2.a_2.a());
    }

    public b_2<T> apply(e_2<T> upstream) {
        return upstream
                .m(s2.a_2.b())
                .o(s2.a_2.b())
                .b(j2.a_2.a());
    }

    public i_2<T> apply(g_2<T> upstream) {
        return upstream
                .g(s2.a_2.b())
                .h(s2.a_2.b())
                .d(j2.a_2.a());
    }

    @Override
    public p_2<T> apply(k_2<T> upstream) {
        // The order matters: observeOn last, so only downstream callbacks switch scheduler while
        // the subscribe work stays on s2.a_2.b().
        return upstream.subscribeOn(s2.a_2.b())
                .unsubscribeOn(s2.a_2.b())
                .observeOn(j2.a_2.a());
    }

    public v_2<T> apply(t_2<T> upstream) {
        return upstream.h(s2.a_2.b())
                .j(s2.a_2.b())
                .e(j2.a_2.a());
    }
}
