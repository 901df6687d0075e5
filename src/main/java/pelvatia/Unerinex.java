package pelvatia;

import imagenes.ManagerImagen;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.GregorianCalendar;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pelvatia.modelo.HiloGenerarArchivos;
import pelvatia.modelo.SwingProgressBarExample;
import pelvatia.modelo.Unir;
import pelvatia.modelo.ZipFilter;

/**
 * Main window: the user picks ZIP files of one station, and the join runs on a background thread.
 * The same button starts the join and offers to cancel it.
 */
public class Unerinex extends javax.swing.JFrame {

    private Thread thread;
    private HiloGenerarArchivos hilo;
    private ImageIcon iprocesar;
    private ImageIcon iprocesando;
    private Image procesar;
    private Image procesando;
    private Image logo;
    private JFileChooser fc;
    String ultimoPath = null;
    final SwingProgressBarExample it = new  SwingProgressBarExample();

    public Unerinex() {
        
        initComponents();
        this.setTitle("UNERINEX Versión 5");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setLocationRelativeTo(null);
        // A single hilo is built here and reused by every thread that accionProcesar starts.
        hilo=new HiloGenerarArchivos(this);
        this.ProgressBar.setVisible(false);
        ManagerImagen mi = new ManagerImagen();
        this.procesar = mi.getImageFromJAR("32.png");
        this.procesando = mi.getImageFromJAR("indicator.gif");
        this.logo = mi.getImageFromJAR("InegiLogo.png");   
        this.iprocesar = new ImageIcon(this.procesar);
        this.iprocesando = new ImageIcon(this.procesando);    
        this.setIconImage(this.logo);    
        jButton1.setIcon(this.iprocesar);
        add(it);
        
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButton1 = new JButton();
        ProgressBar = new JProgressBar();
        jScrollPane1 = new JScrollPane();
        LsArchivos = new JList();
        jLabel2 = new JLabel();
        jButton2 = new JButton();
        jButton3 = new JButton();
        labRuta = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem3 = new JMenuItem();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jButton1.setText("Unir archivos");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(LsArchivos);

        jLabel2.setText("Archivos RINEX:");

        jButton2.setText("Selecciona archivos");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Cerrar");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jMenu1.setText("Archivo");

        jMenuItem1.setText("Unir Archivos");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Salir");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Ayuda");

        jMenuItem3.setText("Manual usuario");
        jMenuItem3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(ProgressBar, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
                    .add(labRuta)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jButton1, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, 164, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jButton3, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                            .add(jButton2)))
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 467, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel2)
                    .add(jButton2))
                .add(5, 5, 5)
                .add(labRuta)
                .add(18, 18, 18)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 205, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButton1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                    .add(jButton3, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(ProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        pack();
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {

        accionProcesar();

    }

    private void jButton1ActionPerformed(ActionEvent evt) {

        accionProcesar();
    }

    //Método que permite seleccionar archivos ZIPs con los archivos RINEX comprimidos
    private void jButton2ActionPerformed(ActionEvent evt) {
        //Creamos el objeto fc como JfileChooser
        // A local chooser, so a cancelled dialog keeps the last approved one, whose files the list
        // shows and the join reads.
        JFileChooser fc = new JFileChooser(ultimoPath);
        //Cambiamos el título del diálogo de selección
        fc.setDialogTitle("Abrir Archivos ZIP");
        //Permitimos que se elijan varios archivos a la vez
        fc.setMultiSelectionEnabled(true);
        //Definimos el tipo de archivo que puede elegirse
        fc.addChoosableFileFilter(new ZipFilter());
        //Permitimos que se elijan archivos y directorios
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        //Mostramos el diálogo de apertura; si se cancela no hay nada que cargar
        if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
            return;
        }
        this.fc = fc;

        //Hacemos un modelo del objeto lista en la interfaz en el cual vamos a acumular los nombres de archivos
        
        DefaultListModel modelo = new DefaultListModel<>();
        //Obtenemos la ruta del archivo seleccionado
        labRuta.setText(fc.getSelectedFile().getParent());
        String estacion = null;

        //Recorrer la lista de archivos seleccionados
        for (File f : fc.getSelectedFiles()) {
           //Obtenemos la estación del primer archivo, que sirve de referencia para todos
           if(estacion==null){
               // The first selected file sets the station from its first four characters; a
               // shorter name is taken whole.
               estacion=f.getName().substring(0, Math.min(4, f.getName().length()));
           }
           
          //Obtenemos el nombre de la Estación desde el nombre de cada archivo
           String inicio=f.getName().substring(0, Math.min(4, f.getName().length()));
           //Verificamos si coincide con la del primer zip seleccionado
           if(!estacion.equals(inicio)){
               //Si no coincide mostramos un mensaje y el modelo se limpia   
               JOptionPane.showMessageDialog(null,"El archivo "+f.getName()+" no corresponde a la estación "+estacion+", sólo se pueden\n"
                       + "unir archivos correspondientes a la misma estación.\nRepita la operación eliminando dicho archivo de la selección.","Error",JOptionPane.ERROR_MESSAGE);
               // Clearing the model leaves the list empty, and an empty list is what stops
               // accionProcesar from starting a join with this mixed selection.
               modelo.clear();
               //Y limpiamos tambien la ruta
               labRuta.setText("");                   
               // The loop stops at the first mismatch, so later files are not checked and no
               // dialog repeats.
               break;
           }
           //En caso de que todos sean correctos se agrega al modelo
           modelo.addElement(f.getName());
        }
        
        //Cargamos los nombres cargados en el modelo al objeto lista
        LsArchivos.setModel(modelo);
        // After a rejected selection the label is empty, so an empty string is stored and the next
        // dialog does not open in the rejected folder.
        this.ultimoPath = labRuta.getText();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        // dispose does not run the EXIT_ON_CLOSE operation. The JVM ends only once no other window
        // or non-daemon thread, such as a running join thread, remains.
        this.dispose();
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        //Ruta del manual de usuario en pdf
        File archivo = new File(System.getProperty("user.dir")+ "/ManualUsuarioUnerinex.pdf");
        try {
            //Abrimos el manual con la aplicación predeterminada del equipo
            Desktop.getDesktop().open(archivo);
        } catch (Exception e) {
        	//Mostramos el error y lo relanzamos
            System.out.println(e);            
            // A missing file or no default PDF viewer ends up as a RuntimeException thrown from
            // the menu's event handler.
            throw new RuntimeException(e);
        }
    }

    private void accionProcesar() {
        //Si la lista de archivos está vacía no hay nada que procesar
        if (LsArchivos.getModel().getSize()<=0) {
            return;
        }

        //El atributo se ocultara, hasta que comience el proceso
        ProgressBar.setVisible(false);
        // thread is null before the first join and stays set to the finished thread afterwards.
        // Both cases start a new thread over the same hilo.
        if (thread!=null){
            //Se revisa si el hilo o proceso sigue vivo(activo)
            if (thread.isAlive()) {

                // "Si" is index 0, which equals YES_OPTION. "No" is the default, and closing the
                // dialog returns CLOSED_OPTION, so neither one cancels.
                String valores[]={"Si","No"};
                int opc= JOptionPane.showOptionDialog(this, "¿Desea cancelar el procesamiento de los archivos?", "Proceso Activo",
                     JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE ,null,valores,valores[1]);

                 // isAlive is checked again because the join may have finished while the dialog
                 // was open.
                 if(thread.isAlive() && opc==JOptionPane.YES_OPTION){

                    // interrupt only asks the join to stop. The button stays disabled until
                    // procesoEnHilo restores it once generar returns.
                    thread.interrupt();
                    this.jButton1.setEnabled(false);

                 }
            }else{

               thread = new Thread(hilo);
               thread.setName("hilo descarga");
               thread.start();
               this.ProgressBar.setVisible(true);
               // The new label matches what the next click does, since a click while the thread is
               // alive opens the cancel dialog.
               this.jButton1.setText("Cancelar");
               this.jButton1.setIcon(this.iprocesando);

            }

        }else{

          thread = new Thread(hilo);
          thread.setName("hilo descarga");
          thread.start();
          this.ProgressBar.setVisible(true);
          this.jButton1.setText("Cancelar");
          this.jButton1.setIcon(this.iprocesando);
        }

    }

    /**
     * Joins the files from the last approved chooser, shows a dialog for the result code from
     * Unir.generar and puts the button back to its idle state. It always returns 0.
     */
    public int procesoEnHilo() {
        
        GregorianCalendar tiempo1=new GregorianCalendar();
        //Crear el modelo Unir
        Unir g=new Unir(this,thread);
        // The bar's maximum is the number of selected files, and it is reset to 0 before each
        // join.
        this.ProgressBar.setMaximum(fc.getSelectedFiles().length);
        this.ProgressBar.setValue(0);

        if(fc.getSelectedFiles().length>0){
            
            //Le pasamos los archivos seleccionados y la barra de progreso
            int res=g.generar(fc.getSelectedFiles(),ProgressBar);

            GregorianCalendar tiempo2=new GregorianCalendar();
            long tiempo=tiempo2.getTimeInMillis()-tiempo1.getTimeInMillis();
            // Milliseconds are cut down to whole seconds. For example, 125400 ms becomes 125 s,
            // shown as "2 minutos 5 segundos".
            String stiempo=this.calculaTiempo((int)(tiempo/1000.0));

            // Any other code shows no dialog, but the button is still restored below.
            switch(res){

                //Caso de éxito del proceso
                case Unir.OK:
                    JOptionPane.showMessageDialog(null,"Los archivos fueron unidos en "+stiempo,"Unión completada",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_NO_ARCHIVOS:
                    JOptionPane.showMessageDialog(null,"No hay archivos XYZ para procesar","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_ARCHIVO_NO_ENCONTRADO:
                    JOptionPane.showMessageDialog(null,"Error al abrir archivo de datos","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_IO:
                    JOptionPane.showMessageDialog(null,"Error de entrada/salida","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_HILO_INTERRUMPIDO:
                    JOptionPane.showMessageDialog(null,"Se interrupio el proceso","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_CARPETA_VACIA:
                    JOptionPane.showMessageDialog(null,"No hay archivos en la carpeta para procesar","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_OUT_OF_MEMORY:
                    JOptionPane.showMessageDialog(null,"El archivo es demaciado grande","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_LECTURA_MEM_VIR:
                    JOptionPane.showMessageDialog(null,"El archivo es demaciado grande y provoco errores de memoria","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
                case Unir.ERR_LECTURA_ARCH_DAT:
                    JOptionPane.showMessageDialog(null,"El archivo GGM06_ESTE.DAT requerido no fue encontrado en el path especificado","Proceso incompleto",JOptionPane.INFORMATION_MESSAGE);
                    break;
            }

            this.jButton1.setText("Unir Archivos");
            this.jButton1.setIcon(this.iprocesar);
            // This re-enables the button after a cancel disabled it in accionProcesar.
            this.jButton1.setEnabled(true);

        }
        //La barra se ocultara 
        this.ProgressBar.setVisible(false);    
        return 0;
    }

   //Convierte una cantidad de segundos en texto con horas, minutos y segundos
    public String calculaTiempo(int tiempo){

        String stiempo="";

        // Zero or negative input returns "0 segundos".
        if(tiempo>0){

            int[] lcord=new int[3];

            lcord[0]=(Math.abs(tiempo))/3600;
            lcord[1]=(Math.abs(tiempo)-Math.abs(lcord[0])*3600)/60;
            lcord[2]=Math.abs(tiempo)-Math.abs(lcord[0])*3600-lcord[1]*60;

            if(lcord[0]>0)
                stiempo=String.valueOf(lcord[0])+" horas";

            // When there are no hours the text starts with a space. For example, 65 gives " 1
            // minutos 5 segundos".
            if(lcord[1]>0)
                stiempo=stiempo+" "+String.valueOf(lcord[1])+" minutos";

            if(lcord[2]>0)
                stiempo=stiempo+" "+String.valueOf(lcord[2])+" segundos";

        }else{
            stiempo="0 segundos";
        }
        return stiempo;
    }

    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Unerinex().setVisible(true);
            }
        });
    }

    private JProgressBar ProgressBar;
    private JList LsArchivos;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel2;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JScrollPane jScrollPane1;
    private JLabel labRuta;

}
