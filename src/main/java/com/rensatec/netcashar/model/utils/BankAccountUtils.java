package com.rensatec.netcashar.model.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.ConfirmingClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Utils class that works with {@link BankAccount}.
 */
public class BankAccountUtils {

    /**
     * Fills a hashtable with bank accounts using the currency as the key. It also inlcudes the totals per currency.
     */
    public static void buildCurrencyClassifiedBankAccounts(ArrayList<BankAccount> accounts,
                                                           Hashtable<String, ArrayList<BankAccount>> bankAccountsByCurrency,
                                                           Hashtable<String, BigDecimal> totalAvailableByCurrency,
                                                           Hashtable<String, BigDecimal> totalBalanceByCurrency) {
        // Delegates with a null filter, so every account is grouped and its amounts are summed.
        BankAccountUtils.buildCurrencyClassifiedBankAccounts(accounts,
                bankAccountsByCurrency,
                totalAvailableByCurrency,
                totalBalanceByCurrency,
                null);
    }

    /**
     * Builds a list of bank accounts classified by currency using a hashtable as the data access type and containing the
     * total amount (available and balance) for all the accounts within the same currency group and optionally
     * filtering the accounts' list.
     *
     * @param accounts                 Account list.
     * @param bankAccountsByCurrency   Hashtable organized by currency which contains bank account
     *                                 lists, the currency is used as the key.
     * @param totalAvailableByCurrency [OPTIONAL] Total available amount per currency.
     * @param totalBalanceByCurrency   [OPTIONAL] Total balance item amount per currency.
     * @param filter                   [OPTIONAL] Filter applied to the account list.
     */
    public static void buildCurrencyClassifiedBankAccounts(ArrayList<BankAccount> accounts,
                                                           Hashtable<String, ArrayList<BankAccount>> bankAccountsByCurrency,
                                                           Hashtable<String, BigDecimal> totalAvailableByCurrency,
                                                           Hashtable<String, BigDecimal> totalBalanceByCurrency,
                                                           String filter) {
        // Validate parameters
        if (accounts != null && bankAccountsByCurrency != null) {
            // Clear hash table if there is data
            bankAccountsByCurrency.clear();

            // The filter is compared exactly as passed in. A null or empty filter keeps every
            // account.

            // Iterate over accounts
            for (BankAccount account : accounts) {
                // An account is included by default. It is dropped only when a filter is set and
                // the account's formatted number does not contain it. An account with no CCC
                // number, or with no formats, stays in.
                boolean addToList = true;
                if (!TextUtils.isEmpty(filter)) {
                    String ccc = account.getCCCAccount();
                    if (ccc != null) {
                        String[] cccFormats = ModelUtils.getFormatoAmigable(ccc);
                        if (cccFormats != null && cccFormats.length > 1) {
                            // Dashes and slashes are removed before matching, so a filter typed
                            // without separators still matches the formatted number.
                            addToList = cccFormats[1].replace("-", "").replace("/", "").contains(filter);
                        }
                    }
                }
                // Only the account list is cleared on entry. The totals tables keep whatever the
                // caller left in them, and the sums are added on top of those values.
                if (addToList) {
                    // Get the currency
                    String currency = account.getCurrency();

                    // Fetch the list and add it if it doesn't exist already
                    ArrayList<BankAccount> sublist = bankAccountsByCurrency.get(currency);
                    // Hashtable does not accept null keys, so every account reaching this point
                    // needs a non-null currency. The first account of a currency creates that
                    // currency's list.
                    if (sublist == null) {
                        sublist = new ArrayList<BankAccount>();
                        bankAccountsByCurrency.put(currency, sublist);
                    }

                    // Add the account
                    sublist.add(account);

                    // Null amounts are skipped rather than counted as zero. A currency whose
                    // accounts all lack a value appears in bankAccountsByCurrency but gets no
                    // entry in the totals.
                    BigDecimal available = account.getAvailableBalance();
                    BigDecimal balance = account.getBalancingItem();

                    // Add the available to the corresponding field in corresponding currency
                    if (totalAvailableByCurrency != null && available != null) {
                        // Running sum per currency, e.g. 100.50 then 20 gives 120.50.
                        if (totalAvailableByCurrency.containsKey(currency)) {
                            // Already exists, add the available to the roster
                            totalAvailableByCurrency.put(currency, totalAvailableByCurrency.get(currency).add(available));
                        } else {
                            // The first value is stored as it is. BigDecimal is immutable, so
                            // later add calls create new objects and leave the account's own
                            // amount unchanged.
                            totalAvailableByCurrency.put(currency, available);
                        }
                    }

                    // Add the balance to the corresponding field in corresponding currency
                    if (totalBalanceByCurrency != null && balance != null) {
                        if (totalBalanceByCurrency.containsKey(currency)) {
                            // Already exists, add the balance to the roster
                            totalBalanceByCurrency.put(currency, totalBalanceByCurrency.get(currency).add(balance));
                        } else {
                            totalBalanceByCurrency.put(currency, balance);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a list of clients classified by currency using a hashtable as the data access type and containing the
     * total amount for all the clients within the same currency group.
     *
     * @param clients          Client list.
     * @param clientsByCurrency Hashtable organized by currency which contains client lists, the currency is used as the key.
     * @param amountByCurrency  [OPTIONAL] Total amount for all clients per currency.
     */
    public static void buildCurrencyClassifiedClients(ArrayList<ConfirmingClient> clients,
                                                      Hashtable<String, ArrayList<ConfirmingClient>> clientsByCurrency,
                                                      Hashtable<String, BigDecimal> amountByCurrency) {
        // Delegates with a null filter, so every client is grouped and its amount is summed.
        BankAccountUtils.buildCurrencyClassifiedClients(clients,
                clientsByCurrency,
                amountByCurrency,
                null);
    }

    /**
     * Builds a list of clients classified by currency using a hashtable as the data access type and containing the
     * total amount for all the clients within the same currency group and optionally
     * filtering the clients' list.
     *
     * @param clients          Client list.
     * @param clientsByCurrency Hashtable organized by currency which contains client lists, the currency is used as the key.
     * @param amountByCurrency  [OPTIONAL] Total amount for all clients per currency.
     * @param filter           [OPTIONAL] Filter applied to the client list.
     */
    public static void buildCurrencyClassifiedClients(ArrayList<ConfirmingClient> clients,
                                                      Hashtable<String, ArrayList<ConfirmingClient>> clientsByCurrency,
                                                      Hashtable<String, BigDecimal> amountByCurrency,
                                                      String filter) {
        // Validate parameters
        if (clients != null && clientsByCurrency != null) {
            // Clear hash table if there is data
            clientsByCurrency.clear();

            String lowerCaseFilter = filter != null ? filter.toLowerCase(Tools.getDefaultLocale()) : null;

            // Iterate over clients
            for (ConfirmingClient client : clients) {
                // When a filter is set, the name is checked first. The account number is checked
                // only if the name did not match. Both are lower-cased with the default locale
                // before comparison, and so is the filter.
                boolean addToList = true;
                if (!TextUtils.isEmpty(lowerCaseFilter)) {
                    String name = client.getName();
                    if(name != null) {
                        addToList = name.toLowerCase(Tools.getDefaultLocale()).contains(lowerCaseFilter);
                    }
                    if(!addToList){
                        String number = client.getAccountNumber();
                        if(number != null){
                            addToList = number.toLowerCase(Tools.getDefaultLocale()).contains(lowerCaseFilter);
                        }
                    }
                }
                // Unlike accounts, clients with a null or empty currency are left out of both the
                // lists and the totals.
                if (addToList) {
                    // Get the currency
                    String currency = client.getCurrency();

                    // Validate the currency
                    if (!TextUtils.isEmpty(currency)) {
                        // Fetch the list and add it if it doesn't exist already
                        ArrayList<ConfirmingClient> sublist = clientsByCurrency.get(currency);
                        if (sublist == null) {
                            sublist = new ArrayList<ConfirmingClient>();
                            clientsByCurrency.put(currency, sublist);
                        }

                        // Add the client
                        sublist.add(client);

                        BigDecimal amount = client.getAmount();

                        // Add the amount to the corresponding field in corresponding currency
                        if (amountByCurrency != null && amount != null) {
                            // Same running sum as for accounts. This table is not cleared on entry
                            // either.
                            if (amountByCurrency.containsKey(currency)) {
                                // Already exists, add the amount to the roster
                                amountByCurrency.put(currency, amountByCurrency.get(currency).add(amount));
                            } else {
                                amountByCurrency.put(currency, amount);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats the account number.
     *
     * @param buwalletAccount Flag that selects which of the two account number formats is used.
     * @param cccNumber       Account number without formatting.
     * @return Account number in the selected format.
     */
    public static String formatAccountNumber(boolean buwalletAccount, String cccNumber) {
        // A null number yields an empty string.
        StringBuffer formattedNumber = new StringBuffer();
        if (cccNumber != null) {
            // Clean the product number
            String clean = productNumberCleanup(cccNumber);

            // Positions count only the cleaned characters, so "1234-5678" and "12345678" format
            // the same way.
            int length = clean.length();
            for (int i = 0; i < length; i++) {
                // Add space if necessary
                if (i == 4 || i == 8 ||
                        ((i == 12 || i == 14) && buwalletAccount) ||
                        (i == 10 && !buwalletAccount)) {
                    formattedNumber.append(' ');
                }

                // Add the character
                char chr = clean.charAt(i);

                if (Character.isLetter(chr)) {
                    formattedNumber.append(Character.toUpperCase(chr));
                } else {
                    formattedNumber.append(chr);
                }
            }
        }
        return formattedNumber.toString();
    }

    /**
     * Formats the available balance of an account
     *
     * @param account Account to obtain the available balance out of it.
     * @return The formated available balance of the account.
     */
    public static String getFormattedAvailableBalance(BankAccount account) {
        // A null account passes a null amount and a null currency to Tools.formatBigCurrencyDigits
        // instead of returning early.
        BigDecimal availableBalance = null;
        String currency = null;
        if (account != null) {
            availableBalance = account.getAvailableBalance();
            currency = account.getCurrency();
        }
        return Tools.formatBigCurrencyDigits(availableBalance, currency, 2);
    }

    /**
     * Formats the current balance of an account
     *
     * @param account The account to obtain the current balance out of it.
     * @return The formated current balance of the account.
     */
    public static String getFormattedCurrentBalance(BankAccount account) {
        // Uses the balancing item as the current balance. A null account passes nulls through, as
        // in getFormattedAvailableBalance.
        BigDecimal currentBalance = null;
        String currency = null;
        if (account != null) {
            currentBalance = account.getBalancingItem();
            currency = account.getCurrency();
        }
        return Tools.formatBigCurrencyDigits(currentBalance, currency, 2);
    }

    /**
     * Obtains a friendly name out of the provided values
     *
     * @param alias          The friendly name.
     * @param currency       The currency.
     * @param cccAccount     The account number.
     * @return Friendly Name
     */
    public static String getFriendlyName(String alias, String currency, String cccAccount) {
        // Check for the alias
        String friendlyName = alias;
        // A non-empty alias always wins. Otherwise the name is the currency plus a space, followed
        // by the masked number. With only a currency the result keeps its trailing space, e.g.
        // "EUR ". With neither value it is an empty string.
        if (TextUtils.isEmpty(friendlyName)) {
            StringBuilder title = new StringBuilder();

            // Check for the currency
            if (!TextUtils.isEmpty(currency)) {
                title.append(currency);
                title.append(" ");
            }

            // Check for the number
            if (!TextUtils.isEmpty(cccAccount)) {
                title.append(ModelUtils.obfuscateAccountNumber(cccAccount));
            }

            friendlyName = title.toString();
        }

        return friendlyName;
    }

    //formatear la version visual del titulo
    public static String getFriendlyNameForTitle(Resources resources, BankAccount bankAccount) {
        // Returns null for a null account.
        String friendlyName = null;
        if (bankAccount != null) {
            String alias = bankAccount.getAlias();
            if (TextUtils.isEmpty(alias)) {
                // Without an alias, the masked number is used. It is wrapped in
                // R.string.account_title only when resources are given and masking returned a
                // value.
                friendlyName = ModelUtils.obfuscateAccountNumber(bankAccount.getCCCAccount());
                if (friendlyName != null && resources != null) {
                    friendlyName = resources.getString(R.string.account_title, friendlyName);
                }
            } else {
                friendlyName = alias;
            }
        }
        return friendlyName;
    }

    /**
     * Obtains the IBAN account number out of the CCC code. If the CCC is not a national code, it should be another
     * IBAN CODE.
     * If the received code is already an IBAN account number, the format is validated.
     *
     * @param cccAccount Account from where obtain the IBAN number
     * @return Valid IBAN account number, null if something went wrong.
     */
    public static String getIBANFromCCCOrIBAN(String cccAccount) {
        // A CCC code is converted first. Any result, converted or passed in as it was, that fails
        // isValidNationalAccount becomes null.
        String iban = cccAccount;

        if (BankingUtils.isValidAccountCode(iban)) {
            // If it is a CCC code, format the account
            iban = BankingUtils.formatAccount(iban);
        }

        if (!BankingUtils.isValidNationalAccount(iban)) {
            // Invalid account numbers are not returned
            iban = null;
        }

        return iban;
    }

    /**
     * Obtains the icon resource identifier tha applies for the given bank account movement type code.
     * @param typeCode Type of code.
     * @return Resource identifier.
     */
    public static int getIconResourceIdForTypeCode(BankAccountMovement.BankAccountMovementType typeCode) {
        // Default icon, returned for a null type and for any type not listed in the switch.
        int resource = R.drawable.icn_t_iconlib_b13_b1_xl;

        if (typeCode != null) {

            switch (typeCode) {
                case APORTACION_INICIAL_DE_DEPOSITOS:
                case DEPOSITOS:
                case INGRESO_POR_CANCELACION_DE_IMPOSICION:
                case INGRESO_POR_VENCIMIENTO_DE_DEPOSITO:
                    resource = R.drawable.icn_t_iconlib_b06_b1_xl;
                    break;
                case FONDOS:
                case APORTACION_A_FONDOS_DE_INVERSION:
                case VENTA_DE_PARTICIPACIONES_FONDO_DE_INVERSION:
                    resource = R.drawable.icn_t_iconlib_b05_b1_xl;
                    break;
                case APORTACION_A_PLANES_DE_PENSIONES:
                case PLANES:
                case TRASPASO_A_PLANES:
                case INGRESO_POR_PLAN_DE_PENSIONES_CAPITAL:
                case INGRESO_POR_PLAN_DE_PENSIONES_RENTA:
                    resource = R.drawable.icn_t_iconlib_pp_b1_xl;
                    break;
                case AMORTIZACION_DE_PRESTAMO:
                case CUOTA_PRESTAMO:
                case PRESTAMOS:
                case ABONO_CAPITAL_DE_PRESTAMO:
                    resource = R.drawable.icn_t_iconlib_b16_b1_xl;
                    break;
                case COMISIONES:
                case INTERESES:
                case COMISIONES_GASTOS_E_INTERESES_RECIBIDOS:
                case INTERESES_BONIFICACIONES_RECIBIDOS:
                    resource = R.drawable.icn_t_iconlib_k07_b1_xl;
                    break;
                case COMPRA_EN_DIVISA:
                case DIVISAS:
                case VENTA_DE_DIVISA:
                    resource = R.drawable.icn_t_iconlib_c04_b1_xl;
                    break;
                case CHEQUES_PAGARES_EFECTOS_CARGOS:
                case REMESA_ENVIADA:
                case CHEQUES_PAGARES_EFECTOS_ABONO:
                    resource = R.drawable.icn_t_iconlib_b12_b1_xl;
                    break;
                case COMPRAS_CON_CUENTA:
                case TRASPASO_A_CUENTA:
                case REMESA_RECIBIDA:
                case TRASPASO_DESDE_CUENTA:
                case OTROS:
                case ORDEN_TRANSF_EFECTIVO_RECIBIDA_OTE:
                    resource = R.drawable.icn_t_iconlib_b07_b1_xl;
                    break;
                case RECIBO_TARJETA_DE_CREDITO:
                case DEVOLUCION_DE_RECIBO:
                case PAGO_DE_IMPUESTO_DOMICILIADO:
                case PAGO_DE_RECIBO_DOMICILIADO:
                case PAGO_DE_RECIBO_NO_DOMICILIADO:
                    resource = R.drawable.icn_t_iconlib_l05_b1_xl;
                    break;
                case INGRESO_EN_EFECTIVO:
                case TRASPASO_DESDE_TARJETA:
                    resource = R.drawable.icn_t_iconlib_b10_b1_xl;
                    break;
                case DISPOSICION_EFECTIVO_CAJERO_OFICINA:
                    resource = R.drawable.icn_t_iconlib_t02_b1_xl;
                    break;
                case RECARGA_DE_TARJETAS_PREPAGO:
                case TRASPASO_A_TARJETA:
                case DESCARGA_TARJETA_PREPAGO:
                case PAGO_CON_TARJETA:
                    resource = R.drawable.icn_t_iconlib_b09_b1_xl;
                    break;
                case NOMINA_O_PENSION:
                case INGRESO_POR_NOMINA_O_PENSION:
                    resource = R.drawable.icn_t_iconlib_l04_b1_xl;
                    break;
                case COMPRA_DE_VALORES:
                    resource = R.drawable.icn_t_iconlib_c20_b1_xl;
                    break;
                case VALORES:
                case DIVIDENDOS_RECIBIDOS:
                    resource = R.drawable.icn_t_iconlib_b04_b1_xl;
                    break;
                case VENTA_DE_VALORES:
                    resource = R.drawable.icn_t_iconlib_c19_b1_xl;
                    break;
                case EFECTIVO_MOVIL:
                    resource = R.drawable.icn_t_iconlib_c12_b1_xl;
                    break;
                case IMPUESTOS:
                    resource = R.drawable.icn_t_iconlib_c07_b1_xl;
                    break;
                case TRANSFERENCIA_REALIZADA:
                case TRANSFERENCIA_RECIBIDA:
                    resource = R.drawable.icn_t_iconlib_j03_b1_xl;
                    break;
                case OPERACIONES_DE_COMERCIO_EXTERIOR:
                    resource = R.drawable.icn_t_iconlib_a12_b1_xl;
                    break;
                case RECARGA_DE_MOVIL:
                    resource = R.drawable.icn_t_iconlib_c17_b1_xl;
                    break;
            }
        }

        return resource;
    }

    /**
     * Cleans the product number from format.
     *
     * @param number Product number to be cleaned
     * @return The cleaned product number.
     */
    public static String productNumberCleanup(String number) {
        // Keeps only digits and letters, with letters upper-cased; separators and spaces are
        // dropped. For example, "0182-ab/34" becomes "0182AB34". Character.isDigit and isLetter
        // also accept non-ASCII digits and letters. Null in gives null out.
        String clean = null;
        if (number != null) {
            StringBuffer buffer = new StringBuffer();
            int length = number.length();
            for (int i = 0; i < length; i++) {
                char chr = number.charAt(i);
                if (Character.isDigit(chr)) {
                    buffer.append(chr);
                } else if (Character.isLetter(chr)) {
                    buffer.append(Character.toUpperCase(chr));
                }
            }
            clean = buffer.toString();
        }
        return clean;
    }
}
