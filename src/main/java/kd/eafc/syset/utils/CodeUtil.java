package kd.eafc.syset.utils;

/**
 * 声明：档号编码工具类
 */
public class CodeUtil {
	// 最大数字范围
	private static final int MAX_NUMBER = 999;

	// 最大字母范围
	private static final int MAX_LETTERS = 26;

	/**
	 * 将 long 型数字转换为字母数字组合字符串
	 * 
	 * @param value 要转换的 long 型数字
	 * @return 转换后的字母数字组合字符串
	 */
	public static String generateNumber(long value) {
		// 将 long 型数字转换为一个字母和一个三位数字的组合
		int letterIndex = (int) ((value / (MAX_NUMBER + 1)) % MAX_LETTERS);
		int numberPart = (int) (value % (MAX_NUMBER + 1));

		char firstLetter = (char) ('A' + (letterIndex / MAX_LETTERS));
		char secondLetter = (char) ('A' + (letterIndex % MAX_LETTERS));
		String numberString = String.format("%03d", numberPart);

		return secondLetter + numberString;
	}

}
