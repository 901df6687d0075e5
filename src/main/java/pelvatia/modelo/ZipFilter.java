package pelvatia.modelo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter that lets through folders and files whose names end in .zip, in any case.
 */
public class ZipFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
    }

    public String getDescription() {
        return "Archivos ZIP (*.zip)";
    }
}
