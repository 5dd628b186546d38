/*
 * Holds a start-recording request: its content, callback names, record length and local-judging
 * options.
 */
package com.web.old.fly.bean

data class StartRecordBean(
    val data:StartRecordContent = StartRecordContent(),
    val startRecordCb:String = "startRecordCb",
    var errorCb:String = "errorCb",
    var recordLength:Long = 0,
    var isJudgeFromLocal:Boolean = false,
    var judgeCallback:String = ""
)
