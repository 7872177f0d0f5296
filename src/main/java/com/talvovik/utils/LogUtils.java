package com.talvovik.utils;

public class LogUtils {

    public static void log(int string){
    }

    public static void log(String string){
    }
}
