/*
 * Set once in the constructor, so every read through this mapper skips unknown JSON fields instead
 * of throwing. All other ObjectMapper settings keep Jackson's defaults.
 */
package com.ellaren.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson mapper for the server's JSON: properties the models don't declare are skipped.
 */
public class LenientObjectMapper extends ObjectMapper {
    public LenientObjectMapper() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
