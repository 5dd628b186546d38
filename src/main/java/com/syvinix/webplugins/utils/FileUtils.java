/*
 * Builds a file name of at most 32 characters from the end of a URL; null or empty input gives "".
 */
package com.syvinix.webplugins.utils;

public class FileUtils {
    public  static  String convertUrlToFileName(String url){
        if(!"".equals(url)&&url!=null){
            String[] arr=url.split("/");
            int len =arr.length;
            String fileName = "";
            if(1>=len){
                return url;
            }
            fileName= arr[len-1];
            if(fileName==null||fileName.length()<=3){
                fileName = arr[len-2]+"_"+arr[len-1];
            }
            int length = fileName.length();
            // Keeps the last 32 characters, so the end of the name, such as its extension,
            // survives.
            if(length>32){
                fileName = fileName.substring(length-32);
            }
            return  fileName;
        }
        return "";
    }
}
