/*
 * Converts account strings between two fixed layouts: getDatosDeFormatoCCC cuts an 18- or
 * 20-character code into five fields, inversoFormatTiposCCC maps the type field to another code,
 * and getFormatoCtaAltamira zero-pads the pieces into widths 2, 3, 6 and 1.
 */
package com.rensatec.netcashar.model.utils;

public class FN_CuentaUtils {

	/**
	 * Trace: "00170123000101234567" splits into 0017, 0123, 010, 123456 and 7; type 10 maps to 20,
	 * giving "201231234567". A null or wrong-length input makes datosCCC null, so this throws.
	 */
	public static String convierteCuentaDesdeCccHastaAltamira(String formatoCcc) throws Exception{
		String[][] formatoCuenta = new String[1][4];
		String[] datosCCC = getDatosDeFormatoCCC(formatoCcc);
		formatoCuenta[0][0] =  ""+inversoFormatTiposCCC(Integer.parseInt(datosCCC[2]));
		formatoCuenta[0][1] = datosCCC[1].substring(1);
		formatoCuenta[0][2] = datosCCC[3];
		formatoCuenta[0][3] = datosCCC[4];
		return getFormatoCtaAltamira(formatoCuenta);
	}


	public static String[] getDatosDeFormatoCCC(String cccString){
		boolean esFormato_1_cuenta					= false;
		boolean esFormato_2_cuenta					= false;


		try{

			if((cccString !=null))
			{
				esFormato_1_cuenta=(cccString.length() == 18);
				esFormato_2_cuenta=(cccString.length() == 20);

				if(esFormato_1_cuenta){

					return new String[]{
							cccString.substring(0, 4),
							cccString.substring(4, 8),
							cccString.substring(8, 11),
							cccString.substring(11, 17),
							cccString.substring(17) };

				}else if(esFormato_2_cuenta){
					// The 20-character layout skips characters 8 and 9; any other length returns
					// null.
					return new String[]{
							cccString.substring(0, 4),
							cccString.substring(4, 8),
							cccString.substring(10, 13),
							cccString.substring(13, 19),
							cccString.substring(19) };
				}
			}

		}catch (Exception e) {
			// No debe hacer nada ya que retornara null
		}

		return null;
	}



	/**
	 * Padding only adds zeros on the left and never truncates, so longer pieces keep their full
	 * length.
	 */
	public static String getFormatoCtaAltamira(String[][] tipoCtaCcc){
		String CUENTA_FORMATO_ALTAMIRA = "";
		CUENTA_FORMATO_ALTAMIRA +=  FN_NumeroUtils.completaCerosIzq(2, tipoCtaCcc[0][0]+"");
		CUENTA_FORMATO_ALTAMIRA +=  FN_NumeroUtils.completaCerosIzq(3, tipoCtaCcc[0][1]+"");
		CUENTA_FORMATO_ALTAMIRA +=  FN_NumeroUtils.completaCerosIzq(6, tipoCtaCcc[0][2]+"");
		CUENTA_FORMATO_ALTAMIRA +=  FN_NumeroUtils.completaCerosIzq(1, tipoCtaCcc[0][3]+"");


		return CUENTA_FORMATO_ALTAMIRA;
	}


	public static String[] getInversoFormatoCCC(String formatoCcc){

		return new String[]{
				inversoFormatTiposCCC( Integer.parseInt( formatoCcc.substring(10, 13) ) )+"",
				formatoCcc.substring(4, 8),
				formatoCcc.substring(13) };
	}




	/**
	 * Type codes not listed map to 0.
	 */
	public static int inversoFormatTiposCCC(int tipo){

		if(tipo == 10){

			return 20;

		}else if(tipo == 12){

			return 26;

		}else if(tipo == 20){

			return 40;

		}else if(tipo == 22){

			return 44;

		}else if(tipo == 28){

			return 41;

		}else if(tipo == 18){

			return 21;

		}else if(tipo == 30){

			return 60;

		}else if(tipo == 32){

			return 64;

		}


		return 0;
	}




}
