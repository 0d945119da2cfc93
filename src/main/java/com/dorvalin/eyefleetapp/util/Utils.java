/*
 * Holds two static helpers: one reads an Intent's extras and returns null for a null Intent, and
 * the other turns a numeric alarm code and a value into a short HTML alarm phrase.
 */
package com.dorvalin.eyefleetapp.util;

import android.content.Intent;
import android.os.Bundle;

public class Utils {

    public static Bundle getBundle(Intent intent) {
        if (intent == null) return null;
        return intent.getExtras();
    }

    /**
     * Codes 1 to 5 and 8 to 10 put val inside <b> tags, and codes 5 and 10 add a unit inside the
     * bold. Codes 6 and 7 ignore val. Any other code gives an empty string; for example, code 1
     * with "Zone A" gives a phrase ending in <b>Zone A</b>.
     */
    public static String txtAlarm(int _function, String val) {

        String _txt = "";
        switch (_function) {
            case 1: _txt = " เข้าพื้นที่ <b>" + val + "</b>"; break;
            case 2: _txt = " ออกพื้นที่ <b>" + val + "</b>"; break;
            case 3: _txt = " เข้าสถานี <b>" + val + "</b>"; break;
            case 4: _txt = " ออกสถานี <b>" + val + "</b>"; break;
            case 5: _txt = " เร็วเกินกำหนด <b>" + val + " กม/ชม.</b>"; break;
            case 6: _txt = "acc on"; break;
            case 7: _txt = "acc off"; break;
            case 8: _txt = " เข้ารั้ว <b>" + val + "</b>"; break;
            case 9: _txt = " ออกรั้ว <b>" + val + "</b>"; break;
            case 10: _txt = " เดินเบาเกินกำหนด <b>" + val + " นาที</b>"; break;
        }
        return _txt;
    }
}
