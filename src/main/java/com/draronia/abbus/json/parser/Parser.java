/*
 * Contract for turning a JSON string into an AbType entity.
 */
package com.draronia.abbus.json.parser;

import com.draronia.common.types.AbType;

/**
 * JSON解析器类。 用于解析http请求返回的json字符串，得到"类型T"的实体类 T必须继承自AbType
 */
public interface Parser<T extends AbType> {
    T parse(String json);
}
