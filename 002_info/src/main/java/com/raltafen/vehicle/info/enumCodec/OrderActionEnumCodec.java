package com.raltafen.vehicle.info.enumCodec;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.TypeUtils;
import com.raltafen.vehicle.info.enums.OrderActionEnum;

import java.lang.reflect.Type;

/**
 * Reads an OrderActionEnum from its numeric code in JSON rather than the constant name. A code
 * that matches no constant gives null.
 */
public class OrderActionEnumCodec implements ObjectDeserializer {

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object code = parser.parse();
        return code == null ? null : (T) OrderActionEnum.converter(TypeUtils.castToInt(code));
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }
}
