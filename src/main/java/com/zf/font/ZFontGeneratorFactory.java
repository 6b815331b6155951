package com.zf.font;

/**
 * Registered for the engine as "fontGeneratorFactory".
 */
public class ZFontGeneratorFactory {
}
