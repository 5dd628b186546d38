/*
 * Room type converters that turn a nullable Long millisecond timestamp into a Date and back,
 * passing null through unchanged both ways.
 */
package com.syvinix.webplugins.db.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * 时间类型转换器
 */
public class DateConvert {

    @TypeConverter
    public static Date toDate(Long timestamp){
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date){
        return date == null ? null : date.getTime();
    }
}
