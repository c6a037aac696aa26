/*
 * Helpers that fit card text into a pixel width and group phone digits.
 */
package unnamed;

import android.graphics.Paint;

public class TextFormatter {
    /**
     * Shortens the text in steps until measureText fits the width: the first two words, then both
     * initials plus the last word, then the first 10 characters plus '..'. 'Alpha Beta Gamma'
     * becomes 'Alpha Beta', then 'A. B. Gamma', then 'A. B. Gamm..'. A single word goes straight
     * to truncation.
     */
    public String fitText(Paint paint, String txt, int width) {
        if (paint.measureText(txt) > width) {
            String[] arr = txt.split(" +");
            if (arr.length >= 2) {
                txt = arr[0] + " " + arr[1];
                if (paint.measureText(txt) > width) {
                    txt = arr[0].toCharArray()[0] + ". " + arr[1].toCharArray()[0] + ". " + arr[arr.length - 1];
                    if (paint.measureText(txt) > width) {
                        txt = txt.substring(0, Math.min(10, txt.length())) + "..";
                    }
                }
            } else {
                txt = txt.substring(0, Math.min(10, txt.length())) + "..";
            }

        }
        return txt;
    }

    /**
     * Drops '+91' from 13-character input or '91' from 12-character input, then groups the digits
     * 3, 3 and the rest, so '+919876543210' gives '987 654 3210'. Null or shorter input is
     * returned unchanged.
     */
    public static String formatPhone(String phone){
        if (phone!=null && phone.length()>= 10){
            int startIndex=0;
            int length= phone.length();
            if (phone.length()==13 && phone.startsWith("+91")){
                startIndex=3;
                phone=phone.substring(startIndex,length);
            }else if(phone.length()== 12 && phone.startsWith("91")){
                startIndex=2;
                phone=phone.substring(startIndex,length);
            }else if(phone.length()== 10){
                startIndex=0;
                phone=phone.substring(startIndex,length);
            }
            phone=phone.substring(0,3)+' '+phone.substring(3,6)+' '+phone.substring(6,phone.length());
        }
        return phone;
    }
}
