/*
 * Hands out the shared Gson instance built by GsonFactory, so callers reuse one configured parser.
 */
package com.rensanex.h.os06.viewutils;

import com.google.gson.Gson;
import com.hjq.gson.factory.GsonFactory;

public class GsonUtil {
    public static Gson getInstance() {
        return GsonFactory.getSingletonGson();
    }
}
