// Stand-in for Glide's Priority: the order hint a request option carries.
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
