// Stand-in for the Kingdee Cosmic platform: numbers in Chinese (1 -> 一, 12 -> 十二).
package kd.bos.coderule.newedit;

public class NumberUtil {
    private static final String DIGITS = "零一二三四五六七八九";

    public static String toChinese(String number) {
        int n = Integer.parseInt(number.trim());
        if (n < 10) {
            return String.valueOf(DIGITS.charAt(n));
        }
        if (n < 100) {
            return (n / 10 == 1 ? "" : String.valueOf(DIGITS.charAt(n / 10))) + "十" + (n % 10 == 0 ? "" : String.valueOf(DIGITS.charAt(n % 10)));
        }
        return number;
    }
}
