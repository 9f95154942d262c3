package com.albelix.utils;

/** How a module came to be opened. */
public enum EventSourceType {
    /**
     * The only value, and every module opened in the tests uses it.
     */
    NATURAL
}
