/*
 * Converts between timestamps and date strings with SimpleDateFormat in the device's default
 * locale, and turns millisecond durations into Chinese day/hour/minute/second text. The units
 * differ by function: the `*FromTime` helpers take seconds and multiply by 1000, `dateToString`
 * takes milliseconds, and `sysCurrentTime` returns seconds. Each call builds its own formatter, so
 * the functions share no state.
 */
package com.dratador.student.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val DATE_FORMAT = "yyyy年MM月dd日"
const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
const val DATE_FORMAT2 = "yyyy-MM-dd"

/** 毫秒数，月按31天计，年按12个月计 */
const val second = 1000L
const val minute = 60000L
const val hour = 3600000L
const val day = 86400000L
/**
 * 31 × day = 2678400000, so `month` is a fixed 31-day span, not a calendar month.
 */
const val month = 2678400000L
/**
 * 12 × month = 32140800000, which is 372 days, so durations measured in years drift from real
 * years.
 */
const val year = 32140800000L

fun dateDayFromTime(time: Long): String {
    // `time` is in seconds here; passing milliseconds would multiply them again and land far in
    // the future.
    val dateDate = Date(time * 1000)
    return SimpleDateFormat("dd", Locale.getDefault()).format(dateDate)
}

fun dateHourFromTime(time: Long): String {
    val dateDate = Date(time * 1000)
    return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(dateDate)
}

fun dateMonthFromTime(time: Long): String {
    val dateDate = Date(time * 1000)
    return SimpleDateFormat("MM", Locale.getDefault()).format(dateDate)
}

fun dateToStr(dateDate: Date): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateDate)
}

fun dateToStrYM(dateDate: Date): String {
    return SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(dateDate)
}

/**
 * 默认格式"yyyy年MM月dd日"
 */
fun dateToString(time: Long): String {
    return dateToString(time, DATE_FORMAT)
}

/**
 * 传入指定格式的时间格式
 */
fun dateToString(time: Long, format: String): String {
    // `time` is already in milliseconds and is not scaled.
    val dateDate = Date(time)
    // A blank or whitespace-only pattern falls back to DATE_FORMAT.
    return if (format.isNotBlank()) {
        SimpleDateFormat(format, Locale.getDefault()).format(dateDate)
    } else {
        SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(dateDate)
    }
}

fun dateYearFromTime(time: Long): String {
    val dateDate = Date(time * 1000)
    return SimpleDateFormat("yyyy", Locale.getDefault()).format(dateDate)
}

fun diffTime2diffDay(diffTime: Long): Int {
    // Integer division truncates, e.g. 90000000 ms → 90000 s → 25 h → 1 day.
    return (diffTime / 1000 / 3600 / 24).toInt()
}

fun dayHourMinute(ms: Long): String {
    // Negative input gives "0", but any input under one minute gives an empty string.
    if (ms < 0) {
        return "0"
    }

    // These locals shadow the top-level `day`, `hour` and `minute` constants inside this function.
    var day: Long = 0
    var hour: Long = 0
    var minute: Long = 0

    val dd = (1000 * 3600 * 24).toLong()
    val hh = (1000 * 3600).toLong()
    val mm: Long = (1000 * 60).toLong()

    // e.g. 90061000 ms → day 1, hour (3661000 / 3600000) = 1, minute 61000 / 60000 = 1 →
    // "01天01小时01分"; leftover seconds are dropped.
    day = ms / dd
    hour = (ms - day * dd) / hh
    minute = (ms - day * dd - hour * hh) / mm

    var daystr = if (day < 10) "0$day" else "$day"
    var hourstr = if (hour < 10) "0$hour" else "$hour"
    var minutestr = if (minute < 10) "0$minute" else "$minute"
    var sb = StringBuilder()
    // A part is left out when it is zero, so 3600000 ms yields only "01小时".
    if ("00" != daystr) {
        sb.append("${daystr}天")
    }
    if ("00" != hourstr) {
        sb.append("${hourstr}小时")
    }
    if ("00" != minutestr) {
        sb.append("${minutestr}分")
    }
    return sb.toString()
}

fun formatStringToDate(time: String): Long {
    val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
    var date = Date()
    try {
        // If parsing fails, `date` keeps its initial `Date()`, so the result is the current time.
        date = format.parse(time)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date.time
}

/**
 * @param time
 * @param format 时间格式
 */
fun formatStringToDateWithFormat(time: String, format: String): Long {
    val formatWith = SimpleDateFormat(format, Locale.getDefault())
    var date = Date()
    try {
        // If parsing fails, the current time is returned, as in `formatStringToDate`.
        date = formatWith.parse(time)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date.time
}

/** 时分秒转换 */
fun hourMinSecFromTime(ms: Long): String {
    if (ms < 0) {
        return "0"
    }
    val hh = (1000 * 3600).toLong()
    val mm: Long = (1000 * 60).toLong()
    val ss: Long = 1000
    // Hours are not wrapped at 24, e.g. 90000000 ms gives 25 hours.
    val hour = ms / hh
    val minute = (ms - hour * hh) / mm
    // e.g. 3725000 ms → hour 1, minute 125000 / 60000 = 2, second 5000 / 1000 = 5 → "01小时02分05秒".
    val second = (ms - hour * hh - minute * mm) / ss

    var hourstr = if (hour < 10) "0$hour" else "$hour"
    var minutestr = if (minute < 10) "0$minute" else "$minute"
    var secondstr = if (second < 10) "0$second" else "$second"
    val sb = StringBuilder()
    if ("00" != hourstr) {
        sb.append("${hourstr}小时")
    }
    if ("00" != minutestr) {
        sb.append("${minutestr}分")
    }
    if ("00" != secondstr) {
        sb.append("${secondstr}秒")
    }

    return sb.toString()
}

/** 时分秒转换 补0 */
fun hourMinSecFromTimeWithDoubleZero(ms: Long): String {
    if (ms < 0) {
        return "0"
    }
    val hh = (1000 * 3600).toLong()
    val mm: Long = (1000 * 60).toLong()
    val ss: Long = 1000
    val hour = ms / hh
    val minute = (ms - hour * hh) / mm
    val second = (ms - hour * hh - minute * mm) / ss

    var hourstr = if (hour < 10) "0$hour" else "$hour"
    var minutestr = if (minute < 10) "0$minute" else "$minute"
    var secondstr = if (second < 10) "0$second" else "$second"
    val sb = StringBuilder()
    // All three parts are always appended, so 0 ms yields "00小时00分00秒".
    sb.append("${hourstr}小时")
    sb.append("${minutestr}分")
    sb.append("${secondstr}秒")

    return sb.toString()
}

/** 时分秒转换 不补0 */
fun hourMinSecFromTimeWithoutZeroPadding(ms: Long): String {
    if (ms < 0) {
        return "0"
    }
    val hh = (1000 * 3600).toLong()
    val mm: Long = (1000 * 60).toLong()
    val ss: Long = 1000
    val hour = ms / hh
    val minute = (ms - hour * hh) / mm
    val second = (ms - hour * hh - minute * mm) / ss

    // No padding: 3725000 ms gives "1小时2分5秒", and 0 ms gives an empty string.
    var hourstr = "$hour"
    var minutestr = "$minute"
    var secondstr = "$second"
    val sb = StringBuilder()
    if ("0" != hourstr) {
        sb.append("${hourstr}小时")
    }
    if ("0" != minutestr) {
        sb.append("${minutestr}分")
    }
    if ("0" != secondstr) {
        sb.append("${secondstr}秒")
    }

    return sb.toString()
}

fun sysCurrentDate(): String {
    val dateDate = Date()

    return SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(dateDate)
}

fun sysCurrentDateYYYYMMdd(): String {
    val dateDate = Date()
    return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(dateDate)
}

fun sysCurrentDay(): String {
    val dateDate = Date()
    return SimpleDateFormat("dd", Locale.getDefault()).format(dateDate)
}

fun sysCurrentMonth(): String {
    val dateDate = Date()
    return SimpleDateFormat("MM", Locale.getDefault()).format(dateDate)
}

/** 获取当前时间戳 */
fun sysCurrentTime(): Long {
    // Whole seconds, the same unit the seconds-based `*FromTime` helpers expect.
    return System.currentTimeMillis() / 1000
}

fun sysCurrentYear(): String {
    val dateDate = Date()
    return SimpleDateFormat("yyyy", Locale.getDefault()).format(dateDate)
}
