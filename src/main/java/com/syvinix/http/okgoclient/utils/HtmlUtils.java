/*
 * Inspects OkHttp media types and HTML bodies. It tells whether a body is textual, picks the
 * charset to decode it (UTF-8 by default) and reads an error message from an "ek-error" meta tag.
 */
package com.syvinix.http.okgoclient.utils;

import java.nio.charset.Charset;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {

    public static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) return false;
        // Any top-level "text" type counts, whatever its subtype.
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype();
        if (subtype == null) return false;
        subtype = subtype.toLowerCase();
        // Substring tests accept composite subtypes too, for example "vnd.api+json".
        return subtype.contains("x-www-form-urlencoded") ||
                subtype.contains("json") ||
                subtype.contains("xml") ||
                subtype.contains("html");
    }


    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static Charset getCharset(MediaType contentType) {
        // charset(UTF8) falls back to UTF-8 when the media type declares no charset; the null
        // check covers any remaining null.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        if (charset == null) charset = UTF8;
        return charset;
    }

    public static String getHtmlMeta(String html) {
        try {
            Document doc = Jsoup.parse(html);
            Elements errlist = doc.select("meta[name=ek-error]");
            // Only the first matching meta tag is used. Literal backslash-n sequences in its
            // content become real line breaks.
            if(errlist==null || errlist.size()<=0)return "";
            Element err = errlist.get(0);
            return err.attr("content").replace("\\n", "\n");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
