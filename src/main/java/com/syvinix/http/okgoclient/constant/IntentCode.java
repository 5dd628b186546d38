package com.syvinix.http.okgoclient.constant;

/**
 * @description Status code by server.
 */
public class IntentCode {

    /**
     * status code: data request failed.
     */
    public static final int INTENT_DATA_FAILED = 20000;
    /**
     * status code: need to login again.
     */
    public static final int INTENT_RELOGIN = 10000;
    /**
     * status code: Illegal characters in nickname.
     */
    public static final int INTENT_OVER_NAME = 10001;
    /**
     * status code: logout failed.
     */
    public static final int INTENT_LOGOUT_FAILED = 10001;
    /**
     * status code: user name format error.
     */
    public static final int INTENT_ACCOUNT_ERROR = 10016;
    /**
     * status code: user name format wrong.
     */
    public static final int INTENT_ACCOUNT_FORMAT_ERROR = 10013;
    /**
     * status code: validation code wrong.
     */
    public static final int INTENT_VERIFICATION_CODE_ERROR = 10002;
    /**
     * status code: password format incorrect.
     */
    public static final int INTENT_PSD_FORMAT_ERROR = 10003;
    /**
     * status code: set pwd fail.
     */
    public static final int INTENT_SET_PSD_FAILED = 10004;
    /**
     * status code: can't find the user.
     */
    public static final int INTENT_EMPTY_USER = 10005;
    /**
     * status code: send verification code failed.
     */
    public static final int INTENT_SEND_VERIFICATION_CODE_FAILED = 10006;
    /**
     * status code: pls wait decade second.
     */
    public static final int INTENT_WAIT_VERIFICATION_CODE = 10007;
    /**
     * status code: user already exist
     */
    public static final int INTENT_EXIST_USER = 10008;
    /**
     * status code: password wrong.
     */
    public static final int INTENT_PSD_ERROR = 10009;
    /**
     * status code: This account is suspected of cheating and temporarily has no access to this function.
     */
    public static final int INTENT_NO_ACCESS = 10010;
    /**
     * status code: Limit the frequency of sending verification codes.
     */
    public static final int INTENT_VERIFICATION_CODE_LIMIT = 10011;
    /**
     * status code: The verification code has expired.
     */
    public static final int INTENT_VERIFICATION_CODE_OVER = 10012;
    /**
     * status code: Account disabled.
     */
    public static final int INTENT_ACCOUNT_DISABLE = 10017;
    /**
     * status code: Guardian does not exist
     */
    public static final int INTENT_PARENT_NOT_EXIST = 10018;
    /**
     * status code: field to register parent
     */
    public static final int INTENT_PARENT_REGISTER_FAILED = 10019;
    /**
     * status code: Guardian account is duplicated
     */
    public static final int INTENT_PARENT_REPEAT = 10020;
    /**
     * status code: Deregistered user
     */
    public static final int INTENT_ACCOUNT_WITHDRAW = 10021;
    /**
     * status code: login failed.
     */
    public static final int INTENT_LOGIN_FAILED = 15004;

    /**
     * status code: The mobile phone has not been bound.
     */
    public static final int INTENT_PHONE_UNBINDING = 12002;

    /**
     * status code: verification code timeout.
     */
    public static final int INTENT_VERIFICATION_CODE_TIMEOUT = 12006;

    /**
     * 服务器繁忙
     */
    public static final int INTENT_SERVER_BUSY = 1000;

    /**
     * status code: new and original password are conflict.
     */
    public static final int INTENT_PSD_CONFLICT = 22008;
    /**
     * status code: exam error.
     */
    public static final int INTENT_EXAM_ERROR = 9000;
    /**
     * status code: remove area failed.
     */
    public static final int INTENT_REMOVE_FAILED = 22008;
    /**
     * status code: email is occupied.
     */
    public static final int INTENT_EMAIL_OCCUPIED = 23003;
    /**
     * status code: account is occupied.
     */
    public static final int INTENT_PHONE_OCCUPIED = 23001;
    /**
     * status code: student is occupied.
     */
    public static final int INTENT_STUDENT_OCCUPIED = 23002;
    /**
     * status code: phone is occupied.
     */
    public static final int INTENT_PHONE_OCCUPIED_REMOVE = 23006;
    /**
     * status code: You are not a formal user of the system, pls complete the formal registration.
     */
    public static final int INTENT_USER_TOURIST = 23004;
    /**
     * status code: Parent account exceeds the binding limit.
     */
    public static final int INTENT_PARENT_FULL = 23005;
    /**
     * status code: Guardian account already exists.
     */
    public static final int INTENT_PARENT_BIND_FULL = 23007;
    /**
     * status code: you have received award.
     */
    public static final int INTENT_AWARD_RECEIVED = 24004;
    /**
     * status code: new password is unsafety.
     */
    public static final int INTENT_PSD_UNSAFETY = 22007;
    /**
     * status code: password is error.
     */
    public static final int INTENT_OLD_PSD_ERROR = 22006;
    /**
     * status code: please complete task.
     */
    public static final int INTENT_TASK_NOT_COMPLETED = 22013;

    /**
     * 上传训练记录出现异常
     */
    public static final int INTENT_TRAIN_FAIL = 10258;

    /**
     * 上传延时练习训练记录出现异常
     */
    public static final int INTENT_EXTENDED_FAIL = 10260;
}
