/*
 * Static helpers that turn numbers into display strings: trimming needless decimals, scaling large
 * carbon values to pair with a unit label, and showing distances in metres or kilometres.
 */
package com.draronia.abbus.util;

import java.text.DecimalFormat;

public class NumberUtils {
    
    /**
     * Unboxes num, so null throws; a whole value such as 3.0 returns "3", while 3.5 exceeds its
     * truncation 3 and returns "3.5".
     */
    public static String formatFloat(Float num) {
        int fi = num.intValue();
        return num > fi?num + "":  fi + "";
    }

    
    public static String formatNum(String num) {
        // Keeps at most three decimals and drops trailing zeros, so "3.14159" gives "3.142";
        // non-numeric input throws NumberFormatException.
        DecimalFormat df = new DecimalFormat("#.###");
        return df.format(Double.parseDouble(num));
    }
    
    public static String formatCarbonNum(float num) {
        
        // Divides by 1000 until the value is below 10000. For example, 2500000 becomes 2500,
        // which is shown as "2500".
        while (num>=10000){
            num/=1000;
        }
        return new DecimalFormat("####.#").format(num);
    }
    
    /**
     * Thresholds mirror formatCarbonNum: a value from 10000 up to below 10000000 is divided once
     * there and gets the middle label here.
     */
    public static String formatCarbonGram(float num) {
        String gram;
        if(num<10000){
            gram = "克";
        }else if((10000<=num) && (num<10000000)){
            gram = "千克";
        }else{
            gram = "吨";
        }
        return gram;
    }

    
    public static String formatTravel(float num) {
        // Rounds num/100 to an integer, then divides by 10, so 12345 gives 123 and then "12.3".
        return formatFloat((Math.round(num/100))/10f);
    }


    
    public static String formatMeterToKilo(float meter) {
        DecimalFormat df = new DecimalFormat("####.#");
        String str = "";
        if(meter>1000){
            str = df.format(meter/1000f) + "";
            str += "公里";
        }else{
            str = df.format(meter) + "";
            str += "米";
        }
        return str;
    }
    
    
    public static String formatMeterToKilo2(float meter) {
        DecimalFormat df = new DecimalFormat("####.##");
        String str = "";
        // Unlike formatMeterToKilo, exactly 1000 already switches to kilometres, shown with up to
        // two decimals: 1234 gives "1.23" plus the kilometre label.
        if(meter>=1000){
            str = df.format(meter/1000f) + "";
            str += "公里";
        }else{
            df = new DecimalFormat("####.#");
            str = df.format(meter) + "";
            str += "米";
        }
        return str;
    }
}
