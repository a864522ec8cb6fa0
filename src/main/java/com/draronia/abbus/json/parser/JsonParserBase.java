/*
 * Base for parsers that turn a JSON string into an AbType entity. parse builds the root object
 * into mRoot and then calls the subclass's parseLogic, which reads mRoot. Any failure becomes a
 * ParseException. The helpers give defaults when a number or date cannot be read.
 */
package com.draronia.abbus.json.parser;

import com.draronia.common.types.AbType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.ParseException;
import org.json.JSONObject;

/**
 * JSON解析器基类。用于解析http请求返回的json字符串，得到"类型T"的实体类。
 * parse() 固定不可复写，子类实现 parseLogic() 对解析的字段进行赋值，失败将抛出异常。
 * 
 * @param <T>
 *            解析成 什么类型的实体类。
 */
public abstract class JsonParserBase<T extends AbType> implements Parser<T> {

    /**
     * Replaced on every parse call and read by parseLogic, so it holds only the latest document.
     */
    protected JSONObject mRoot;

    @Override
    public final T parse(String json) throws ParseException {
        try {
            mRoot = new JSONObject(json);
            return parseLogic();
        } catch (Exception e) {
            throw new ParseException(e.getMessage());
        }
    }

    protected int parseInt(String content, int defaultValue) {
        int value;
        try {
            // Content is trimmed first and must not be null, because only NumberFormatException
            // falls back to the default.
            value = Integer.valueOf(content.trim());
        } catch (NumberFormatException nfe) {
            value = defaultValue;
        }

        return value;
    }

    protected double parseDouble(String content, double defaultValue) {
        double value;
        try {
            value = Double.valueOf(content.trim());
        } catch (NumberFormatException nfe) {
            value = defaultValue;
        }

        return value;
    }

    protected long parseLong(String content, long defaultvalue) {
        long value;
        try {
            // Unlike parseInt and parseDouble, this does not trim, so surrounding spaces give the
            // default.
            value = Long.valueOf(content);
        } catch (NumberFormatException e) {
            value = defaultvalue;
        }
        return value;
    }

    /**
     * @param date
     *            eg:2012-03-06 19:10:53
     * @return Date
     */
    protected Date parseDate(String date) {
        Date result = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = sf.parse(date);
        } catch (Exception e) {
            // Unreadable or null input gives the current time rather than null.
            result = new Date();
        }
        return result;
    }

    protected abstract T parseLogic() throws Exception;

}
