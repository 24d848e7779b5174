// Stand-in for the bank's public self-service: the forgot-password steps (servicePaths 64-69, the
// slod DRServletXML), each step answered with a new ticket that the next step must send.
package bank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class ShellEndpoints implements BankServer.Area {
    static final String FORGOT_PASSWORD_PATH = "/DFAUTH/slod_mult_mult/DRServletXML"; // 64-69

    /** A forgot-password flow: its user once known, and the steps it has passed. */
    private static class Recovery {
        BankServer.User user;
        String phone;
        int step;
    }

    private final BankServer server;
    /** Each flow under the ticket its last answer gave. */
    private final Map<String, Recovery> recoveries = new HashMap<>();
    /** The users' second factors: the operations key (users with a token) or the formula (the rest). */
    final Map<String, String> operationsKeys = new HashMap<>(Map.of("ADMIN", "1357"));
    final Map<String, String> formulas = new HashMap<>(Map.of("OPERADOR", "ABC123", "NUEVO", "XYZ789"));
    /** The code each user's security card shows. */
    final Map<String, String> securityCodes = new HashMap<>(Map.of("ADMIN", "112233", "OPERADOR", "445566",
            "NUEVO", "778899"));

    ShellEndpoints(BankServer server) {
        this.server = server;
        server.publicPaths.add(FORGOT_PASSWORD_PATH);
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form, String body)
            throws IOException {
        if (!FORGOT_PASSWORD_PATH.equals(path)) {
            return false;
        }
        StringBuilder inputs = new StringBuilder();
        String ticket = BankServer.text(form.get("crypto_ticket"));
        Recovery recovery = recoveries.get(ticket);
        String error = null;
        if (!form.containsKey("dr_user")) {
            recovery = new Recovery(); // 64: a new flow
        } else if (recovery == null || !matches(recovery, form.get("dr_user"))) {
            error = "DR0001";
        } else if (recovery.step == 1) { // 65: the user and the second factor it asks for
            String code = recovery.user.code;
            inputs.append(operationsKeys.containsKey(code) ? input("dr_claveop", "")
                    : input("dr_desafio", mask(recovery.user.email)));
        } else if (recovery.step == 2) { // 66: the second factor and the security card's code
            String code = recovery.user.code;
            String factor = operationsKeys.containsKey(code) ? form.get("dr_claveop") : form.get("dr_resultado_firma");
            String expected = operationsKeys.containsKey(code) ? operationsKeys.get(code) : formulas.get(code);
            String device = BankServer.text(form.get("dr_tokenVasco"));
            if (expected == null || !expected.equals(factor)) {
                error = "DR0005";
            } else if (!device.equals(securityCodes.get(code)) && !server.tokenCheck.test(recovery.user, device)) {
                error = "VAC0001";
            } else {
                recovery.phone = "******" + recovery.user.phone.substring(recovery.user.phone.length() - 4);
                inputs.append(input("dr_telefono", recovery.phone));
            }
        } else if (recovery.step == 3) { // 67: the SMS with the code
            if (!recovery.phone.equals(form.get("dr_tipoSMS"))) {
                error = "DR0010";
            } else {
                server.sendSmsCode(recovery.user, "Tu código para cambiar la contraseña es");
            }
        } else if (recovery.step == 4) { // 68: the code the SMS gave
            if (recovery.user.smsCode == null || !recovery.user.smsCode.equals(form.get("dr_OTPSMS"))) {
                error = "OTP0001";
            }
        } else if (recovery.step == 5) { // 69: the new password
            String password = BankServer.text(form.get("dr_newpassword"));
            if (password.isEmpty() || !password.equals(form.get("dr_confpassword"))
                    || password.equals(recovery.user.password)) {
                error = "DR0020";
            } else {
                recovery.user.password = password;
                recovery.user.mustChangePassword = false;
                recovery.user.smsCode = null;
            }
        }
        if (error == null) { // the step is passed: the next one needs the new ticket; a failed one may be sent again
            recoveries.remove(ticket);
            ticket = UUID.randomUUID().toString();
            recovery.step++;
            recoveries.put(ticket, recovery);
        }
        BankServer.send(ex, 200, "text/xml" + BankServer.UTF8, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<slodDRReturnXML><formulario>" + inputs + "</formulario><tokenSession>" + ticket
                + "</tokenSession>" + (error == null ? "" : "<retorno>" + error + "</retorno>") + "</slodDRReturnXML>");
        return true;
    }

    /** Whether dr_user names the flow's user; the first step that names one fixes it. */
    private boolean matches(Recovery recovery, String id) {
        String company = BankServer.USER_PREFIX + BankServer.COMPANY_CODE;
        BankServer.User named = id != null && id.startsWith(company) ? server.users.get(id.substring(company.length()))
                : null;
        if (recovery.user == null) {
            recovery.user = named;
        }
        return named != null && named == recovery.user;
    }

    private static String input(String id, String value) {
        return "<input><id>" + id + "</id><valor>" + value + "</valor></input>";
    }

    /** The e-mail with all but the first letter of its name hidden. */
    private static String mask(String email) {
        int at = email.indexOf('@');
        return email.charAt(0) + "*".repeat(Math.max(at - 1, 0)) + email.substring(at);
    }
}
