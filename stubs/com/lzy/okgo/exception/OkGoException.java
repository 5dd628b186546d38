// Stand-in for OkGo's OkGoException (not served): a download whose saved part no longer matches its record.
package com.lzy.okgo.exception;

public class OkGoException extends Exception {
    public OkGoException(String message) {
        super(message);
    }
}
