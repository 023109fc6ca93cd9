package b2b.wine9.com.wineb2b.util;

import b2b.wine9.com.wineb2b.B2BApp;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	
	/** 一天的毫秒数 */
	public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	private static final String SIGN_TIMESTAMP = "20140801171200";
	
	/**
	 * Picks the coarsest bucket the gap fits, using integer division: 90 minutes (5,400,000 ms)
	 * gives "1小时前", and 60 days gives 60/7=8 weeks, then 8/4 = "2月前". A future relativedate makes
	 * the gap negative, which lands in "刚刚". A null argument returns null.
	 */
	public static String getRelativeTime(Date relativedate, Date nowdate) {
		String result = null;

		if (relativedate != null && nowdate != null) {
			long gap = nowdate.getTime() - relativedate.getTime();

			if (gap < 60 * 1000) {
				result = "刚刚";
			} else if (gap < 60 * 60 * 1000) {
				result = gap / 1000 / 60 + "分钟前";
			} else if (gap < MILLIS_PER_DAY) {
				result = gap / 60 / 60 / 1000 + "小时前";
			} else if (gap < MILLIS_PER_DAY * 7) {
				result = gap / 1000 / 60 / 60 / 24 + "天前";
			} else if (gap < MILLIS_PER_DAY * 7 * 4) {
				result = gap / 1000 / 60 / 60 / 24 / 7 + "周前";
			} else if (gap < MILLIS_PER_DAY * 7 * 4 * 6) {
				// A "month" here is 4 weeks, and this bucket ends at 24 weeks (168 days). Older
				// dates fall through to an absolute yyyy-MM-dd HH:mm string.
				result = gap / 1000 / 60 / 60 / 24 / 7 / 4 + "月前";
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				result = dateFormat.format(relativedate);
			}
		}
		return result;
	}
	
	/**
	 * 返回标准化的一天的标签名
	 * 
	 * @param timeInMillis 毫秒时间
	 * 
	 * @return 今天、昨天，或 MM-dd 格式的日期
	 */
	public static String formatDayLabel(long timeInMillis) {
		String result = null;
		Date target = new Date(timeInMillis);
		// todayCal and yesterdayCal are set to local midnight of today and of the day before. The
		// target is then compared against them with strict after(), so only later instants count
		// as that day.
		Calendar currentCal = Calendar.getInstance();
		
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		todayCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		todayCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		
		Calendar yesterdayCal = Calendar.getInstance();
		yesterdayCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		yesterdayCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		// Calendar is lenient by default, so day 0 rolls back to the last day of the previous
		// month; for example, the 1st of March minus one gives the last day of February.
		yesterdayCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH) - 1);
		yesterdayCal.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayCal.set(Calendar.MINUTE, 0);
		yesterdayCal.set(Calendar.SECOND, 0);
		
		currentCal.setTime(target);
		
		if (currentCal.after(todayCal)) {
			result = "今天";
		} else if (currentCal.after(yesterdayCal)) {
			result = "昨天";
		} else {
			result = new SimpleDateFormat("MM-dd", Locale.CHINA).format(target);
		}
		
		return result;
	}
	
	/**
	 * 今天返回 -2，昨天返回 -3，其余返回该日在一年中的序号
	 */
	public static int dayCodeOf(long timeInMillis) {
		int result = 0;
		Date target = new Date(timeInMillis);
		Calendar currentCal = Calendar.getInstance();
		
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		todayCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		todayCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		
		Calendar yesterdayCal = Calendar.getInstance();
		yesterdayCal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		yesterdayCal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		yesterdayCal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH) - 1);
		yesterdayCal.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayCal.set(Calendar.MINUTE, 0);
		yesterdayCal.set(Calendar.SECOND, 0);
		
		currentCal.setTime(target);
		
		if (currentCal.after(todayCal)) {
			result = -2;
		} else if (currentCal.after(yesterdayCal)) {
			result = -3;
		} else {
			// DAY_OF_YEAR is 1..366, so it never collides with -2 or -3. The year is not part of
			// the code, so equal calendar dates in different years give the same value.
			result = currentCal.get(Calendar.DAY_OF_YEAR);
		}
		
		return result;
	}
	
	/**
	 * 将两个毫秒时间之差格式化成相对的字符串，超过4天则显示 from 的日期
	 */
	public static String formatElapsed(long from, long to) {
		String result = null;
		long gap = to - from;
		// The thresholds are int products; the 4-day limit is 345,600,000 and fits in int. A
		// negative gap yields "刚刚".
		if(gap < 60 * 1000) {
			result = "刚刚";
		} else if(gap < 60 * 60 * 1000) {
			result = gap / 1000 / 60 + "分钟前";
		} else if(gap < 60 * 60 * 1000 * 24) {
			result = gap / 60 / 60 / 1000 + "小时前";
		} else if(gap < 60 * 60 * 1000 * 24 * 4) {
			result = gap / 1000 / 60 / 60 / 24 + "天前";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long
			// from is formatted directly.
			result = format.format(from);
		}
		return result;
	}

	/**
	 * 将 2014-7-29 18:0:0 这样的字符串解析成时间
	 */
	public static long parseDateTime(String value) {
		long result;
		// Replacing "T" lets ISO-style input such as 2014-07-29T18:00:00 parse with the space
		// pattern. value must be non-null.
		value = value.replace("T", " ");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date != null) {
			result = date.getTime();
		} else {
			// 0 signals a parse failure to callers.
			result = 0;
		}

		return result;
	}

	/**
	 * 将毫秒时间格式化成 2014-11-27 16:34 这种字符串
	 */
	public static String formatDateTime(long datetime){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(datetime);
		return format.format(date);
	}

	/**
	 * 将 2014-7-29 18:0:0 这样的时间格式化成相对的字符串（例如：2小时前）
	 */
	public static String formatRelativeString(String value) {
		SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date1;
		try {
			date1 = format.parse(value);
			Date date2 = new Date();
			// On a parse failure the input string is returned unchanged, because value is only
			// reassigned after a successful parse.
			value = CommonUtil.getRelativeTime(date1, date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * 将 2014-7-29 这样的字符串解析成时间
	 */
	public static long parseDate(String value) {
		long result;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = null;
		try {
			date = format.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date != null) {
			result = date.getTime();
		} else {
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * 按指定的字节数截断字符串，如果超过，最后会被拼上"..."
	 */
	public static String truncateByBytes(String source, int bytes) {
		String result;
		if(source == null) {
			result = null;
		} else if(source.length() > bytes) {
			StringBuilder builder = new StringBuilder();
			char[] array = source.toCharArray();
			int size = 0;
			for(char c : array) {
				try {
					size += String.valueOf(c).getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The "..." is added on top of the kept characters, so the result can exceed the
				// byte limit by up to three.
				if(size > bytes) {
					builder.append("...");
					break;
				}
				builder.append(c);
			}
			result = builder.toString();
		} else {
			result = source;
		}
		
		return result;
	}
	
	/**
	 * 以中点显示字符串，例如需要截断到8个字节
	 * 123456789012345678
	 * becomes
	 * 1234***45678
	 */
	public static String maskMiddle(String source, int bytes) {
		String result;
		if(source == null) {
			result = null;
		} else if(source.length() > bytes && bytes >= 3) {
			char[] array = source.toCharArray();
			// The head keeps at most bytes/2 UTF-8 bytes, followed by "***".
			int centerBytes = bytes / 2;
			StringBuilder builder = new StringBuilder();
			int size = 0;
			for(char c : array) {
				try {
					size += String.valueOf(c).getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if(size > centerBytes) {
					builder.append("***");
					break;
				}
				builder.append(c);
			}
			size = 0;
			int index = builder.length();
			// Characters are inserted at the same index, so each earlier one lands before the
			// later ones and the tail stays in order. The loop runs while size <= centerBytes, so
			// the tail gets centerBytes+1 bytes; with 8 that is "45678" after "1234***".
			for(int i = array.length - 1; size <= centerBytes; i -- ) {
				builder.insert(index, array[i]);
				try {
					size += String.valueOf(array[i]).getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			result = builder.toString();
		} else {
			result = source;
		}

		return result;
	}
	
	/**
	 * 验证中国身份证号码
	 */
	public static boolean isValidIdCard(final String idCard) {
		boolean valid;
		// 为空
		if(idCard == null) {
			valid = false;
		// 长度不符
		} else if(idCard.length() != 15 && idCard.length() != 18) {
			ToastUtil.show("身份证号位数错误（正确为15位或18位）");
			valid = false;
		// 格式不符（用正则）
		} else if(!idCard.matches(idCard.length() == 15 ? "^\\d{15}$" : "^\\d{17}([0-9]|X)$")) {
			ToastUtil.show("身份证号格式错误（通常为纯数字组合，少数会用字母x在末尾代表10）");
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 将字符串转换成unicode码
	 * 
	 * @param str
	 *            待转换字串
	 * @return unicode码字串
	 * 
	 */
	public static String escapeUnicode(String str) {
		if (str == null || str.length() > 0) {
			if (str == null) {
				str = "";
			}
			StringBuffer unicode = new StringBuffer(1000);
			unicode.setLength(0);
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				unicode.append("\\");
				unicode.append("u");
				String highByteHex = Integer.toHexString(c >>> 8);
				if (highByteHex.length() == 1) {
					unicode.append("0");
				}
				unicode.append(highByteHex);
				String lowByteHex = Integer.toHexString(c & 0xFF);
				if (lowByteHex.length() == 1) {
					unicode.append("0");
				}
				unicode.append(lowByteHex);
			}
			str = new String(unicode);
		}
		return str;
	}

	/**
	 * 将unicode码转换成字符串
	 * 
	 * @param str
	 *            待转换字串
	 * @return 字符串
	 * 
	 */
	public static String unescapeUnicode(String str) {
		if (str == null || str.length() > 0) {
			if (str == null) {
				str = "";
			}
			if (str.contains("\\u")) {
				StringBuilder string = new StringBuilder(1000);
				for (int i = 0; i < str.length(); i += 6) {
					String escape = str.substring(i, i + 6);
					String hexDigits = escape.substring(2);
					int codePoint = 0;
					for (int j = 0; j < hexDigits.length(); j++) {
						int c = hexDigits.charAt(j);
						switch (c) {
							case 'a':
								c = 10;
								break;
							case 'b':
								c = 11;
								break;
							case 'c':
								c = 12;
								break;
							case 'd':
								c = 13;
								break;
							case 'e':
								c = 14;
								break;
							case 'f':
								c = 15;
								break;
							default:
								c = c - 48;
								break;
						}

						codePoint += c * (int) Math.pow(16, hexDigits.length() - j - 1);
					}
					string.append((char) codePoint);
				}
				str = string.toString();
			}
		}
		return str;
	}
	
	public static String toFullWidth(String content) {
		char[] arr = content.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == ' ') {
				// A space becomes U+3000 (12288), the ideographic space. Printable ASCII 33..126
				// shifts by 65248 into the full-width block, so 'A' (65) becomes 65313. Control
				// chars and chars of 127 or above are unchanged.
				arr[i] = (char) 12288;
			} else if (arr[i] > ' ' && arr[i] < 127) {
				arr[i] += (char) 65248;
			}
		}
		return new String(arr);
	}
	
	public static String formatDecimal(double value) {
		// Always exactly two decimals, so 3 gives "3.00". DecimalFormat's default HALF_EVEN
		// rounding and the default locale's separator apply.
		return new DecimalFormat("0.00").format(value);
	}

	/******************************************************************************************/
			//Usage: B2BApp 中的方法
			public static String getStringRes(int resId) {
				// Needs B2BApp.getInstance() to be available when called, since both lookups go
				// through the application object.
				return B2BApp.getInstance().getString(resId);
			}

			public static String getFormattedString(int resId, Object...args) {
				return B2BApp.getInstance().getString(resId, args);

			}
	/****************************************************************************************/
}
