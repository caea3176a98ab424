/*
 * Builds a one-window JavaFX test panel whose buttons each call one function of a native printer
 * library through JNA and report the result. start loads the library into the static bemalib
 * field, then wires every button to a handler that makes one native call. The handler stores the
 * int result in the shared static retorno and catches any Exception into a local message. Each
 * handler ends by passing the function name, retorno and that message to SetReturnLabel, which
 * rewrites the two labels on the top row. The code itself enforces no order between the buttons.
 */
package main;

import com.sun.jna.Native;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class Principal extends Application {

    /**
     * Evaluated once at class load and lowercased so the "win" test in start ignores case, e.g.
     * "Windows 10" becomes "windows 10" and matches.
     */
    private static String OS = (System.getProperty("os.name")).toLowerCase();

    /**
     * Proxy produced by JNA in start; it is null until start runs, and every handler dereferences
     * it.
     */
    static bemajava bemalib;
    /**
     * Shared by every handler. A call that throws leaves the previous call's value here; the label
     * then shows the error instead.
     */
    static int retorno;

    /**
     * Instance fields rather than locals so SetReturnLabel can update them from any handler.
     */
    Label lblFuncao = new Label("Function: ");
    Label lblRetornoFuncao = new Label("Return: ");

    public static void main(String[] args) {
        // The no-argument launch uses this class as the Application and does not forward args;
        // JavaFX then calls start on its application thread.
        launch();
    }

    @Override
    public void start(Stage palco) throws Exception {

        // Any OS name containing "win" counts as Windows; the same flag also picks the COM-style
        // default port below.
        boolean isWindows = OS.indexOf("win") >= 0;
        String lib = isWindows ? "lib\\" : "";

        // JNA binds each bemajava method to the native function of the same name. On Windows the
        // name gets a lib\ folder prefix; elsewhere the bare name is passed. If loading throws,
        // the exception leaves start and no window is shown.
        bemalib = Native.loadLibrary(lib + "mp2032", bemajava.class);

        Label lblPrinterModel = new Label("Printer Model:");
        // The list order matters: the selected position, counted from 0, is what gets sent as the
        // model number.
        ObservableList<String> options
                = FXCollections.observableArrayList(
                        "MP20 TH, MP2000 CI, MP2000 TH", 
                        "MP20 MI e MP20 CI", 
                        "Blocos térmicos (com comunicacao serial DTR/DSR)", 
                        "Bloco 112 mm", 
                        "ThermalKiosk", 
                        "MP-4000 TH", 
                        "MP-4200 TH (with control of CTS/RTS)", 
                        "MP-4200 TH (with control of DSR)",
                        "MP-2500 TH"
                );

        // Raw ComboBox type; only its selection index is ever read.
        final ComboBox cbbPrinterModel = new ComboBox(options);

        Button btnConfigPrinter = new Button("Configure Printer");
        btnConfigPrinter.setMaxWidth(Double.MAX_VALUE);
        btnConfigPrinter.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Runs on the JavaFX application thread, so the window stays unresponsive until
                // the native call returns; msg stays empty unless the call throws.
                String msg = "";

                try {
                    // With nothing selected the index is -1, and that value is passed on
                    // unchanged.
                    int indexSelected = cbbPrinterModel.getSelectionModel().getSelectedIndex();
                    retorno = bemalib.ConfiguraModeloImpressora(indexSelected);
                } catch (Exception ex) {
                    // Only Exception subtypes are caught, here as in every handler; a null message
                    // is kept as null.
                    msg = ex.getMessage();
                }

                SetReturnLabel("ConfiguraModeloImpressora", retorno, msg);
            }
        });

        Label lblPorta = new Label("Port: ");
        // The default port text depends on the OS test; whatever the field holds at click time is
        // what gets sent.
        final TextField fldPorta = new TextField(isWindows ? "COM5" : "/dev/ttyS49");

        Button btnOpenPort = new Button("Open Port");
        btnOpenPort.setMaxWidth(Double.MAX_VALUE);
        btnOpenPort.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    // The field is read on each click, so edits take effect without restarting.
                    retorno = bemalib.IniciaPorta(fldPorta.getText());
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("IniciaPorta", retorno, msg);
            }
        });

        Button btnClosePort = new Button("Close Port");
        btnClosePort.setMaxWidth(Double.MAX_VALUE);
        btnClosePort.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    retorno = bemalib.FechaPorta();
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("FechaPorta", retorno, msg);
            }
        });

        Button btnBematechTX = new Button("BematechTX");
        btnBematechTX.setMaxWidth(Double.MAX_VALUE);
        btnBematechTX.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    // The payload is fifteen identical lines, each ending in "\n\r", sent as one
                    // string in a single call.
                    retorno = bemalib.BematechTX("Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r");
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("BematechTX", retorno, msg);
            }
        });

        Button btnPrintQRCode = new Button("Print QRCode");
        btnPrintQRCode.setMaxWidth(Double.MAX_VALUE);
        btnPrintQRCode.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {

                    // These locals map in order onto ECL, Size, CodeType, QRCodeVersion and
                    // EncodingModes of the interface method.
                    int errorCorrectionLevel = 1;
                    int moduleSize = 10;
                    int codeType = 0;
                    int QRCodeVersion = 10;
                    int encodingModes = 1;
                    String codeQr = "http:\\partners.example";

                    retorno = bemalib.ImprimeCodigoQRCODE(
                            errorCorrectionLevel,
                            moduleSize,
                            codeType,
                            QRCodeVersion,
                            encodingModes,
                            codeQr
                    );

                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("ImprimeCodigoQRCODE", retorno, msg);

            }
        });

        Button btnCutPaper = new Button("Cut Paper");
        btnCutPaper.setMaxWidth(Double.MAX_VALUE);
        btnCutPaper.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    // Passes 1 as the modo argument.
                    retorno = bemalib.AcionaGuilhotina(1);
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("AcionaGuilhotina", retorno, msg);
            }
        });

        Button btnGet23 = new Button("Get23");
        btnGet23.setMaxWidth(Double.MAX_VALUE);
        btnGet23.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    // Takes no arguments; its int result is only displayed.
                    retorno = bemalib.Get23();
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("Get23", retorno, msg);
            }
        });

        Button btnComandoTXleft = new Button("ComandoTX (left)");
        btnComandoTXleft.setMaxWidth(Double.MAX_VALUE);
        btnComandoTXleft.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {

                    // ESC a n: set justification (0 = left, 1 = center, 2 = right)
                    byte[] comm = new byte[]{0x1B, 0x61, 0};

                    // Sends the three bytes together with their length, 3; the native side
                    // receives the array and a count rather than a string.
                    retorno = bemalib.ComandoTX(comm, comm.length);

                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("ComandoTX (left)", retorno, msg);

            }
        });

        Button btnComandoTXcenter = new Button("ComandoTX (center)");
        btnComandoTXcenter.setMaxWidth(Double.MAX_VALUE);
        btnComandoTXcenter.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {

                    // Only the last byte differs from the left-align handler.
                    byte[] comm = new byte[]{0x1B, 0x61, 1};

                    retorno = bemalib.ComandoTX(comm, comm.length);

                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("ComandoTX (center)", retorno, msg);

            }
        });

        Button btnComandoTXright = new Button("ComandoTX (right)");
        btnComandoTXright.setMaxWidth(Double.MAX_VALUE);
        btnComandoTXright.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {

                    byte[] comm = new byte[]{0x1B, 0x61, 2};

                    retorno = bemalib.ComandoTX(comm, comm.length);

                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("ComandoTX (right)", retorno, msg);

            }
        });

        Button btnFormataTX = new Button("FormataTX");
        btnFormataTX.setMaxWidth(Double.MAX_VALUE);
        btnFormataTX.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {

                    // The trailing ints fill Negrito=2, Italico=0, Sublinhado=0, Expandido=1 and
                    // Autenticar=1 in the interface's parameter order; the text is the same
                    // fifteen lines that BematechTX sends.
                    retorno = bemalib.FormataTX(
                            "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r"
                            + "Bematech MP2032 Test\n\r",
                            2, 0, 0, 1, 1
                    );

                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("FormataTX", retorno, msg);

            }
        });

        Button btnLerStatus = new Button("Printer Status");
        btnLerStatus.setMaxWidth(Double.MAX_VALUE);
        btnLerStatus.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    // The raw int is shown as a plain decimal with no further decoding, as in the
                    // drawer-status handler.
                    retorno = bemalib.Le_Status();
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                // The label text differs from the Java method name Le_Status.
                SetReturnLabel("Ler Status", retorno, msg);
            }
        });

        Button btnLerStatusGaveta = new Button("Drawer Status");
        btnLerStatusGaveta.setMaxWidth(Double.MAX_VALUE);
        btnLerStatusGaveta.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                String msg = "";

                try {
                    retorno = bemalib.Le_Status_Gaveta();
                } catch (Exception ex) {
                    msg = ex.getMessage();
                }

                SetReturnLabel("Ler Status Gaveta", retorno, msg);
            }
        });

        GridPane gridpane = new GridPane();
        gridpane.setHgap(10);
        gridpane.setVgap(12);
        gridpane.setAlignment(Pos.BASELINE_LEFT);
        // Translation shifts the grid on screen without changing its layout size.
        gridpane.setTranslateX(20);
        gridpane.setTranslateY(10);
        gridpane.setStyle("-fx-background-color: whitesmoke;");

        // Four fixed 118 px columns plus three 10 px gaps take 4*118 + 3*10 = 502 px; with the 20
        // px X shift the grid reaches 522 px, inside the 540 px scene width.
        int colW = 118;

        ColumnConstraints col1 = new ColumnConstraints(colW);
        ColumnConstraints col2 = new ColumnConstraints(colW);
        ColumnConstraints col3 = new ColumnConstraints(colW);
        ColumnConstraints col4 = new ColumnConstraints(colW);

        gridpane.getColumnConstraints().addAll(col1, col2, col3, col4);

        // Arguments are node, column, row, then optional column and row spans; the function label
        // spans columns 0 to 2 so long names fit before the return label in column 3.
        gridpane.add(lblFuncao, 0, 0, 3, 1);
        gridpane.add(lblRetornoFuncao, 3, 0);

        gridpane.add(lblPrinterModel, 0, 1);
        gridpane.add(cbbPrinterModel, 1, 1, 2, 1);
        gridpane.add(btnConfigPrinter, 3, 1);

        gridpane.add(lblPorta, 0, 2);
        gridpane.add(fldPorta, 1, 2);
        gridpane.add(btnOpenPort, 2, 2);
        gridpane.add(btnClosePort, 3, 2);

        gridpane.add(btnBematechTX, 0, 3);
        gridpane.add(btnPrintQRCode, 1, 3);
        gridpane.add(btnCutPaper, 2, 3);
        gridpane.add(btnGet23, 3, 3);

        gridpane.add(btnComandoTXleft, 0, 4);
        // The center button spans columns 1 and 2 so the three alignment buttons cover all four
        // columns.
        gridpane.add(btnComandoTXcenter, 1, 4, 2, 1);
        gridpane.add(btnComandoTXright, 3, 4);

        gridpane.add(btnFormataTX, 0, 5);
        gridpane.add(btnLerStatus, 1, 5, 2, 1);
        gridpane.add(btnLerStatusGaveta, 3, 5);

        // This is only the initial size; the stage stays resizable.
        Scene cena = new Scene(gridpane, 540, 230);
        palco.setTitle("Exemplo MP2032 Java");
        palco.setScene(cena);
        palco.show();

    }

    /**
     * Both labels are overwritten on every call, so only the most recent function and its return
     * value, or its error, are shown.
     */
    private void SetReturnLabel(String funcao, int retorno, String exception) {
        lblFuncao.setText("Function: " + funcao);
        // An empty message means the call returned normally; a caught exception whose message is
        // null yields "Error: null".
        lblRetornoFuncao.setText(
                "".equals(exception) ? "Return: " + retorno : "Error: " + exception);
    }
}
