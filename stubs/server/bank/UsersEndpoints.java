// Stand-in for the bank's users admin service (part of the stand-in bank server): the company's
// users (BankServer.users) with the status that block, unblock and remove change, the operations
// awaiting an administrator's validation, and the SMS codes that validation checks.
package bank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static bank.BankServer.map;
import static bank.BankServer.sendJson;
import static bank.BankServer.text;

class UsersEndpoints implements BankServer.Area {
    static final String PREFIX = "/SESKYGU/kygu_mult_web_serviciosusuario_01/services/rest/InformacionUsuarios/";
    static final String LIST_PATH = PREFIX + "obtenerListadoUsuarios/"; // 23
    static final String PENDING_PATH = PREFIX + "obtenerOperacionPendiente/"; // 24
    static final String BLOCK_PATH = PREFIX + "bloquearUsuario/"; // 27
    static final String UNBLOCK_PATH = PREFIX + "desbloquearUsuario/"; // 28
    static final String REMOVE_PATH = PREFIX + "eliminarUsuario/"; // 29
    static final String VALIDATE_PATH = PREFIX + "validarUsuario/"; // 33
    static final String REJECT_PATH = PREFIX + "rechazarUsuario/"; // 34
    static final String OTP_PATH = PREFIX + "obtenerOTPSMS/"; // 35
    static final String DEVICE_PATH = PREFIX + "bloquearDispositivoPorReintentos/"; // 22

    private final BankServer server;
    /** PAU sessions of the SMS codes sent for validations, by session. */
    private final Map<String, BankServer.User> pauSessions = new HashMap<>();

    UsersEndpoints(BankServer server) {
        this.server = server;
        // An administrator whose only section is users admin, a blocked user and a user whose
        // change of data awaits validation.
        server.users.put("DSOSA", new BankServer.User("DSOSA", "CLAVE4", "Diego Sosa", "20987654",
                "diego.sosa@demo.example", "1145550004", "TK00000004", true, 7056));
        BankServer.User blocked = new BankServer.User("LUCIA", "CLAVE5", "Lucía Pérez", "27111222",
                "lucia.perez@demo.example", "1145550005", "", false, 8100);
        blocked.status = "D";
        server.users.put(blocked.code, blocked);
        BankServer.User changed = new BankServer.User("MARTIN", "CLAVE6", "Martín Rey", "20333444",
                "martin.rey@demo.example", "1145550006", "", false, 8100);
        changed.pendingOperation = "J";
        server.users.put(changed.code, changed);
    }

    @Override
    public boolean handle(HttpExchange ex, String path, BankServer.User user, Map<String, String> form,
                          String body) throws IOException {
        BankServer.User target = server.users.get(text(form.get(path.equals(VALIDATE_PATH)
                || path.equals(REJECT_PATH) ? "codUsuarioValidado" : "codUsuario")));
        switch (path) {
            case LIST_PATH:
                List<Object> list = new ArrayList<>();
                for (BankServer.User each : server.users.values()) {
                    if (!"X".equals(each.status) && (target == null || target == each)) {
                        list.add(row(each));
                    }
                }
                sendJson(ex, map("aGestionUsuarioDTO", map("respuestaDTO", answer("0", "0", ""),
                        "listaGestionUsuarioDTO", list)));
                return true;
            case PENDING_PATH:
                if (target == null || target.pendingOperation.isEmpty()) {
                    sendJson(ex, map("operacionPendienteDTO", answer("GU0902", "1", "El usuario no tiene operaciones pendientes.")));
                    return true;
                }
                Map<String, Object> detail = answer("0", "0", "");
                detail.putAll(map("codDocumentoUsuario", target.document, "codUsuario", target.code,
                        "nomUsuario", target.name, "correoElectronico", target.email,
                        "dispositivo", target.tokenSerial.isEmpty() ? "S" : "T", "estadoUsuario", target.status,
                        "poderValidacion", target.administrator ? "S" : "", "tipoDocumentoUsuario", "1",
                        "tipoFirmante", target.administrator ? "F" : "", "tipoUsuario", target.administrator ? "1" : "2",
                        "estadoDispositivo", "A", "xsnCambioCOper", "N", "xsnCambioPassword", "N"));
                sendJson(ex, map("operacionPendienteDTO", detail));
                return true;
            case BLOCK_PATH:
            case UNBLOCK_PATH:
            case REMOVE_PATH:
                if (target == null || target == user) {
                    sendJson(ex, map("respuestaDTO", answer("GU0302", "1", "No se puede operar sobre ese usuario.")));
                    return true;
                }
                target.status = path.equals(BLOCK_PATH) ? "D" : path.equals(UNBLOCK_PATH) ? "A" : "X";
                if ("true".equals(form.get("reinicializarClaveAcceso"))) {
                    target.password = text(form.get("passwordAcceso"));
                    target.mustChangePassword = true;
                }
                sendJson(ex, map("respuestaDTO", answer("0", "0", "")));
                return true;
            case OTP_PATH:
                String session = UUID.randomUUID().toString();
                pauSessions.put(session, user);
                server.sendSmsCode(user, "Tu código para validar operaciones de usuarios es");
                sendJson(ex, map("respuestaPAUSessionDTO", map("codError", "0", "pauSession", session,
                        "codRetorno", "GU1400", "descripcion", "")));
                return true;
            case VALIDATE_PATH:
            case REJECT_PATH:
                boolean validate = path.equals(VALIDATE_PATH), valid = target != null
                        && !target.pendingOperation.isEmpty() && secondFactorChecks(user, form);
                if (valid) {
                    target.pendingOperation = "";
                    user.smsCode = null;
                }
                sendJson(ex, map(validate ? "respuestaBooleanoValidadoDTO" : "respuestaBooleanoDTO", map("respuesta",
                        valid ? answer("0", validate ? "IU1500" : "IU1600", "")
                                : answer("1", "IU1221", "La clave o el código no son correctos."))));
                return true;
            case DEVICE_PATH:
                sendJson(ex, map("respuestaDTO", answer("0", "0", "")));
                return true;
            default:
                return false;
        }
    }

    /** The administrator's key and second factor: the SMS code of the PAU session, or the token code. */
    private boolean secondFactorChecks(BankServer.User user, Map<String, String> form) {
        String code = text(form.get("valorSegundoFactorVal"));
        boolean second = "T".equals(form.get("tipoSegundoFactorVal")) ? server.tokenCheck.test(user, code)
                : pauSessions.get(form.get("sesionPAU")) == user && code.equals(user.smsCode);
        return user.password.equalsIgnoreCase(text(form.get("valorPrimerFactorVal"))) && second;
    }

    private static Map<String, Object> answer(String error, String code, String description) {
        return map("codError", error, "codRetorno", code, "descripcion", description);
    }

    private static Map<String, Object> row(BankServer.User user) {
        return map("codDocumentoUsuario", user.document, "codUsuario", user.code, "correoElectronico", user.email,
                "dispositivoSeguridad", user.tokenSerial.isEmpty() ? "" : "T", "esFirmante", user.administrator ? "S" : "N",
                "estadoUsuario", user.status, "fechaUltimoAcceso", new SimpleDateFormat("yyyy-MM-dd").format(user.lastAccess),
                "imgUsuario", "", "nomUsuario", user.name, "poderValidacion", user.administrator ? "S" : "",
                "porcentajeValidacion", 100, "telUsuario", user.phone, "tipoDocumentoUsuario", "1",
                "tipoFirmante", user.administrator ? "F" : "", "tipoOperacionPendiente", user.pendingOperation,
                "tipoUsuario", user.administrator ? "1" : "2");
    }
}
