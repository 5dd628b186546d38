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

import l2.o_2;

import n3.b_2;

/**
 * 异常变换
 *
 * @param <T> 返回Http结果对应的实体数据类型
 */
public class ExceptionTransformer<T> implements q_2<T, T> {

    /**
     * Static factory so it can be passed inline to compose().
     */
    public static <T> ExceptionTransformer<T> apply() {
        return new ExceptionTransformer<>();
    }

    /**
     * Each overload resumes on error by subscribing to the same upstream again, so a failing
     * source is retried without limit.
     */
    public c_2 apply(a_2 upstream) {
        return upstream.d(new o_2<Throwable, c_2>() {
            @Override
            public c_2 apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public b_2<T> apply(e_2<T> upstream) {
        return upstream.j(new o_2<Throwable, b_2<? extends T>>() {
            @Override
            public b_2<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public i_2<T> apply(g_2<T> upstream) {
        return upstream.e(new o_2<Throwable, i_2<? extends T>>() {
            @Override
            public i_2<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }


    @Override
    public p_2<T> apply(k_2<T> upstream) {
        return upstream.onErrorResumeNext(new o_2<Throwable, p_2<? extends T>>() {
            @Override
            public p_2<? extends T> apply(Throwable throwable) throws Exception {
                // Returning upstream re-subscribes rather than emitting an error; a source that
                // always fails keeps retrying.
                return upstream;
            }
        });
    }

    public v_2<T> apply(t_2<T> upstream) {
        return upstream.f(new o_2<Throwable, v_2<? extends T>>() {
            @Override
            public v_2<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }
}
