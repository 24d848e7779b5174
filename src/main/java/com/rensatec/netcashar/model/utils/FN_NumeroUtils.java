package com.rensatec.netcashar.model.utils;

class FN_NumeroUtils {

	/**
	 * Si recibe 8,"12" devuelve 00000012.
	 * si recibe 3,"ABC" devuelve ABC.
	 * si recibe 8,"1234567890AB" devuelve el mismo numeror recibido, es decir no le corta nada, solo le agrega ceros a la izquierda.
	 */
	public static String completaCerosIzq(int largoDelNumero, String numero){
		String valor = numero.trim();
		int largoActualOriginal		= valor.length();
		return completaCerosIzq(largoDelNumero,largoActualOriginal, valor);
	}
	
	
	public static String completaCharIzq(int needLong, int nowHasLong, String tryLongString, String SetThis){
		String returnString = tryLongString;
		// When the value is already at or over the needed length the loop does not run, so nothing
		// is ever cut. For example, (6, 4, "1234", "0") gives "001234".
		for(int  cero = nowHasLong; cero < (needLong);cero++){
			returnString = SetThis + returnString;
		}
		return returnString;
	}
	
	public static String completaCerosIzq(int needLong, int nowHasLong, String tryLongString){
		return  completaCharIzq(needLong,nowHasLong,tryLongString,"0");
	}
	
	
}
