/*
 * Both log overloads have empty bodies, so calls to them do nothing.
 */
package com.talvovik.utils;

public class LogUtils {

    public static void log(int value){
    }

    public static void log(String string){
    }
}
