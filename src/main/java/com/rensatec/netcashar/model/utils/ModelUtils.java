/*
 * Static helpers that turn a UserConfiguration into a JSON string and back, pick localized yes/no
 * labels, split a CBU string into an account-type label, a position summary and a currency, mask
 * account numbers, and put hyphens into CUIT strings. None of the methods keep state. The CBU
 * helpers call one another: the concatenating variants call the array variants, and the path
 * without the CC-file flag falls back to the long-label overload.
 */
package com.rensatec.netcashar.model.utils;

import android.content.Context;

import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelUtils {

	/**
	 * <p/>
	 * Crea una cadena a partir de un UserConfiguration
	 *
	 * @param userConfiguration
	 * @return String
	 */
	public static String serialize (UserConfiguration userConfiguration) {
		// Stays null when the input is null or a put throws, so callers must handle a null result.
		String serialized = null;

		if (userConfiguration != null) {
			JSONObject jsonObject = new JSONObject();

			// Captura de informacion
			String id = userConfiguration.getIdentification();
			String fullName = userConfiguration.getFullName();
			String avatar = userConfiguration.getAvatar();
			String companyId = userConfiguration.getCompanyId();
			String companyName = userConfiguration.getCompanyName();
			String email = userConfiguration.getEmail();
			String phone = userConfiguration.getPhone();
			Date date = userConfiguration.getLastAccessDate();

			// Insercion de la informacion
			try {
				// These keys must match the ones read in deserializeUserConfiguration; the full
				// name goes under "name", not "fullName". With org.json, putting a null value
				// removes the key, so a null field is simply absent from the output.
				jsonObject.put("id", id);
				jsonObject.put("name", fullName);
				jsonObject.put("avatar", avatar);
				jsonObject.put("companyId", companyId);
				jsonObject.put("companyName", companyName);
				jsonObject.put("email", email);
				jsonObject.put("phone", phone);
				// A missing date is written as 0, which the reader turns back into null, so a date
				// exactly at the epoch also comes back as null.
				long time = (date != null) ? date.getTime() : 0;
				jsonObject.put("lastAccessDate", time);
				serialized = jsonObject.toString();
			}catch (JSONException e) {
				// ante un error se devuelve null
			}
		}

		return serialized;
	}
	/**
	 * <p/>
	 * Crea un UserConfiguration a partir de una cadena de texto
	 *
	 * @param serialized
	 * @return UserConfiguration
	 */
	public static UserConfiguration deserializeUserConfiguration (String serialized) {
		// Stays null for null input or for text that doesn't parse as a JSON object.
		UserConfiguration userConfiguration = null;

		if (serialized != null) {
			String id;
			String fullName;
			String avatar;
			String companyId;
			String companyName;
			String email;
			String phone;
			Date lastAccessDate;

			try {
				JSONObject jsonObject = new JSONObject(serialized);

				// optString yields an empty string for a missing key, so a field that was null
				// when serialized comes back as "" rather than null.
				id = jsonObject.optString("id");
				fullName = jsonObject.optString("name");
				avatar = jsonObject.optString("avatar");
				companyId = jsonObject.optString("companyId");
				companyName =  jsonObject.optString("companyName");
				email =  jsonObject.optString("email");
				phone =  jsonObject.optString("phone");
				long lastAccessDateTime = jsonObject.optLong("lastAccessDate", 0);
				// Only positive timestamps become a Date; 0, negative or absent values give null.
				lastAccessDate = (lastAccessDateTime > 0) ? new Date(lastAccessDateTime) : null;

				userConfiguration = new UserConfiguration();

				userConfiguration.setIdentification(id);
				userConfiguration.setFullName(fullName);
				userConfiguration.setAvatar(avatar);
				userConfiguration.setCompanyId(companyId);
				userConfiguration.setCompanyName(companyName);
				userConfiguration.setEmail(email);
				userConfiguration.setPhone(phone);
				userConfiguration.setLastAccessDate(lastAccessDate);

			}catch (JSONException e) {
				// ante un error se devuelve null
			}
		}

		return userConfiguration;
	}

    /**
     * Picks the yes or the no string resource for the account-type flag; context must be non-null
     * or getString throws.
     */
    public static String getCCString(boolean isCC, Context context) {
        return isCC ?
                context.getString(R.string.transfer_summary_component_tipo_cuenta_option_yes)
                :
                context.getString(R.string.transfer_summary_component_tipo_cuenta_option_no);
    }

    /**
     * Same yes/no choice as getCCString, but for the titularidad flag and its own pair of
     * resources.
     */
    public static String getTitularidadString(boolean isTitularidad, Context context) {
        return isTitularidad ?
                context.getString(R.string.transfer_summary_component_titularidad_option_yes)
                :
                context.getString(R.string.transfer_summary_component_titularidad_option_no);
    }

	/**
	 * Obtiene el formato amigable abreviado de la impresion del CBU
     *
     * @param cbu
     * @param isCCFile
     */
    public static String [] getFormatoAmigable(String cbu, boolean isCCFile ) {

        // Without the CC-file flag the long-label overload is used, giving "Caja de Ahorro ARS"
        // where this path gives "CA ARS".
        if(!isCCFile) {
            return getFormatoAmigable(cbu);
        }

        // The first two characters are dropped outside the try, so a null or one-character cbu
        // throws here instead of returning null. All offsets below count from the shortened
        // string.
        cbu = cbu.substring(2);

        try
        {
            final String CA_PESOS =  "CA ARS";
            final String CA_USD =  "CA USD";
            final String CA_EURO =  "CA Euro";
            final String CC_PESOS =  "CC ARS";
            final String CC_USD =  "CC USD";
            final String CC_EURO =  "CC Euro";
            String strMoneda = "";
            String strTipoCta = "";
            String sucursal = "";
            String producto = "";
            String numCliente = "";
            String digVer = "";


            // Worked example for a 20-character remainder such as 00000123000204567895: sucursal
            // 0123 (4–7), numCliente 020 (10–12), digVer 456789 (13–18) and producto 5, giving
            // {"CA ARS", "0123-456789/5", "ARS"}. Characters 0–3 and 8–9 are not used.
            if( cbu.length() == 20){
                sucursal = cbu.substring( 4 , 8 );
                numCliente = cbu.substring( 10 , 13 );
                digVer = cbu.substring( 13 , 19 );
                producto = cbu.substring( 19 );

                // numCliente alone picks the label and the currency. Any other value leaves both
                // empty, while the position fields are still filled.
                if(   numCliente.equals("010") ){
                    strTipoCta = CC_PESOS;
                    strMoneda = "ARS";
                }
                else if( numCliente.equals("012") ){
                    strTipoCta = CC_USD;
                    strMoneda = "USD";
                }
                else if( numCliente.equals("018") ){
                    strTipoCta = CC_EURO;
                    strMoneda = "Euro";
                }
                else if( numCliente.equals("020") ){
                    strTipoCta = CA_PESOS;
                    strMoneda = "ARS";
                }
                else if( numCliente.equals("022") ){
                    strTipoCta = CA_USD;
                    strMoneda = "USD";
                }
                else if( numCliente.equals("028") ){
                    strTipoCta = CA_EURO;
                    strMoneda = "Euro";
                }
                else{
                    strTipoCta = "";
                    strMoneda = "";
                }

            }
            else if( cbu.length() == 18 ){

                sucursal = cbu.substring( 4 , 8 );
                numCliente = cbu.substring( 8 , 11 );
                digVer = cbu.substring( 11 , 17 );
                producto = cbu.substring( 17 );

                if(   numCliente.equals("010") ){
                    strTipoCta = CC_PESOS;
                    strMoneda = "ARS";
                }
                else if( numCliente.equals("012") ){
                    strTipoCta = CC_USD;
                    strMoneda = "USD";
                }
                else if( numCliente.equals("018") ){
                    strTipoCta = CC_EURO;
                    strMoneda = "Euro";
                }
                else if( numCliente.equals("020") ){
                    strTipoCta = CA_PESOS;
                    strMoneda = "ARS";
                }
                else if( numCliente.equals("022") ){
                    strTipoCta = CA_USD;
                    strMoneda = "USD";
                }
                else if( numCliente.equals("028") ){
                    strTipoCta = CA_EURO;
                    strMoneda = "Euro";
                }
                else{
                    strTipoCta = "";
                    strMoneda = "";
                }

            }
            else{
                // Any other length leaves every part empty, so element 1 becomes just "-/" rather
                // than null.
                strTipoCta = "";
                strMoneda = "";
                sucursal = "";
                producto = "";
                digVer = "";
            }

            // Element 0 is the type label, element 1 is sucursal-digVer/producto, and element 2 is
            // the currency.
            String[] toReturn = new String[3];
            toReturn[0] = strTipoCta;
            toReturn[1] = sucursal + "-" + digVer + "/" + producto;
            toReturn[2] = strMoneda;
            return toReturn;

        } catch (Exception e) {
            return null;
        }
    }


    /**
	 * <p>
	 * Obtiene el formato amigable de la impresion del CBU
	 * </p>
	 * @param cbu
	 */
	public static String [] getFormatoAmigable(String cbu ) {

        // Same two-character shortening as the CC-file overload, with the same throw on null or
        // one-character input.
        cbu = cbu.substring(2);

		try
		{
			String strMoneda = "";
			String strTipoCta = "";
			String sucursal = "";
			String producto = "";
			String numCliente = "";
			String digVer = "";


			// Offsets and the numCliente table match the CC-file overload; only the labels are the
			// long forms.
			if( cbu.length() == 20){
				sucursal = cbu.substring( 4 , 8 );
				numCliente = cbu.substring( 10 , 13 );
				digVer = cbu.substring( 13 , 19 );
				producto = cbu.substring( 19 );

				if(   numCliente.equals("010") ){
					strTipoCta = "Cuenta Corriente ARS";
					strMoneda = "ARS";
				}
				else if( numCliente.equals("012") ){
					strTipoCta = "Cuenta Corriente USD";
					strMoneda = "USD";
				}
				else if( numCliente.equals("018") ){
					strTipoCta = "Cuenta Corriente Euro";
					strMoneda = "Euro";
				}
				else if( numCliente.equals("020") ){
					strTipoCta = "Caja de Ahorro ARS";
					strMoneda = "ARS";
				}
				else if( numCliente.equals("022") ){
					strTipoCta = "Caja de Ahorro USD";
					strMoneda = "USD";
				}
				else if( numCliente.equals("028") ){
					strTipoCta = "Caja de Ahorro Euro";
					strMoneda = "Euro";
				}
				else{
					strTipoCta = "";
					strMoneda = "";
				}

			}
			else if( cbu.length() == 18 ){

				sucursal = cbu.substring( 4 , 8 );
				numCliente = cbu.substring( 8 , 11 );
				digVer = cbu.substring( 11 , 17 );
				producto = cbu.substring( 17 );

				if(   numCliente.equals("010") ){
					strTipoCta = "Cuenta Corriente ARS";
					strMoneda = "ARS";
				}
				else if( numCliente.equals("012") ){
					strTipoCta = "Cuenta Corriente USD";
					strMoneda = "USD";
				}
				else if( numCliente.equals("018") ){
					strTipoCta = "Cuenta Corriente Euro";
					strMoneda = "Euro";
				}
				else if( numCliente.equals("020") ){
					strTipoCta = "Caja de Ahorro ARS";
					strMoneda = "ARS";
				}
				else if( numCliente.equals("022") ){
					strTipoCta = "Caja de Ahorro USD";
					strMoneda = "USD";
				}
				else if( numCliente.equals("028") ){
					strTipoCta = "Caja de Ahorro Euro";
					strMoneda = "Euro";
				}
				else{
					strTipoCta = "";
					strMoneda = "";
				}

			}
			else{
				strTipoCta = "";
				strMoneda = "";
				sucursal = "";
				producto = "";
				digVer = "";
			}

            String[] toReturn = new String[3];
            toReturn[0] = strTipoCta ;
            toReturn[1] = sucursal + "-" + digVer + "/" + producto;
            toReturn[2] = strMoneda;

            return toReturn;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * <p>
	 * Obtiene el formato amigable de la impresion del CBU, devuelve una concatenación de los elementos del array.
	 * </p>
	 * @param cbu
	 */
	public static String getFormatoAmigableConcat(String cbu ) {
		String strTipoCta;
		// Joins the type label and the position with a space, for example "Caja de Ahorro ARS
		// 0123-456789/5", and drops the currency. A null array becomes "-", but a null cbu throws
		// inside getFormatoAmigable first.
		String[] ret = getFormatoAmigable( cbu );
		if (ret != null) {
			strTipoCta = ret[0] + " " + ret[1];
		} else {
			strTipoCta = "-";
		}
		return strTipoCta;
	}
	/**
	 * <p>
	 * Obtiene el formato amigable de la impresion del CBU, devuelve una concatenación de los elementos del array.
	 * </p>
	 * @param cbu
	 */
	public static String getFormatoAmigableConcat(String cbu , boolean isCCFile) {

		// Only the CC-file path uses the short labels, giving for example "CA ARS 0123-456789/5";
		// otherwise it hands off to the one-argument overload.
		if(isCCFile) {
			String strTipoCta;
			String[] ret = getFormatoAmigable(cbu, isCCFile);
			if (ret != null) {
				strTipoCta = ret[0] + " " + ret[1];
			} else {
				strTipoCta = "-";
			}
			return strTipoCta;
		}
		else {
			return getFormatoAmigableConcat(cbu);
		}
	}
	/**
	 * Obfusca los digitos d eun numero de cuenta, para ser mostrados
	 * @param accountNumber el numero real de la cuenta
	 * @return el string obfuscado
	 */
	public static String obfuscateAccountNumber(String accountNumber) {
		// Uses NetcashConfig.ACCOUNT_CHARS_TO_DISPLAY as the number of trailing characters kept.
		return obfuscateAccountNumber(accountNumber, NetcashConfig.ACCOUNT_CHARS_TO_DISPLAY);
	}

	/**
	 * Obfusca los digitos d eun numero de cuenta, para ser mostrados
	 * @param accountNumber el numero real de la cuenta
     * @param charsToDisplay
	 * @return el string obfuscado
	 */
	public static String obfuscateAccountNumber(String accountNumber,
			int charsToDisplay) {
		// Null input or a non-positive count returns null rather than an empty string.
		if (accountNumber == null || charsToDisplay <= 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		// Trimming comes first, so surrounding spaces count neither toward the length nor among
		// the characters shown.
		accountNumber = accountNumber.trim();
		int len = accountNumber.length();
		// Short values are shown whole. Longer ones keep only the last charsToDisplay characters
		// behind a single asterisk, however many are hidden: "1234567890" with 4 gives "*7890".
		if (len <= charsToDisplay) {
			builder.append(accountNumber);
		} else {
			builder.append("*");
			builder.append(accountNumber.substring(len-charsToDisplay));
		}
		return builder.toString();
	}

	/**
	 * Formatea el string de la CUIT con guiones
	 * @param cuit el cuit que se quiere formatear
	 * @return el cuit formateado
	 */
	public static String formatCUIT(String cuit) {
		String str = cuit;
		if (str != null) {
			// A 13-character value loses its first two characters, then the first 11 are split
			// 2-8-1, so "20123456789" gives "20-12345678-9". Characters after the 11th are
			// dropped, fewer than 11 throws StringIndexOutOfBoundsException, and null is returned
			// unchanged.
			if (str.length() == 13) {
				str = str.substring(2, 13);
			}
			str = str.substring(0, 2) + "-" + str.substring(2, 10) + "-"
					+ str.substring(10, 11);
		}
		return str;
	}

}
