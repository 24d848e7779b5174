package com.rensatec.netcashar.util;

import android.text.TextUtils;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.Locale;

/**
 * Este objeto contiene métodos para validar cuentas nacionales e internacionales y formatear las mismas.<br>
 * 
 */
public class BankingUtils {

	
	
	
	/**
	 * Calcula los digitos de control IBAN (modulo 97) para el codigo de cuenta y pais dados.
	 */
	private static String computeIbanCheck(String ccc, String countryCode) {
		String check = null;
		if( (ccc != null) && (countryCode != null)) {
			StringBuilder iban = new StringBuilder();
			// The country code and "00" go after the account code, and the check is 98 minus the
			// remainder mod 97. The remainder is 0 to 96, so the result is 2 to 98. A remainder of
			// 95 gives 3, written as "03".
			iban.append(ccc);
			iban.append(countryCode);
			iban.append("00");
			// Letters are turned into two-digit numbers first, so the whole string can be read as
			// one decimal number.
			long modulo = chunkedModulo(lettersToDigits(iban.toString()), 97);
			iban.setLength(0);
			int checkNumber = (int)(98 - modulo);
			if(checkNumber < 10) {
				iban.append('0');
			}
			iban.append(checkNumber);
			check = iban.toString();
		}
		return check;
	}

	/**
	 * Calcula el modulo de un numero demasiado largo para un long, procesandolo en bloques de 5 digitos.
	 */
	private static long chunkedModulo(String value, int modulo){
		long toRet = 0;
		if( value != null ) {
	        int chunk = 5;
			int length = value.length();
			try{
		        StringBuilder sb = new StringBuilder();
		        int fin = 0;
		        int pos = 0;
		        // The value is read 5 digits at a time, with the running remainder put in front of
		        // each chunk, so each parsed piece fits in a long. Example for "1234567" mod 97:
		        // 12345 % 97 = 26, then 2667 % 97 = 48, which equals 1234567 % 97.
		        while (length > 0) {
		            if (chunk > length) {
		                chunk = length;
		            }
		            fin += chunk;
		            String fragment  = value.substring(pos, fin);
		            // A zero remainder is not put in front, which gives the same result as putting
		            // "0" in front.
		            if (toRet > 0) {
		                sb.setLength(0);
		                sb.append( toRet );
		                sb.append(fragment);
		                fragment = sb.toString();
		            }
		            toRet = (Long.parseLong(fragment) % modulo);
		            length -= chunk;
	                pos = fin;
		        }
			} catch (NumberFormatException nfe){
				Tools.logError("ToolsBanking", nfe);
			}
		}
        return toRet;
    }

	/**
	 * The length comes from vector1, so vector2 must be at least as long.
	 */
	private static int dotProduct(int[] vector1, int[] vector2) {
		int count = vector1.length;
		int product = 0;
		for (int i = 0; i < count; i++) {
			product += vector1[i] * vector2[i];
		}
		return product;
	}
	
	/**
	 * Return string with only digits
	 * 
	 * @param str
	 * @return
	 */
	public static String digitsOnly(String str) {
		// Returns null for null input and an empty string when there are no digits.
		String value = null;
		if( str != null ) {
			StringBuilder sb = new StringBuilder();
			int length = str.length();
			for (int i = 0; i < length; i++) {
				char c = str.charAt(i);
				if (Character.isDigit(c)) {
					sb.append(c);
				} 
			}
			value = sb.toString();
		}
		return value;
	}

	/**
	 * Valida la cuenta, sirve solo para cuentas nacionales.<br>
	 * 
	 * @param cuentaBanco
	 * @param cuentaOficina
	 * @param cuentaNumero
	 * @return
	 */
	public static  boolean isValidAccountNumber(String cuentaBanco, String cuentaOficina, String cuentaNumero){
		boolean toRet = true;
		final int len = 12;
		final int[] pesos = {9,7,1,3,9,7,1,3,9,7,1,3};
		int suma = 0;
		// Integer.parseInt throws on null, empty or non-numeric parts. A value wider than the pad
		// width is kept as is.
		cuentaBanco = String.format(Locale.US, "%03d", Integer.parseInt(cuentaBanco));
		cuentaOficina = String.format(Locale.US, "%04d", Integer.parseInt(cuentaOficina));
		cuentaNumero = String.format(Locale.US, "%07d", Integer.parseInt(cuentaNumero));
		// The weights go to the 4 office digits, then the bank's second and third digits, then the
		// first 6 digits of the number. The bank's first digit is not weighted.
		for (int i = 0; i < 4; i++) {
			String elemento = cuentaOficina.substring(i, i + 1);
			int numero = Integer.parseInt(elemento);
			suma += numero* pesos[i];
		}
		for (int i = 4; i < 6; i++) {
			String elemento = cuentaBanco.substring(i - 3, i - 2);
			int numero = Integer.parseInt(elemento);
			suma += numero* pesos[i];
		}
		for (int i = 6; i < len; i++) {
			String elemento = cuentaNumero.substring(i - 6, i - 5);
			int numero = Integer.parseInt(elemento);
			suma += numero * pesos[i];
		}
		// The seventh digit of the padded number is the check digit.
		int compDigito = complementDigit(suma, 10);
		if(compDigito != Integer.parseInt(cuentaNumero.substring(6, 7))) {
			toRet = false;
		}
		return toRet;
	}

	private static boolean isValidCheckDigits(String cuenta){
		String string = normalize(cuenta);
		boolean toRet = false;
		if(string != null) {
			int len = string.length();
			// Needs 2 country characters, 2 check digits and at least one account character after
			// normalizing.
			if(len > 4) {
				String countryCode = string.substring(0,2);
				String checkDigits = string.substring(2,4);
				String ccc = string.substring(4);
				String ibanCheck = computeIbanCheck(ccc, countryCode);
				toRet = checkDigits.equals(ibanCheck);
			}
		}
		return toRet;
	}
	
	private static String getProductCode(String accountType) {
		// An unknown type gives "", which makes Integer.parseInt in buildAccountCode throw. A null
		// type throws here.
		String cProd = "";
		if(accountType.equals("CC ARS")){
			cProd = "10";
		} else if(accountType.equals("CA ARS")){
			cProd = "20";
		} else if(accountType.equals("CC EURO")){
			cProd = "18";
		} else if(accountType.equals("CA EURO")){
			cProd = "28";
		} else if(accountType.equals("CC USD")){
			cProd = "12";
		} else if(accountType.equals("CA USD")){
			cProd = "22";
		}
		return cProd;
	}
	/**
	 * Check digit for modulo 10, 10 should be converted to 0
	 * 
	 * @param number
	 * @param base
	 * @return
	 */
	private static int complementDigit(int number, int base) {
		// For base 10 and a sum of 0 or more, digit is 1 to 10. For example, a sum of 123 gives 7
		// and a sum of 120 gives 0. Values above 10 come only from a larger base or a negative
		// number, and those return 1.
		int digit = base - (number % base);
		if (digit < 10) {
			return digit;
		} else if (digit == 10) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Fill an int array from a String (padding with zeros on the left if necessary). 
	 * 
	 * @param src
	 * @param dest
	 * @param len
	 */
	private static void fillDigits(String src, int[] dest, int len) {
		// A longer src keeps only its last len characters. A shorter one is padded with zeros on
		// the left. A non-digit leaves its slot unchanged. Null src leaves dest untouched.
		if( src != null ) {
			int length = src.length();
			int diff = len - length;
			for (int i = 0; i < len; i++) {
				if (i < diff) {
					dest[i] = 0;
				} else {
					int j = i - diff;
					String digit = src.substring(j, j + 1);
					try {
						dest[i] = Integer.parseInt(digit);
					} catch (NumberFormatException nfe) {
						Tools.logError("ToolsBanking", nfe);
					}
				}
			}
		}
	}

	private static String getAccountType(String productCode) {
		// Reads characters 1 and 2, so productCode needs at least 3 characters, which the %03d
		// padding provides.
		String string = productCode.substring(1, 3);
		String toRet = "RC";
		if (string.contains("10") || 
			string.contains("12") || 
			string.contains("18") ) {
			toRet = "CC";
		} else if (string.contains("20") || 
				string.contains("22") ||
				string.contains("28") ) {
			toRet = "CH";
		} 
		return toRet;
	}

	/**
	 * Construye la cuenta filtrando por los tres campos que se pasan por parametro
	 * 
	 * @param product
	 * @param branch
	 * @param nroCta
	 * @return
	 */
	public static String buildAccountCode(String product, String branch, String nroCta) {
		// product is a type label such as "CA USD", not a numeric code. For example, "CA USD",
		// "15", "1234" gives "CH00170015000220001234", which is 22 characters.
		String strProduct = String.format(Locale.US, "%03d", Integer.parseInt(getProductCode(product)));
		String strOfficina = String.format(Locale.US, "%04d", Integer.parseInt(branch));
		String strNroCta = String.format(Locale.US, "%07d", Integer.parseInt(nroCta));
		return getAccountType(strProduct) + "00" + "17" + strOfficina + "00" + strProduct
				+ strNroCta;
	}

	private static String lettersToDigits(String clabe) {
		StringBuilder sb = new StringBuilder();
		if( clabe != null ) {
			int length = clabe.length();
			for (int i = 0; i < length; i++) {
				char c = clabe.charAt(i);
				if (Character.isLetter(c)) {
					// A becomes 65, we want 10
					int d = Character.toUpperCase(c) - 65 + 10;
					sb.append(d);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Normalize string ('string' to 'STRING', 'st ring' to 'STRING', 'string^' to 'STRING')
	 * 
	 * @param str
	 * @return
	 */
	public static String normalize(String str) {
		String normalized = null;
		if( str != null ) {
			StringBuilder sb = new StringBuilder();
			int length = str.length();
			for (int i = 0; i < length; i++) {
				char c = str.charAt(i);
				if (Character.isDigit(c)) {
					sb.append(c);
				} else if (Character.isLetter(c)) {
					sb.append(Character.toUpperCase(c));
				}
			}
			normalized = sb.toString();
		}
		return normalized;
	}
	
	/**
	 * Mapea del codigo de transfer a su correspondiente string<br>
	 * <ul> <li>12 a 26.</li>
	 *  <li>10 a 20.</li>
	 *  <li>20 a 40.</li>
	 *  <li>22 a 44.</li></ul>
	 *  
	 * @param from Codigo que se quiere mapear.<br>
	 * @return
	 */
	public static String mapAccountCode(String from) {
		String to = "";
        // Any other value, including null, gives "".
        if ("10".equals(from)) {
            to = "20";
        }
        else if ("12".equals(from)) {
            to = "26";
        }
        else if ("20".equals(from)) {
            to = "40";
        }
        else if ("22".equals(from)) {
            to = "44";
        }
        return to;
	}
	
	/**
	 * Verifica si la CLAVE INTERBANCARIA coincide con las reglas del modulo 11<br>
	 * @param clabe
	 * @return
	 */
	public static boolean isValidAccountCode(String clabe) {
		boolean toRet = false;
		if(clabe != null) {
			// Separators are removed first. Exactly 20 digits are then split as 4 bank, 4 branch,
			// 2 check and 10 account digits.
			clabe = digitsOnly(clabe);
			int len = clabe.length();
			if(len == 20) {
				String clabeNumber = clabe.substring(10, 20);
				String bankCode = clabe.substring(0, 4);
				String branchCode = clabe.substring(4, 8);
				String territorial = clabe.substring(8, 10);
				toRet = isValidCcc(clabeNumber, bankCode, branchCode, territorial );
			}
		}
		return toRet;
	}

	/**
	 * Este metodo compara el numero de la cuenta con los datos recibidos
	 *  
	 * @param clabeNumber
	 * @param bankCode
	 * @param branchCode
	 * @param territorial
	 * @return
	 */
	public static boolean isValidCcc(String clabeNumber, String bankCode, String branchCode, String territorial) {
		// A null part is treated as empty, and any empty part makes the result false. Short parts
		// are padded on the left with zeros.
		clabeNumber = clabeNumber == null ? "" : clabeNumber.trim();
		bankCode = bankCode == null ? "" : bankCode.trim();
		branchCode = branchCode == null ? "" : branchCode.trim();
		territorial = territorial == null ? "" : territorial.trim();
		boolean valid = false;
		int bankLen = bankCode.length();
		int branchLen = branchCode.length();
		int clabeNumberLen = clabeNumber.length();
		int checkLen = territorial.length();
		if(bankLen > 0 && branchLen > 0 && 
				clabeNumberLen > 0 && checkLen > 0) {
			int[] bank = new int[4]; 
			int[] branch = new int[4];
			int[] clabenum = new int[10];
			int[] check = new int[2];
			fillDigits(bankCode, bank, 4);
			fillDigits(branchCode, branch, 4);
			fillDigits(clabeNumber, clabenum, 10);
			fillDigits(territorial, check, 2);
            int bankProduct = dotProduct(bank, new int[] { 4, 8, 5, 10 });
            int branchProduct = dotProduct(branch, new int[] { 9, 7, 3, 6 });
            int clabeProduct = dotProduct(clabenum, new int[] { 1, 2, 4, 8, 5, 10, 9, 7, 3, 6 });
            int checkDigit1 = checkDigit11(bankProduct + branchProduct);
            int checkDigit2 = checkDigit11(clabeProduct);
            // The first check digit covers bank and branch, the second covers the account number.
            if( (check[0] == checkDigit1) && (check[1] == checkDigit2) ) {
            	 valid = true;
            }
		}
		return valid;
	}
	
	
	/**
	 * Digito de control modulo 11 (resto 0 da 0, resto 1 da 1).
	 */
	private static int checkDigit11(int number) {
		// For example, 30 % 11 = 8 gives 3. The result is always a single digit from 0 to 9.
		int digit = number % 11;
		digit = digit == 0 ? 11 : digit == 1 ? 10 : digit;
		return 11 - digit;
	}
	
	/**
	 * Verifica si la CUENTA NACIONAL cumple con la estructura de la AR<br>
	 * @param cuenta
	 * @return
	 */
	public static boolean isValidNationalAccount(String cuenta) {
		boolean toRet = false;
		if( cuenta != null ) {
			// 2 letras de pais + 2 digitos de control + resto de la cuenta
			String string = normalize(cuenta);
			// normalize removes separators, so the two country letters must come first once those
			// are gone.
			if( (string != null) && (string.length() >= 2)) {
				char p1 = string.charAt(0);
				char p2 = string.charAt(1);
				if( Character.isLetter(p1) && Character.isLetter(p2)) {
					toRet = isValidCheckDigits(string);
				}
			}
		}
		return toRet;
	}

	/**
	 * Formatea el codigo de cuenta segun si es nacional o internacional quedando bajo el formato:<br>
	 * - Clave interbancaria valida --> IBAN construido con "ES", los digitos de control y los digitos de la cuenta<br>
	 * - Cuenta con digitos de control IBAN validos --> cuenta normalizada <br>
	 * 
	 * @param cCtaInter Clave de cuenta a formatear.<br>
	 * @return Devuelve el codigo de cuenta formateado.<br>
	 */
	public static String formatAccount(String cCtaInter){
		String accountCodeformatted = null;
		if (!TextUtils.isEmpty(cCtaInter)) {
			// The order matters: a 20-digit interbank code is checked first and becomes an "ES"
			// IBAN. Any other input is kept only if its own IBAN check digits match. Otherwise the
			// result is null.
			if(isValidAccountCode(cCtaInter)) {
				accountCodeformatted = buildIban(cCtaInter);
			} else if(isValidNationalAccount(cCtaInter)) {
				accountCodeformatted = normalize(cCtaInter);
			}
		}
		return accountCodeformatted;
	}

	/**
	 * Construye el IBAN con codigo de pais "ES" a partir de los digitos del codigo de cuenta.
	 * 
	 * @param cCtaInter
	 * @return
	 */
	private static String buildIban(String cCtaInter) {
		StringBuilder iban = new StringBuilder();
		if( cCtaInter != null ) {
			String accountCode = digitsOnly(cCtaInter);
			iban.append("ES");
			// The check digits are computed over the account digits with "ES" and "00" placed
			// after them.
			String check = computeIbanCheck(accountCode, "ES");
			iban.append(check);
			iban.append(accountCode);
		}
		return iban.toString();
	}
	
	
	/**
	 * Este metodo compara el numero de la cuenta con los datos recibidos
	 *  
	 * @param codigoCuenta
	 * @return
	 */
	public static boolean isValidLongAccount(String codigoCuenta) {
		int sumator = 0;
		int controlLv1 = 0;
		int controlLv2 = 0;
		// Null input throws.
		if ( codigoCuenta.length() != 22)
		{
			return false;
		}
		else
		{
			if (!NumberUtils.isDigits(codigoCuenta))
				return false;
			else
			{
				// Each weight times digit product is reduced mod 10 before it is added. The check
				// digit is (10 - sum % 10) % 10, so a sum of 23 gives 7 and a sum of 20 gives 0.
				String primerBloque = codigoCuenta.substring(0,7);
				String[] numControl1 = new String[]{"7", "1", "3", "9", "7", "1", "3"};
				for(int i=0;i<7;i++)
				{
					final String copy = primerBloque.substring(i, i+1);
					final String control = numControl1[i];
					try{
						// Parse failures in this first block are ignored, so a non-digit adds
						// nothing.
						sumator += Integer.parseInt(copy)*Integer.parseInt(control)%10;
					}
					catch(Exception e)
					{
						e.toString();
					}
				}
				sumator = sumator % 10;
				final int resultado = 10 - sumator;
				controlLv1 = resultado % 10;
			}
		}
		if (controlLv1 != Integer.parseInt(codigoCuenta.substring(7,8)))
		{
			return false;
		}
		else
		{			
			// Digits 8 to 20 use the repeating weights 3, 9, 7, 1. The last digit is their check.
			// A non-digit here throws NumberFormatException.
			final String segundoBloque = codigoCuenta.substring(8,21);
			final String[] numControl2 = new String[]{"3", "9", "7", "1", "3", "9", "7", "1", "3", "9", "7", "1", "3"};
			sumator = 0 ;
			for(int i=0;i<13;i++)
			{
				final String copy = segundoBloque.substring(i, i+1);
				final String control = numControl2[i];
				sumator += Integer.parseInt(copy)*Integer.parseInt(control)%10;
			}
			
			sumator = sumator %10;
			controlLv2 = (10 - sumator) % 10;
			if (controlLv2 != Integer.parseInt(codigoCuenta.substring(21, 22)))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	/**
	 * Verifica que el numero de CuentaIB no comience con 000
	 *  
	 * @param codigoCuenta
	 * @return
	 */
	public static boolean startsWithZeros(String codigoCuenta) {
		// Null input throws.
		if (codigoCuenta.startsWith("000"))
		{
			return true;
		}
		else
			return false;
	}
	
	public static boolean isValidCheckDigit(String accountIB) {
		int length = accountIB.length();
		// The first 10 characters are weighted 5,4,3,2,7,6,5,4,3,2. Characters after the eleventh
		// are ignored. A remainder of 1 gives 10, which no decimal digit matches.
		if( length < 11 ) {
			return false;
		} else {
			final int[] controlDigit = new int[]{Character.getNumericValue(accountIB.charAt(0))*5,
					Character.getNumericValue(accountIB.charAt(1))*4,
					Character.getNumericValue(accountIB.charAt(2))*3,
					Character.getNumericValue(accountIB.charAt(3))*2,
					Character.getNumericValue(accountIB.charAt(4))*7,
					Character.getNumericValue(accountIB.charAt(5))*6,
					Character.getNumericValue(accountIB.charAt(6))*5,
					Character.getNumericValue(accountIB.charAt(7))*4,
					Character.getNumericValue(accountIB.charAt(8))*3,
					Character.getNumericValue(accountIB.charAt(9))*2 };		
			int sum = 0; 
			for(int i = 0; i<=9;i++) {
				sum += controlDigit[i];
			}
			int res = (11 - sum % 11) % 11;
			return res == Character.getNumericValue(accountIB.charAt(10)) ? true : false;
		}
	}
	

}
