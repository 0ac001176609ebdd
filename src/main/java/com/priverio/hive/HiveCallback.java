/*
 * Callback that receives a single integer result code from its caller.
 */
package com.priverio.hive;

public interface HiveCallback {

    void run(int code);
}
