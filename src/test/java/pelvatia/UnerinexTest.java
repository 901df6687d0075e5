/*
 * Tests run the Unerinex window and the Unir joiner on hourly ZIP files written into a temporary
 * folder. They check the merged N, M and O files, the warnings in union.txt, the error codes, and
 * how file selection behaves. One window is built once on the event thread and shared by every
 * test, and its private fields are read by reflection. Helpers build the ZIPs, call Unir.generar
 * on the test thread and poll for dialogs, so each Swing step waits for the one before it.
 */
package pelvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelvatia.modelo.Unir;

public class UnerinexTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, so outputs from one test never satisfy
     * another's assertions.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private static Unerinex ventana;

    @BeforeClass
    public static void abrirVentana() throws Exception {
        // Built on the event thread; static, so its list, label and thread fields carry over
        // between tests.
        SwingUtilities.invokeAndWait(() -> ventana = new Unerinex());
    }

    @Test
    public void uneTresArchivosHorarios() throws Exception {
        // C stores its entries under sub/ inside its zip, yet its bodies still appear in the
        // joined files below.
        File a = hora('A', "NMO"), b = hora('B', "NMO"), c = hora('C', "NMO", "sub/");

        assertEquals(Unir.OK, unir(a, b, c));

        // The expected N file keeps A's header and appends every body, while O takes TIME OF LAST
        // OBS from C and has no # OF SATELLITES line.
        assertEquals("N A PGM / RUN BY / DATE\r\nN A TIME OF FIRST OBS\r\nN A TIME OF LAST OBS\r\nN A # OF SATELLITES\r\n"
                + "END OF HEADER\r\nN A BODY\r\nN B BODY\r\nN C BODY\r\n", leer("ABCD0010.23N"));
        assertEquals("O A PGM / RUN BY / DATE\r\nO A TIME OF FIRST OBS\r\nO C TIME OF LAST OBS\r\n"
                + "END OF HEADER\r\nO A BODY\r\nO B BODY\r\nO C BODY\r\n", leer("ABCD0010.23O"));
        assertEquals("M C PGM / RUN BY / DATE\r\nM C TIME OF FIRST OBS\r\nM C TIME OF LAST OBS\r\nM C # OF SATELLITES\r\n"
                + "END OF HEADER\r\nM C BODY\r\n", leer("ABCD0010.23M"));
        // The join leaves no combined zip behind and does not delete the source zips.
        assertFalse(new File(carpeta.getRoot(), "ABCD001A-ABCD001C.zip").exists());
        assertTrue(a.exists() && b.exists() && c.exists());
    }

    @Test
    public void avisaDeHoraYArchivoFaltantesEnUnionTxt() throws Exception {
        File a = hora('A', "NMO"), c = hora('C', "NO");
        // The join runs on another thread so this one can find and close the alert it shows before
        // reading the result.
        FutureTask<Integer> union = new FutureTask<>(() -> unir(a, c));
        new Thread(union).start();
        JDialog alerta = dialogo();
        SwingUtilities.invokeAndWait(alerta::dispose);

        // union.txt must name the missing hour B zip and C's missing M file, and no M output is
        // written.
        assertEquals(Unir.OK, (int) union.get());
        String avisos = leer("union.txt");
        assertTrue(avisos, avisos.contains("ERROR : Archivo No Existe ABCD001B.zip\r\n"));
        assertTrue(avisos, avisos.contains("ERROR : Archivo No Existe ABCD001C.23M\r\n"));
        assertFalse(new File(carpeta.getRoot(), "ABCD0010.23M").exists());
        assertTrue(new File(carpeta.getRoot(), "ABCD0010.23N").exists());
    }

    @Test
    public void uneUnArchivoQueContieneLosHorarios() throws Exception {
        File a = hora('A', "NMO"), b = hora('B', "NMO");
        // Named after its first and last hours, holding both hours' files under sub/.
        File externo = new File(carpeta.getRoot(), "ABCD001A-ABCD001B.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(externo))) {
            for (File f : new File[] {a, b}) {
                z.putNextEntry(new ZipEntry("sub/" + f.getName()));
                z.write(Files.readAllBytes(f.toPath()));
            }
        }
        // With the originals gone, only the combined zip can supply the data.
        a.delete();
        b.delete();

        assertEquals(Unir.OK, unir(externo));
        assertTrue(leer("ABCD0010.23O").endsWith("END OF HEADER\r\nO A BODY\r\nO B BODY\r\n"));
        assertTrue(new File(carpeta.getRoot(), "ABCD0010.23N").exists() && new File(carpeta.getRoot(), "ABCD0010.23M").exists());
        assertFalse(a.exists() || b.exists());
        assertTrue(externo.exists());
    }

    @Test
    public void unaUnionInterrumpidaNoEscribeNada() throws Exception {
        File a = hora('A', "NMO"), b = hora('B', "NMO");
        // The flag is set before the call so Unir finds the thread already interrupted.
        Thread.currentThread().interrupt();
        try {
            assertEquals(Unir.ERR_HILO_INTERRUMPIDO, unir(a, b));
        } finally {
            // Clears the flag so later tests and JUnit do not inherit it.
            Thread.interrupted();
        }
        assertFalse(new File(carpeta.getRoot(), "ABCD0010.23O").exists());
        assertFalse(new File(carpeta.getRoot(), "TEMPO.DAT").exists());
        assertFalse(new File(carpeta.getRoot(), "ABCD001A-ABCD001B.zip").exists());
    }

    @Test
    public void archivosQueNoSonZipDanErrorDeEntradaSalida() throws Exception {
        // Upper-case .ZIP names whose contents are plain text.
        File a = carpeta.newFile("ABCD001A.ZIP"), b = carpeta.newFile("ABCD001B.ZIP");
        Files.writeString(a.toPath(), "no es zip");
        Files.writeString(b.toPath(), "no es zip");

        assertEquals(Unir.ERR_IO, unir(a, b));
    }

    @Test
    public void laSeleccionAdmiteSoloUnaEstacion() throws Exception {
        // W belongs to station WXYZ, unlike the ABCD hours.
        File a = hora('A', "NMO"), b = hora('B', "NMO"), w = carpeta.newFile("WXYZ001A.ZIP");
        JList<?> lista = campo("LsArchivos");
        JLabel ruta = campo("labRuta");

        // Mixing stations brings up an error dialog and leaves the list empty and the path label
        // blank.
        seleccionar(a, w);
        JDialog error = dialogo();
        SwingUtilities.invokeAndWait(error::dispose);
        // An empty task queued after the dispose runs only once every earlier event is handled, so
        // the checks see the final state.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, lista.getModel().getSize());
        assertEquals("", ruta.getText());

        seleccionar(a, b);
        SwingUtilities.invokeAndWait(() -> { });
        // Index 1 holds the second selected file.
        assertEquals("ABCD001B.ZIP", lista.getModel().getElementAt(1));
        assertEquals(carpeta.getRoot().getPath(), ruta.getText());

        // A cancelled chooser keeps the files that the list shows for the join.
        JButton unir = campo("jButton1");
        JFileChooser fc = selector();
        SwingUtilities.invokeAndWait(fc::cancelSelection);
        SwingUtilities.invokeAndWait(unir::doClick);
        JDialog unidos = dialogo();
        SwingUtilities.invokeAndWait(unidos::dispose);
        ((Thread) campo("thread")).join();
        assertTrue(new File(carpeta.getRoot(), "ABCD0010.23O").exists());
    }

    @Test
    public void calculaTiempoEnHorasMinutosYSegundos() {
        // 3725 seconds is 3600 + 120 + 5, giving 1 hour, 2 minutes and 5 seconds.
        assertEquals("1 horas 2 minutos 5 segundos", ventana.calculaTiempo(3725));
        assertEquals("0 segundos", ventana.calculaTiempo(0));
    }

    private File hora(char letra, String tipos) throws IOException {
        return hora(letra, tipos, "");
    }

    /** Writes ABCD001x.ZIP holding ABCD001x.23N, M and O, as many as tipos names, under carpetaInterna. */
    private File hora(char letra, String tipos, String carpetaInterna) throws IOException {
        // For example, letter A gives ABCD001A.ZIP, with entries ABCD001A.23N and so on, whose
        // lines start with "N A ".
        File zip = carpeta.newFile("ABCD001" + letra + ".ZIP");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (char tipo : tipos.toCharArray()) {
                z.putNextEntry(new ZipEntry(carpetaInterna + "ABCD001" + letra + ".23" + tipo));
                String t = tipo + " " + letra + " ";
                z.write((t + "PGM / RUN BY / DATE\r\n" + t + "TIME OF FIRST OBS\r\n" + t + "TIME OF LAST OBS\r\n"
                        + t + "# OF SATELLITES\r\nEND OF HEADER\r\n" + t + "BODY\r\n").getBytes());
            }
        }
        return zip;
    }

    private int unir(File... archivos) {
        // A new JProgressBar is passed, and the test thread is the one Unir is given.
        return new Unir(ventana, Thread.currentThread()).generar(archivos, new JProgressBar());
    }

    private String leer(String nombre) throws IOException {
        return Files.readString(new File(carpeta.getRoot(), nombre).toPath());
    }

    /** Clicks "Selecciona archivos" and approves these files in its chooser. */
    private void seleccionar(File... archivos) throws Exception {
        JFileChooser fc = selector();
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFiles(archivos);
            fc.approveSelection();
        });
    }

    /** Clicks "Selecciona archivos" and returns the chooser it shows. */
    private JFileChooser selector() throws Exception {
        JButton boton = campo("jButton2");
        // invokeLater leaves this thread free to look for the chooser's dialog while the click is
        // still being handled.
        SwingUtilities.invokeLater(boton::doClick);
        // The chooser is taken as the dialog content pane's first component.
        return (JFileChooser) dialogo().getContentPane().getComponent(0);
    }

    /** Waits for a dialog on screen. */
    private static JDialog dialogo() throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, so it gives up after about 10 seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("ningún diálogo se mostró");
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(String nombre) throws Exception {
        // getDeclaredField finds only fields declared in Unerinex itself, so the names must match
        // its private fields exactly.
        Field f = Unerinex.class.getDeclaredField(nombre);
        f.setAccessible(true);
        return (T) f.get(ventana);
    }
}
