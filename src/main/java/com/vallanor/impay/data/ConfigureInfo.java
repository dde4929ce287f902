package com.vallanor.impay.data;

/**
 * Configuration of the screens; BaseActivity keeps a field of this type and sets none of it.
 */
public class ConfigureInfo {
}
