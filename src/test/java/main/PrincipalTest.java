/*
 * Drives the real JavaFX window end to end against a Python printer script. Each test starts the
 * script, which creates a path and writes whatever it receives to a file, then builds the window
 * with that path in its text field. Tests fire buttons by their label and check the function and
 * return labels and the recorded bytes. The fields are set per test by inicia, which must run
 * before any button press. fecha closes the port and stops the script after each test, and every
 * access to the controls runs on the FX thread through noFX.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the real window with the printer stand-in (stubs/printer.py) named in its Port field,
 * presses its buttons and reads its labels and what the printer received.
 */
class PrincipalTest {

    /**
     * Fifteen copies of a line ending in newline then carriage return, encoded as US-ASCII
     * wherever a test expects sent text.
     */
    static final String LINHAS = "Bematech MP2032 Test\n\r".repeat(15);

    /**
     * JUnit gives each test a new temporary directory, so the printer path and output file never
     * carry over between tests.
     */
    @TempDir
    Path pasta;
    Principal janela;
    Process impressora;
    Path saida;

    @BeforeAll
    static void iniciaJavaFX() {
        // Platform.startup may run only once per JVM, hence the static BeforeAll; the runnable is
        // empty because each test builds its own window.
        Platform.startup(() -> {
        });
    }

    /** Starts the printer stand-in with these options, then the window. */
    private void inicia(String... opcoes) throws Exception {
        // The script is told to create this path, and the window later opens it as its port.
        Path link = pasta.resolve("printer");
        saida = pasta.resolve("printed.bin");
        List<String> comando = new ArrayList<>(List.of("python3", "stubs/printer.py", link.toString(), saida.toString()));
        comando.addAll(List.of(opcoes));
        impressora = new ProcessBuilder(comando).inheritIO().start();
        // Polls up to 100 times at 50 ms, about 5 seconds, for the script to create the path; if
        // it never appears the loop just ends and the test goes on.
        for (int i = 0; i < 100 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        janela = new Principal();
        // The Stage must be built on the FX thread; checked exceptions from start are wrapped so
        // the Runnable can throw them and tarefa.get reports them.
        noFX(() -> {
            try {
                janela.start(new Stage());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            // Set after start, because start is what builds the text field.
            no(TextField.class).setText(link.toString());
        });
    }

    @AfterEach
    void fecha() throws Exception {
        // Closing before stopping the script releases the path; pressing it when nothing is open
        // only shows a return of 0.
        aperta("Close Port");
        impressora.destroy();
        // Waits so the next test never starts while this script is still running.
        impressora.waitFor();
    }

    /**
     * Blocks the calling test thread until the action has run on the FX thread; a failure surfaces
     * from get, and get times out after 10 seconds.
     */
    private static void noFX(Runnable acao) throws Exception {
        FutureTask<Void> tarefa = new FutureTask<>(acao, null);
        Platform.runLater(tarefa);
        tarefa.get(10, TimeUnit.SECONDS);
    }

    /**
     * Searches only the children of lblFuncao's parent and returns the first of the given type;
     * throws NoSuchElementException when none matches.
     */
    private <T extends Node> T no(Class<T> tipo) {
        return janela.lblFuncao.getParent().getChildrenUnmodifiable().stream()
                .filter(tipo::isInstance).map(tipo::cast).findFirst().orElseThrow();
    }

    /**
     * Fires every button whose text matches exactly; a label with no match fires nothing and fails
     * no assertion here.
     */
    private void aperta(String texto) throws Exception {
        noFX(() -> janela.lblFuncao.getParent().getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button b && b.getText().equals(texto))
                .forEach(n -> ((Button) n).fire()));
    }

    private void confere(String funcao, int retorno) {
        assertEquals("Function: " + funcao, janela.lblFuncao.getText());
        assertEquals("Return: " + retorno, janela.lblRetornoFuncao.getText());
    }

    /** What the printer received, once it holds at least the expected count of bytes. */
    private void confereImpresso(byte[]... partes) throws Exception {
        ByteArrayOutputStream esperado = new ByteArrayOutputStream();
        for (byte[] parte : partes) {
            esperado.writeBytes(parte);
        }
        // Waits up to about 5 seconds for the file to reach the expected size, then compares
        // exactly, so extra bytes also fail; with no parts the expected size is 0 and the check
        // runs at once.
        for (int i = 0; i < 100 && Files.size(saida) < esperado.size(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(esperado.toByteArray(), Files.readAllBytes(saida));
    }

    private void abrePorta() throws Exception {
        aperta("Open Port");
        confere("IniciaPorta", 1);
    }

    @Test
    void configurePrinterTakesTheChosenModelAndRefusesNone() throws Exception {
        inicia();
        aperta("Configure Printer");
        confere("ConfiguraModeloImpressora", 0);
        // With no selection the button returned 0; after selecting index 6 it returns 1.
        noFX(() -> no(ComboBox.class).getSelectionModel().select(6));
        aperta("Configure Printer");
        confere("ConfiguraModeloImpressora", 1);
    }

    @Test
    void openPortOpensThePrinterAndRefusesAMissingPath() throws Exception {
        inicia();
        abrePorta();
        // This name is never created in the temporary directory, so opening it returns 0.
        noFX(() -> no(TextField.class).setText(pasta.resolve("missing").toString()));
        aperta("Open Port");
        confere("IniciaPorta", 0);
    }

    @Test
    void closePortClosesOnceAndNothingIsSentAfter() throws Exception {
        inicia();
        abrePorta();
        aperta("Close Port");
        confere("FechaPorta", 1);
        aperta("Close Port");
        confere("FechaPorta", 0);
        aperta("Cut Paper");
        confere("AcionaGuilhotina", 0);
        // No parts given, so the file must be empty: the cut after closing sent nothing.
        confereImpresso();
    }

    @Test
    void bematechTXSendsTheText() throws Exception {
        inicia();
        abrePorta();
        aperta("BematechTX");
        confere("BematechTX", 1);
        confereImpresso(LINHAS.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void printQRCodeSendsSizeCorrectionDataAndPrint() throws Exception {
        inicia();
        abrePorta();
        aperta("Print QRCode");
        confere("ImprimeCodigoQRCODE", 1);
        byte[] codigo = "http:\\partners.example".getBytes(StandardCharsets.US_ASCII);
        // The length byte is the data length plus the three bytes '1', 'P', '0'; the 22-byte code
        // gives 25, with the high byte 0.
        confereImpresso(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'C', 10},
                new byte[]{0x1D, '(', 'k', 3, 0, '1', 'E', '1'},
                new byte[]{0x1D, '(', 'k', (byte) (codigo.length + 3), 0, '1', 'P', '0'}, codigo,
                new byte[]{0x1D, '(', 'k', 3, 0, '1', 'Q', '0'});
    }

    @Test
    void cutPaperSendsAPartialCut() throws Exception {
        inicia();
        abrePorta();
        aperta("Cut Paper");
        confere("AcionaGuilhotina", 1);
        confereImpresso(new byte[]{0x1D, 'V', 1});
    }

    @Test
    void get23Answers23() throws Exception {
        // The port is never opened, so this answer does not depend on the printer.
        inicia();
        aperta("Get23");
        confere("Get23", 23);
    }

    @Test
    void comandoTXSendsEachJustification() throws Exception {
        inicia();
        abrePorta();
        aperta("ComandoTX (left)");
        confere("ComandoTX (left)", 1);
        aperta("ComandoTX (center)");
        confere("ComandoTX (center)", 1);
        aperta("ComandoTX (right)");
        confere("ComandoTX (right)", 1);
        // Each press sends its own three bytes, and the file holds them in the order pressed.
        confereImpresso(new byte[]{0x1B, 'a', 0, 0x1B, 'a', 1, 0x1B, 'a', 2});
    }

    @Test
    void formataTXWrapsTheTextInBoldAndDoubleWidth() throws Exception {
        inicia();
        abrePorta();
        aperta("FormataTX");
        confere("FormataTX", 1);
        confereImpresso(new byte[]{0x1B, 'E', 1, 0x1D, '!', 0x10}, LINHAS.getBytes(StandardCharsets.US_ASCII),
                new byte[]{0x1B, 'E', 0, 0x1D, '!', 0});
    }

    @Test
    void printerStatusShowsThePaperOut() throws Exception {
        // The option is passed on to the script, which then reports a status that the window shows
        // as 0x72.
        inicia("--paper-out");
        abrePorta();
        aperta("Printer Status");
        confere("Ler Status", 0x72);
    }

    @Test
    void drawerStatusShowsTheDrawerOpen() throws Exception {
        inicia("--drawer-open");
        abrePorta();
        aperta("Drawer Status");
        confere("Ler Status Gaveta", 0x16);
    }

    @Test
    void statusWithThePortClosedFails() throws Exception {
        // The port is never opened, so reading the status returns 0.
        inicia();
        aperta("Printer Status");
        confere("Ler Status", 0);
    }
}
