package imagenes;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Loads the program's images from its own classpath, where they sit beside this class.
 */
public class ManagerImagen {

    public Image getImageFromJAR(String nombre) {
        return Toolkit.getDefaultToolkit().getImage(getClass().getResource(nombre));
    }
}
