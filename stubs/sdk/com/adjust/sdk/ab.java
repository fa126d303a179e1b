// Stand-in for the attribution SDK: its log levels.
package com.adjust.sdk;

public enum ab {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
