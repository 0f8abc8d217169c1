/*
 * Language suffix codes, each an underscore followed by a two-letter code; SystemConfigHelper maps
 * stored language setting numbers to six of them and wraps the chosen one in a SystemLanguageBean.
 */
package com.rensanex.www.systemservera;

public class SystemConfigConstants {

    public static final String ENGLISH="_EN";
    public static final String CHINSE="_ZH";
    public static final String SPANISH="_ES";
    public static final String TURKISH="_TR";
    public static final String ARABIC="_AR";
    public static final String FRANCH="_FR";
    public static final String GERMAN="_DE";
    public static final String PORTUGUESE="_PT";
    public static final String ITALIAN="_IT";
    public static final String JAPANESE="_JA";
    public static final String KOREAN="_KO";
    public static final String RUSSIAN="_RU";

}
