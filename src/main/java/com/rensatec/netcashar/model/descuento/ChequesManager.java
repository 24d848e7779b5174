/*
 * Keeps all state of a cheque discount flow in static fields: the cheque list with a trailing
 * empty element, the cedentes, the valid proposals, the simulation result and the signing data.
 * reset() must run first, because it creates the list and seeds that element. After a simulation,
 * updateChequesPostSimulacion fills the valid-cheque sublist, either by position or by matching
 * cheques against proposals. The amount, count and JSON export methods then read this shared
 * state. The single instance exists only so its constructor can configure the shared amount
 * formatter.
 */
package com.rensatec.netcashar.model.descuento;

import android.util.Pair;

import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.model.Cedente;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.Propuesta;
import com.rensatec.netcashar.model.SimulacionDescuento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

public class ChequesManager {
    /**
     * Public and writable from anywhere; reset() sets it to 1, not 0, and
     * incrementarContadorDeCheques raises it by one.
     */
    public static int contadorChequesCapturados;
    /**
     * While false, calcularMontoRestanteDisponible subtracts every real cheque's amount, whether
     * or not it has simulated data.
     */
    private static boolean simulacionRealizada;
    private static String cantDays;
    private static String nroBoleta;
    private static String recipientAccount;
    private static String signInfoNroOperacion;
    private static String signInfoNroBoleta;
    /**
     * Only the first id is ever read, through getOrderIdToSign.
     */
    private static ArrayList<String> ordersIdToSign;
    private static boolean nosisValidated;
    private static ArrayList<Propuesta> propuestasValidas;
    private static SimulacionDescuento simulacionDescuento;
    /**
     * Array que almacena la lista completa de cheques.
     *
     * Cuando se agrega un cheque, se debe utilizar el método addCheque para que el índice siempre apunte al
     * índice del último cheque válido, y que el último elemento del array sea un cheque vacío.
     *
     * El last "valid" index siempre es cheques.count - 2
     */
    private static ArrayList<Cheque> cheques;
    /**
     * Sublista de cheques que almacena únicamente los cheques válidos.
     */
    private static ArrayList<Cheque> chequesValidos;
    /**
     * Filled only by createPropuestasArrayOfDictionaries and not cleared by reset(), so it keeps
     * the last value built.
     */
    private static JSONArray propuestasAsJsonArray;
    private static ArrayList<Cedente> cedentes;
    private static JSONArray cedentesAsJsonArray;

    /**
     * Created during class initialization, so the constructor has configured decimalFormat before
     * any static method can format an amount.
     */
    private static final ChequesManager ourInstance = new ChequesManager();

    /**
     * Has no initializer of its own, so the formatter set by the constructor during class
     * initialization is not overwritten.
     */
    private static DecimalFormat decimalFormat;

    public static Integer getProximaSecuencia() {
        return proximaSecuencia;
    }

    /**
     * Set to 1 by reset() and raised by one on each addCheque; remove never lowers it, so it
     * counts additions since the last reset, not the list size.
     */
    private static Integer proximaSecuencia;

    /**
     * Read only by listCountCanBeModified.
     */
    private static boolean listAcceptsRemoval;
    private static boolean listAcceptsAdding;

    private static boolean statusIconsEnabled;

    private static int positionRemove;
    private static Cheque currEditedCheque;
    /**
     * Index into the full cheque list used by replaceChequeAtCurrentIndex and
     * removeAtCurrentIndex; reset() does not clear it, and a removal shifts later cheques so the
     * stored index can point elsewhere.
     */
    private static int currEditedChequeIndex;

    private ChequesManager() {
        // Floors amounts and always shows two decimals: 1234.567 formats as 1,234.56, with
        // separators taken from the default locale.
        decimalFormat = new DecimalFormat("#,###.##");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        decimalFormat.setDecimalSeparatorAlwaysShown (true);
        decimalFormat.setMinimumFractionDigits(2);
    }

    /**
     * Leaves chequesValidos null until updateChequesPostSimulacion runs, so validChecksCount,
     * getChequeValido and totalAmountOfValidChecks fail if called earlier.
     */
    public static void reset() {
        contadorChequesCapturados = 1;
        listAcceptsRemoval = true;
        listAcceptsAdding = true;
        ChequesManager.nosisValidated = false;
        ChequesManager.simulacionRealizada = false;
        ChequesManager.signInfoNroBoleta = null;
        ChequesManager.signInfoNroOperacion = null;
        ChequesManager.ordersIdToSign = null;
        ChequesManager.recipientAccount = null;
        currEditedCheque = null;
        cedentes = null;
        propuestasValidas = null;
        simulacionDescuento = null;
        cheques = new ArrayList<>();
        chequesValidos = null;
        // Seeds the trailing empty element, so a freshly reset list has size 1 and
        // realChecksCount() returns 0.
        cheques.add(new Cheque(true));
        ChequeScanHelper.reset();
        proximaSecuencia = 1;
    }

    public static void addCheque(Cheque cheque) {
        proximaSecuencia++;
        // Inserting at size()-1 keeps the empty element last: [A, empty] becomes [A, B, empty].
        cheques.add(cheques.size()-1,cheque);
    }

    public static void remove(int position) {
        // Takes an index into the full list; removing the trailing element would break the rule
        // that the last entry is the empty cheque.
        cheques.remove(position);
    }

    public static ChequesManager getInstance() {
        return ourInstance;
    }

    public static Cheque getCheque(int position) {
        return cheques.get(position);
    }

    public static Cheque getChequeValido(int position) {
        return chequesValidos.get(position);
    }

    public static ArrayList<Cedente> getCedentes() {
        return cedentes;
    }

    public static SimulacionDescuento getSimulacionDescuento() {
        return simulacionDescuento;
    }

    public static void setSimulacionDescuento(SimulacionDescuento simulacionDescuento) {
        ChequesManager.simulacionDescuento = simulacionDescuento;
    }

    public static void setCedentes(ArrayList<Cedente> cedentes) {
        ChequesManager.cedentes = cedentes;
    }

    public static boolean simulacionRealizada() {
        return simulacionRealizada;
    }

    public static void setSimulacionRealizada(boolean simulacionRealizada) {
        ChequesManager.simulacionRealizada = simulacionRealizada;
    }

    public static void setPostSignInfo(String operacionId, String nroBoleta,String days){
        ChequesManager.signInfoNroBoleta=nroBoleta;
        ChequesManager.signInfoNroOperacion=operacionId;
        ChequesManager.cantDays=days;
    }

    public static void setPreSignInfo(ArrayList<String>ordersId){
        ChequesManager.ordersIdToSign = ordersId;
    }

    public static String getSignInfoNroBoleta() {
        return signInfoNroBoleta;
    }

    public static String getSignInfoNroOperacion() {
        return signInfoNroOperacion;
    }

    public static String getOrderIdToSign(){
        // Returns an empty string, not null, when no ids were set or the list is empty.
        return (ordersIdToSign != null && ordersIdToSign.size()>=1) ? ordersIdToSign.get(0) : "";
    }

    public static String getSignInfoCantDaysRetrieveCheque() {
        return cantDays;
    }

    public static void setCurrEditedCheque (Cheque currEditedCheque, int index) {
        ChequesManager.currEditedCheque = currEditedCheque;
        currEditedChequeIndex = index;
    }
    public static Cheque getCurrEditedCheque() {
        return currEditedCheque;
    }

    public static int checksCount() {
        // While adding is allowed the trailing element counts as a visible row: three cheques plus
        // the empty one gives 4, or 3 once adding is disabled.
        int hasEditCell = listAcceptsAdding ? 0 : 1;
        return cheques.size() - hasEditCell;
    }

    public static int realChecksCount() {
        // Excludes only the trailing empty element, which every index loop below relies on to skip
        // it.
        return cheques.size() - 1;
    }

    public static int validChecksCount() {
        return chequesValidos.size();
    }

    public static boolean listCountCanBeModified() {
        return listAcceptsAdding || listAcceptsRemoval;
    }

    public static boolean statusIconsEnabled() {
        return statusIconsEnabled;
    }

    public static boolean nosisValidated() {
        return nosisValidated;
    }

    public static boolean hasCedentes() {
        return cedentes!=null && !cedentes.isEmpty();
    }

    public static boolean listAcceptsAdding() {
        return listAcceptsAdding;
    }

    public static String getRecipientAccount() {
        return recipientAccount;
    }

    public static String getNroBoleta() {
        return nroBoleta;
    }

    public static void setRecipientAccount(String recipientAccount) {
        ChequesManager.recipientAccount = recipientAccount;
    }

    public static void setNroBoleta(String nroBoleta) {
        ChequesManager.nroBoleta = nroBoleta;
    }

    public static void setPositionChequeToRemove(int position) {
        ChequesManager.positionRemove = position;
    }

    public static int getPositionChequeToRemove(){ return positionRemove; }

    public static void setListAcceptsAdding(boolean listAcceptsAdding) {
        ChequesManager.listAcceptsAdding = listAcceptsAdding;
    }

    public static void setListAcceptsRemoval(boolean listAcceptsRemoval) {
        ChequesManager.listAcceptsRemoval = listAcceptsRemoval;
    }

    public static void setStatusIconsEnabled(boolean statusIconsEnabled) {
        ChequesManager.statusIconsEnabled = statusIconsEnabled;
    }

    public static void setNosisValidated(boolean nosisValidated) {
        ChequesManager.nosisValidated = nosisValidated;
    }

    public static void setPropuestasValidas(ArrayList<Propuesta> propuestasValidas) {
        ChequesManager.propuestasValidas = propuestasValidas;
    }

    /**
     * Devuelve el mayor plazo máximo entre los cedentes cargados, o 0 si no hay cedentes.
     */
    public static int getPlazoMaximoCedente() {
        int cedentesSize = cedentes != null ? cedentes.size() : 0;
        int plazoMaximo = 0;
        for (int i = 0; i < cedentesSize; i++) {
            // Each limit is parsed as an integer, so a null or non-numeric value throws; cedentes
            // with limits "30" and "90" give 90.
            int plazoCedente = Integer.parseInt(cedentes.get(i).getPlazoMaximo());
            if (plazoCedente > plazoMaximo) {
                plazoMaximo = plazoCedente;
            }
        }
        return plazoMaximo;
    }

    /**
     * Devuelve el menor plazo mínimo entre los cedentes cargados, o 3 si no puede determinarse.
     */
    public static int getPlazoMinimoCedente() {
        int cedentesSize = cedentes != null ? cedentes.size() : 0;
        if (cedentesSize > 0) {
            Cedente primerCedente = cedentes.get(0);
            // Only the first cedente's value is checked; it seeds the minimum, and the loop
            // revisits it harmlessly from index 0. Limits "5" and "2" give 2.
            if (primerCedente != null && primerCedente.getPlazoMin() != null && !"".equals(primerCedente.getPlazoMin())) {
                int plazoMinimo = Integer.parseInt(primerCedente.getPlazoMin());
                for (int i = 0; i < cedentesSize; i++) {
                    int plazoCedente = Integer.parseInt(cedentes.get(i).getPlazoMin());
                    if (plazoCedente < plazoMinimo) {
                        plazoMinimo = plazoCedente;
                    }
                }
                return plazoMinimo;
            }
        }
        return 3;
    }

    public static ArrayList<BigDecimal> getListaSecuenciasEfecto() {
        ArrayList<BigDecimal> valoresSecuenciaEfecto = new ArrayList<>();
        BigDecimal currSecEfecto;
        int realChecksCount = realChecksCount();
        for (int i = 0; i < realChecksCount; i++) {
            // Reads the pre-simulated data of each real cheque and skips null sequence values, so
            // the result can be shorter than the cheque list.
            currSecEfecto = cheques.get(i).getChequePreSimulado().getSSecEfecto();
            if (currSecEfecto != null) {
                valoresSecuenciaEfecto.add(currSecEfecto);
            }
        }
        return valoresSecuenciaEfecto;
    }

    public static BigDecimal getSSecPropuesta() {
        BigDecimal currSecEfecto,retValue = null;
        int realChecksCount = realChecksCount();
        // Returns the first non-null proposal sequence in list order, or null when no cheque has
        // one.
        for (int i = 0; i < realChecksCount; i++) {
            currSecEfecto = cheques.get(i).getChequePreSimulado().getSSecPropuesta();
            if (currSecEfecto != null) {
                retValue = currSecEfecto;
                break;
            }
        }
        return retValue;
    }

    public static void updateChequesPostSimulacion(boolean simularSimulacionesUnitarias) {
        // Rebuilt on every call, so valid cheques from an earlier simulation never linger.
        chequesValidos = new ArrayList<>();
        int realCount = realChecksCount();
        if (simularSimulacionesUnitarias) {
            ChequeSimulado simulado;
            Cheque cheque;
            for (int i = 0; i < realCount; i++) {
                cheque = getCheque(i);
                // Pairs cheques and simulated results by position, so the simulation must list at
                // least realCount results in the same order as the cheques.
                simulado = simulacionDescuento.getChequesSimulados().get(i);
                cheque.setChequeSimulado(simulado);
                if (cheque.getChequeSimulado().isChequeValido()) {
                    chequesValidos.add(cheque);
                }
            }
        } else {
            // Clears the match flags of all proposal cheques, so results claimed in an earlier
            // call can be matched again.
            if (propuestasValidas != null) {
                for (Propuesta propuestaValida : propuestasValidas) {
                    for (ChequeSimulado chequeDePropuesta : propuestaValida.getChequesDePropuesta()) {
                        chequeDePropuesta.setFound(false);
                    }
                }
            }
            for (int i = 0; i < realCount; i++) {
                Cheque cheque = getCheque(i);
                // The found flags are cleared first, so each call matches every valid cheque again.
                // A cheque left with null simulated data by an earlier call was valid and unmatched.
                cheque.setFound(false);
                if ((cheque.getChequeSimulado() == null || cheque.getChequeSimulado().isChequeValido()) && !cheque.isFound()) {
                    ChequeSimulado simulado = null;
                    Propuesta propuesta = null;
                    // Requires propuestasValidas to be set whenever a cheque reaches this search.
                    Pair<Propuesta, ChequeSimulado> propuestaYChequeSimuladoPair = findPropuestaYChequeSimulado(cheque);
                    if (propuestaYChequeSimuladoPair != null) {
                        propuesta = propuestaYChequeSimuladoPair.first;
                        simulado = propuestaYChequeSimuladoPair.second;
                    }
                    // Both values are overwritten even when no match is found, which replaces any
                    // proposal assigned by an earlier call.
                    cheque.setPropuesta(propuesta);
                    cheque.setChequeSimulado(simulado);
                    chequesValidos.add(cheque);
                }
            }
        }
    }

    /**
     * Reemplaza el cheque de la posición de edición con el pasado por parámetro.
     */
    public static void replaceChequeAtCurrentIndex(Cheque cheque) {
        cheques.set(currEditedChequeIndex, cheque);
    }

    /**
     * Elimina el cheque de la posición de edición.
     */
    public static void removeAtCurrentIndex() {
        cheques.remove(currEditedChequeIndex);
    }

    /**
     * Crea un array de JSONObjects con las Propuestas válidas.
     */
    public static void createPropuestasArrayOfDictionaries() {
        Gson gson = new Gson();
        // Round-trips through a Gson string into an org.json array; a null list serializes to the
        // text null, which is not an array, so the catch leaves an empty array.
        String propuestasValidasJsonStr = gson.toJson(propuestasValidas);
        try {
            propuestasAsJsonArray = new JSONArray(propuestasValidasJsonStr);
        } catch (JSONException exception) {
            propuestasAsJsonArray = new JSONArray();
            exception.printStackTrace();
        }
    }

    /**
     * Crea un array de JSONObjects con los Cedentes cargados.
     */
    public static void createCedentesArrayOfDictionaries() {
        Gson gson = new Gson();
        String cedentesJsonStr = gson.toJson(cedentes);
        try {
            cedentesAsJsonArray = new JSONArray(cedentesJsonStr);
        } catch (JSONException exception) {
            // Same fallback as for proposals: a parse failure or a null list yields an empty
            // array.
            cedentesAsJsonArray = new JSONArray();
            exception.printStackTrace();
        }
    }

    private static Pair<Propuesta, ChequeSimulado> findPropuestaYChequeSimulado(Cheque cheque) {
        Pair<Propuesta, ChequeSimulado> ret = null;
        ChequeSimulado chequeSimuladoProcesado;
        Propuesta propuestaChequeSimulado;
        int propuestasValidasSize = propuestasValidas.size();
        int chequesDePropuestaSize;
        // Both loops stop as soon as the cheque is marked found, so only the first matching
        // proposal cheque is taken.
        for (int i = 0; i < propuestasValidasSize && !cheque.isFound(); i++) {
            propuestaChequeSimulado = propuestasValidas.get(i);
            chequesDePropuestaSize = propuestaChequeSimulado.getChequesDePropuesta().size();
            for (int j = 0; j < chequesDePropuestaSize && !cheque.isFound(); j++) {
                chequeSimuladoProcesado = propuestaChequeSimulado.getChequesDePropuesta().get(j);
                // Amounts are compared with compareTo, so 100.0 equals 100.00. The date and the
                // padded CUIT use String.matches, so the second string is read as a regex that
                // must match the whole first one. A CUIT "12-345-6" is compared as "00123456".
                if (!chequeSimuladoProcesado.isFound()
                        && chequeSimuladoProcesado.getImporteCheque().compareTo(cheque.getImporte()) == 0
                        && chequeSimuladoProcesado.getVencimientoCheque().matches(cheque.getFecha())
                        && ("00" + cheque.getCuitEmisor().replaceAll("-","")).matches(chequeSimuladoProcesado.getCuitLibrador())) {
                    ret = new Pair<>(propuestaChequeSimulado, chequeSimuladoProcesado);
                    // Marking both sides found stops one simulated cheque from being claimed
                    // twice, so two identical cheques map to two distinct entries.
                    cheque.setFound(true);
                    chequeSimuladoProcesado.setFound(true);
                }
            }
        }
        return ret;

    }

    public static JSONArray getPropuestasAsJsonArray() {
        return propuestasAsJsonArray;
    }

    public static JSONArray getCedentesAsJsonArray() {
        return cedentesAsJsonArray;
    }

    /**
     * Devuelve -1 si no hay cheques sin capturar, caso contrario el índice del primero.
     * El primer elemento siempre se evalúa.
     */
    public static int getFirstUncapturedCheque() {
        int index = -1;
        int realCount = realChecksCount();
        int i = 0;
        do {
            Cheque currCheque = cheques.get(i);
            // The end-marker test comes first, so the trailing element never reaches
            // getChequeSimulado. With no real cheques, the do-while still inspects index 0, and
            // only that test keeps it out.
            if (!currCheque.isEsChequeMarcadorDeFinDeArray() && !currCheque.hasBeenCaptured() && currCheque.getChequeSimulado().isChequeValido()) {
                index = i;
                break;
            }
            i++;
        } while (i < realCount);
        return index;
    }

    /**
     * Incrementa contador de cheques capturados.
     */
    public static void incrementarContadorDeCheques() {
        contadorChequesCapturados++;
    }
    /**
     * Obtiene contador de cheques capturados.
     */
    public static int getContadorChequesCapturados() {
        return contadorChequesCapturados;
    }

    /**
     * Devuelve el monto total futuro.
     */
    public static BigDecimal calcularMontoTotal() {
        BigDecimal montoTotal = BigDecimal.valueOf(0L);
        // Recomputes the bound on each pass and also skips any end marker found among the real
        // cheques.
        for (int i = 0; i < realChecksCount(); i++) {
            Cheque cheque = cheques.get(i);
            if (!cheque.isEsChequeMarcadorDeFinDeArray()) {
                montoTotal = montoTotal.add(cheque.getImporte());
            }
        }
        return montoTotal;
    }

    /**
     * Devuelve el monto total futuro en un string formateado.
     */
    public static String calcularMontoTotalStr() {
        return decimalFormat.format(calcularMontoTotal());
    }

    /**
     * Calcula y devuelve el saldo disponible.
     */
    public static BigDecimal calcularMontoRestanteDisponible() {
        // Starts from the first cedente's rating amount, so at least one cedente must be loaded.
        // With a rating of 1000 and cheques of 300 (valid) and 200 (invalid), the result is 700
        // after simulation and 500 before.
        BigDecimal montoCalificacion = cedentes.get(0).getMontoCalificacion();
        Cheque currCheque;
        boolean boolesChequeValidoSimulado;
        for (int i = 0; i < realChecksCount(); i++) {
            currCheque = cheques.get(i);
            if (currCheque != null && currCheque.getChequeSimulado() != null) {
                boolesChequeValidoSimulado = currCheque.getChequeSimulado().isChequeValido();
            } else {
                boolesChequeValidoSimulado = false;
            }
            //Solamente restar el chequeImporte si el cheque es válido, o si todavía no se realizó la simulación (en cuyo caso siempre es verdadero y se resta)
            if (!simulacionRealizada || boolesChequeValidoSimulado) {
                montoCalificacion = montoCalificacion.subtract(currCheque.getImporte());
            }
        }
        return montoCalificacion;
    }

    /**
     * Obtiene el monto restante disponible y lo devuelve formateado como String.
     */
    public static String calcularMontoRestanteDisponibleStr() {
        return decimalFormat.format(calcularMontoRestanteDisponible());
    }

    /**
     * Calcula y compara con el monto máximo de descuento posible, retornando un flag.
     */
    public static boolean montoMaxDescuentoExcedido(BigDecimal chequeImporte) {
        BigDecimal montoDisponibleActual = calcularMontoRestanteDisponible();
        BigDecimal montoTentativoSaldoDisponible = montoDisponibleActual.subtract(chequeImporte);
        if (currEditedCheque != null) {
            // Adds back the edited cheque's old amount, which is already subtracted from the
            // balance. With 100 available, an old amount of 50 and a new amount of 120, the result
            // is 30, so the limit is not exceeded; without an edit it would be -20.
            montoTentativoSaldoDisponible = montoTentativoSaldoDisponible.add(currEditedCheque.getImporte());
        }
        // BigDecimal.compareTo returns only -1, 0 or 1, so a result of exactly zero counts as
        // within the limit.
        return montoTentativoSaldoDisponible.compareTo(new BigDecimal(0)) == -1; //Si el resultado es -1, se excedió el máximo descuento
    }

    /**
     * Recorre los cheques válido y suma su importe.
     */
    public static BigDecimal totalAmountOfValidChecks() {
        BigDecimal totalCheques = new BigDecimal(0);
        int size = chequesValidos.size();
        for (int i = 0; i < size; i++) {
            BigDecimal currChequeImporte = chequesValidos.get(i).getImporte();
            // Cheques without an amount are skipped instead of failing the sum.
            if (currChequeImporte != null) {
                totalCheques = totalCheques.add(currChequeImporte);
            }
        }
        return totalCheques;
    }
}
