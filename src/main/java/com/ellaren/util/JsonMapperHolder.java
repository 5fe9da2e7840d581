/*
 * The single enum constant is created once, when the enum is first used, so every caller of
 * INSTANCE shares one mapper.
 */
package com.ellaren.util;

/**
 * Holds the one shared LenientObjectMapper.
 */
public enum JsonMapperHolder {
    INSTANCE;

    private final LenientObjectMapper jsonMapper = new LenientObjectMapper();

    public LenientObjectMapper getJsonMapper() {
        return jsonMapper;
    }
}
