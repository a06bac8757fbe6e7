package com.bradarex.core;

/**
 * Tells which process and thread the code runs in.
 */
public interface ProcessInfo {

    long getPid();

    long getTid();

    String getProcessName();
}
