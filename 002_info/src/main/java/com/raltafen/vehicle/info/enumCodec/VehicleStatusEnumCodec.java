/*
 * Converts VehicleStatusEnum values to and from their integer codes for fastjson. Serialization
 * writes the enum's code, and deserialization parses the next JSON value, casts it to an int and
 * maps it back through VehicleStatusEnum.getVehicleStatusEnum.
 */
package com.raltafen.vehicle.info.enumCodec;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.util.TypeUtils;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;

import java.io.IOException;
import java.lang.reflect.Type;

public class VehicleStatusEnumCodec implements ObjectDeserializer, ObjectSerializer {

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object code = parser.parse();
        // A JSON null gives null. Any code with no matching constant, such as 77, becomes
        // UN_KNOWN_STATUS instead of raising an error.
        return code == null ? null : (T) VehicleStatusEnum.getVehicleStatusEnum(TypeUtils.castToInt(code));
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        VehicleStatusEnum statusEnum = (VehicleStatusEnum) object;
        serializer.write(statusEnum.getCode());
    }
}
