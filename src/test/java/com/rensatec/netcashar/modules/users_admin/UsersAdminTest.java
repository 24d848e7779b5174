/*
 * Exercises the users-admin section end to end as an administrator, in the Spanish-Argentina
 * locale so the asserted texts match the app's language. Most tests log in through the login
 * helpers and then reach a user's detail via a helper. That helper filters the list by name and
 * opens the first match. From there they act through buttons found by their shown text or by view
 * id, and assert on the rendered screen text. Each test has its own server, so blocking, removing
 * or validating in one test leaves the others' data as it started.
 */
package com.rensatec.netcashar.modules.users_admin;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.login.NewPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bank.BankServer;
import bank.Start;

import static bank.Start.click;
import static bank.Start.item;
import static bank.Start.screen;
import static bank.Start.tap;
import static bank.Start.type;
import static com.rensatec.netcashar.modules.login.LoginFlowTest.login;
import static com.rensatec.netcashar.modules.login.LoginFlowTest.submit;
import static com.rensatec.netcashar.modules.signatures_and_files.SignaturesTest.lastSmsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Users admin from the start of an administrator whose only section it is: the list, a user's
 * detail, block, unblock, remove and the validation of a pending operation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR") // a phone set to the app's language
public class UsersAdminTest {
    private final BankServer server = new BankServer();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The users list filtered by a name, and the detail of the first user found. */
    private static Activity detail(Activity list, String name) throws Exception {
        type(list, R.id.searchUsersEditText, name);
        Start.settle();
        return item(list, R.id.listView, 0);
    }

    @Test
    public void unblockingAUserWithANewPasswordActivatesIt() throws Exception {
        // The first login uses a blocked user's credentials and must fail. The same form is then
        // reused for the administrator, whose only section lands on the users list.
        Activity form = login(server, "LUCIA", "CLAVE5");
        assertTrue(screen(form), screen(form).contains("No se pudo ingresar. Revisá tus datos (EAIL0004)."));
        Activity list = submit(form, "DSOSA", "CLAVE4");
        Activity unblock = tap(detail(list, "Lucía"), "Desbloquear usuario");
        // Ticking the checkbox makes the unblock send the new password typed below, with its
        // confirmation matching.
        click(unblock, R.id.changePasswordCheckBox);
        type(unblock, R.id.newPasswordEditText, "NUEVA026");
        type(unblock, R.id.newPasswordConfirmationEditText, "NUEVA026");
        list = click(unblock, R.id.unblockButton);
        assertTrue(screen(list), screen(list).contains("El usuario fue desbloqueado."));

        // Menu, logout, then confirmation with "Sí" returns to the login form. The change-user
        // link is needed to enter a different user than the one remembered.
        form = tap(click(tap(list, "Menú"), R.id.logoutButton), "Sí");
        form = click(form, R.id.changeUserTextView);
        // With the new password the unblocked user now gets the new-password screen instead of the
        // login error seen at the start.
        assertEquals(NewPasswordActivity.class, submit(form, "LUCIA", "NUEVA026").getClass());
    }

    @Test
    public void aNewMessageToAUserIsSentWithItsSubject() throws Exception {
        Activity compose = tap(detail(login(server, "DSOSA", "CLAVE4"), "Bruno"), "Nuevo mensaje");
        type(compose, R.id.subjectEditText, "Turno de firma");
        type(compose, R.id.messageEditText, "El viernes a las 10.");
        // The screen text must begin with the recipient, the subject and the body, in that order
        // and one per line.
        assertTrue(screen(compose), screen(compose).startsWith("Bruno Díaz\nTurno de firma\nEl viernes a las 10."));
        Activity sent = tap(compose, "Enviar");
        assertTrue(screen(sent), screen(sent).contains("El mensaje se envió correctamente."));
    }

    @Test
    public void blockingAUserBlocksIt() throws Exception {
        Activity list = tap(detail(login(server, "DSOSA", "CLAVE4"), "Bruno"), "Bloquear usuario");
        assertTrue(screen(list), screen(list).contains("El usuario fue bloqueado."));

    }

    @Test
    public void removingAUserRemovesIt() throws Exception {
        Activity list = tap(detail(login(server, "DSOSA", "CLAVE4"), "Carla"), "Eliminar usuario");
        assertTrue(screen(list), screen(list).contains("El usuario fue eliminado."));
    }

    @Test
    public void searchingUsersWithPendingOperationsFindsThem() throws Exception {
        Activity search = tap(login(server, "DSOSA", "CLAVE4"), "Quiero…");
        search = tap(search, "Filtrar usuarios");
        ((Spinner) Start.shownView(search).findViewById(R.id.pendingOpsSpinner)).setSelection(1);
        Activity results = click(search, R.id.searchButton);

        // The result must list the user with a pending operation and leave out a user without one.
        assertTrue(screen(results), screen(results).contains("Martín Rey"));
        assertFalse(screen(results), screen(results).contains("Bruno Díaz"));
    }

    @Test
    public void aPendingAccessPasswordChangeIsNamedSo() throws Exception {
        // The pending operation is written on the server's user record before login, so the detail
        // screen loads it.
        server.users.get("MARTIN").pendingOperation = "X";
        Activity pending = tap(detail(login(server, "DSOSA", "CLAVE4"), "Martín"), "Procesar operación");
        assertTrue(screen(pending), screen(pending).contains("Cambio de clave de acceso"));
    }

    @Test
    public void validatingAPendingOperationNeedsTheSmsCode() throws Exception {
        Activity form = tap(tap(detail(login(server, "DSOSA", "CLAVE4"), "Martín"), "Procesar operación"), "Validar operación");
        form = click(form, R.id.smsRadioButton);
        form = click(form, R.id.smsButton);
        type(form, R.id.userPassEditText, "CLAVE4");
        // A wrong code is submitted first. The error must appear and the form must stay usable for
        // the retry with the real code.
        type(form, R.id.smsEditText, "000000");
        form = click(form, R.id.executeButton);
        assertTrue(screen(form), screen(form).contains("No se pudo validar la operación (IU1221)."));

        type(form, R.id.smsEditText, lastSmsCode(server));
        Activity done = click(form, R.id.executeButton);
        assertTrue(screen(done), screen(done).contains("La operación fue validada."));
        // After validation the option to validate must be gone from the screen.
        assertFalse(screen(done), screen(done).contains("Validar operación"));
    }

    @Test
    public void doneOnTheKeyFieldValidatesThePendingOperation() throws Exception {
        Activity form = tap(tap(detail(login(server, "DSOSA", "CLAVE4"), "Martín"), "Procesar operación"), "Validar operación");
        form = click(form, R.id.smsRadioButton);
        form = click(form, R.id.smsButton);
        type(form, R.id.smsEditText, lastSmsCode(server));
        // Here the password is typed last, so the Done action below comes from the field that was
        // just filled.
        type(form, R.id.userPassEditText, "CLAVE4");
        ((EditText) Start.shownView(form).findViewById(R.id.userPassEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done action starts the next screen itself, so the activity it opened is taken with
        // follow rather than returned by a click helper.
        Activity done = Start.follow();
        assertTrue(screen(done), screen(done).contains("La operación fue validada."));
    }
}
