package com.raltafen.common.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;

/**
 * Stand-in for the common library's JSON helper, an outside library of another product: only the
 * members that this project calls.
 */
public class JsonUtil {

    /**
     * Parses the UTF-8 JSON object that the resource holds.
     */
    public static JSONObject fromResourceToJsonObject(Resource resource) throws IOException {
        try (InputStream in = resource.getInputStream()) {
            return JSON.parseObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        }
    }
}
