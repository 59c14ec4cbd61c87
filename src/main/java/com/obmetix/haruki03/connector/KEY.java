/*
 * Holds the key names for permission fields and the database version, plus the endpoint address
 * that API reads.
 */
package com.obmetix.haruki03.connector;

public class KEY {
    public static String permissonId = "permissonId";
    public static String permissonName = "permissonName";
    public static String permissonInfoEN = "permissonInfoEN";
    public static String permissonInfoVN = "permissonInfoVN";

    public static String dbVersion = "dbVersion";
    public static String api = "http://permissions.example/antivirus/permissons_get.php";
}
