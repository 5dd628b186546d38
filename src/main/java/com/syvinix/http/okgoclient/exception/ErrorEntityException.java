/*
 * Checked exception that carries an ErrorEntity, which callers read back through getErrorEntity.
 */
package com.syvinix.http.okgoclient.exception;

import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;

/**
 * ClassName:ErrorEntityException
 *
 * @description 标准接口错误
 */
public class ErrorEntityException extends Exception {

    private ErrorEntity errorEntity;

    public ErrorEntityException(ErrorEntity errorEntity) {
        this.errorEntity = errorEntity;
    }

    public ErrorEntity getErrorEntity() {
        return errorEntity;
    }
}
