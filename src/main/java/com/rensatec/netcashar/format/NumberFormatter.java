/*
 * Formats numbers with grouping and exactly two decimals using default-locale symbols, for example
 * 1234.5 gives 1,234.50 where commas group digits.
 */
package com.rensatec.netcashar.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatter {
	public static String formatDouble(double value){
		NumberFormat nf = new DecimalFormat("#,##0.00");
		return nf.format(value);
	}
	public static String formatBigDecimal(BigDecimal value){
		NumberFormat nf = new DecimalFormat("#,##0.00");
		return nf.format(value);
	}
}
