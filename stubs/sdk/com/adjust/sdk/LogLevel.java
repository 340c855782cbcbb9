/* Stand-in for the Adjust attribution SDK's log levels (see Adjust). */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, ASSERT
}
