/*
 * Holds the time in milliseconds of one paid unlock.
 */
package com.my.sc.control;

public class PunishRecord {

    long time;
}
