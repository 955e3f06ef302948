/*
 * Base for listeners of one remote config; subclasses override isValid, onSuccess or the untyped
 * onConfig.
 */
package com.ll.fishreader.config;

/**
 * Hears one remote config: isValid filters it, then onSuccess (by default onConfig) gets it.
 */
public abstract class ConfigCallback<T> {

    public boolean isValid(T config) {
        return config != null;
    }

    public void onSuccess(T config) {
        onConfig(config);
    }

    public void onConfig(Object config) {
    }
}
