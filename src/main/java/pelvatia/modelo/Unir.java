/*
 * Joins zip archives, each holding inner zips of N, M and O text files, into one merged N, one M
 * and one O file, plus a union.txt warning log. When several archives are selected, generar first
 * bundles them into one zip with createZipArchive. It then walks that zip's entries in order and
 * extracts each inner zip under the selected folder. It splits every text file at its END OF
 * HEADER line, keeps headers from the first or last archive and bodies from all archives or only
 * the last, and finally rebuilds the merged files. The constructor's thread is polled for
 * interruption between entries, and archivoDestino keeps every extracted path inside the target
 * folder.
 */
package pelvatia.modelo;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import pelvatia.Unerinex;

public class Unir {
    private static final int ERR = -1;
	public static final int OK = 0;
	public static final int ERR_NO_ARCHIVOS = 1;
	public static final int ERR_ARCHIVO_NO_ENCONTRADO = 2;
	public static final int ERR_IO = 3;
	public static final int ERR_HILO_INTERRUMPIDO = 4;
	public static final int ERR_CARPETA_VACIA = 5;

	public static final int ERR_OUT_OF_MEMORY = 6;
	public static final int ERR_LECTURA_MEM_VIR = 7;
        
        public static final int ERR_LECTURA_ARCH_DAT = 8;

        /**
         * Chunk size for the reads that copy selected files into the bundle.
         */
        public static final int BUFFER_SIZE = 10240;
    	/**
    	 * Used for every path built on disk and to split outer entry names; inner entry names are
    	 * split on '/' instead.
    	 */
    	private static String SEPARADOR = System.getProperty("file.separator");
    private Unerinex gc;
    /**
     * The thread running the join; generar checks its interrupt flag before each outer entry.
     */
    private Thread thread;
    
    /**
     * Set by generar before createZipArchive runs, which advances it by one step for each file it
     * adds.
     */
    JProgressBar barra;	
    
    /**
     * comp must be a Unerinex, or the cast throws ClassCastException.
     */
    public Unir(Component comp, Thread lthread){
        this.gc = (Unerinex) comp;
        thread = lthread;
    }
   
    
    /**
     * Merges the selected archives into one N, one M and one O file in the same folder. Each outer
     * archive must itself hold entries ending in N, M or O, whose headers end at the line
     * containing END OF HEADER. Gaps and missing kinds go to union.txt. An I/O error returns
     * ERR_IO, and an interrupted thread stops the join before the next archive with
     * ERR_HILO_INTERRUMPIDO.
     */
    public int generar(File[] files, JProgressBar bar) {
    
        // Stored first because createZipArchive reads barra, so the bar must be in place before
        // bundling.
        barra = bar;
        // true while the selected archive is joined directly, and then each extracted outer entry
        // is deleted after use. Bundling sets it false, which keeps the extracted entries, whose
        // names are those of the selected files, and deletes the bundle at the end.
        boolean borrar = true;

        
        File file ;
        file=files[0];
        // Cleared when a NAVMET.ZIP sits in the folder or appears among the outer entries; then
        // only the O file is written.
        boolean generarMN=true;
        
        // Letter just before the extension of the previous outer entry, used to spot gaps in the
        // archive sequence.
        char chLast = ' ';

                        
        
         // With two or more selections, the selected archives are bundled into one zip named after
         // the first and the last, and that zip is joined instead. For example, site001a.zip to
         // site001d.zip give site001a-site001d.zip.
         if(files.length > 1){
		
              // The separator position comes from the first path and is reused for the last, so
              // both must sit under a directory path of the same length. The substring end drops
              // the last four characters, the .zip extension.
              int indice = (files[0].toString().lastIndexOf(SEPARADOR))+1;
              String firstFile = files[0].toString().substring(indice, files[0].toString().length()-4);
              String lastFile = files[files.length-1].toString().substring(indice, files[files.length-1].toString().length()-4);
              String fileNameExit = firstFile+"-"+lastFile+".zip";
              String directorio = files[0].getParent();
              file = new File(directorio +SEPARADOR + fileNameExit);
              createZipArchive(file, files);
              borrar = false;
              File navmet = new File(directorio +SEPARADOR + "NAVMET.ZIP");
              if (navmet.exists()){
                  generarMN=false;
                  System.out.println("el archivo navmet.zip exite");
              }
	}
         
         // Set whenever a line goes to union.txt; it decides whether the alert dialog appears
         // after a successful join.
         boolean existen_avisos = false;
         




        // l07n collects N body lines from every archive and l07m collects M body lines from the
        // last archive only. The Enca lists hold header lines: N from the first archive, M and O
        // from the last. O bodies bypass memory and go to TEMPO.DAT.
        List l07n,l07m,l07o;
        List l07nEnca,l07mEnca,l07oEnca;
              
        l07n = new LinkedList();
        l07m = new LinkedList();
        l07o = new LinkedList();
        
        l07nEnca = new LinkedList();
        l07mEnca = new LinkedList();
        l07oEnca = new LinkedList();

        try{
        // union.txt is recreated on each run, so warnings from an earlier run are overwritten.
        BufferedWriter bwavisos = new BufferedWriter(new FileWriter(file.getParent()+SEPARADOR+"union.txt"));
          
		// Opens either the single selected archive or the freshly built bundle; each of its file
		// entries must itself be a zip.
		ZipFile zf = new ZipFile(file.getPath());
              boolean boolean07N, boolean07M, boolean07O;


              // These header lines are carried into a merged header taken from another archive.
              // The N session and delta lines and the O program and first-observation lines come
              // from the earliest header that has them. The O last-observation and M session lines
              // come from the last archive.
              String n07Session = "";
              String n07Delta = "";
              
              String o07Pgm = "";
              
              String m07Session = "";
              
              String o07First = "";
              String o07Last = "";

              // O body lines of every archive are streamed here in entry order and read back after
              // the loop, once the merged O header is known.
              BufferedWriter bwo = new BufferedWriter(new FileWriter(file.getParent()+SEPARADOR+"TEMPO"+".DAT"));

              // Counts outer entries, directories included. Compared with zf.size() - 1, it marks
              // the last entry, whose M and O headers and M body are kept.
              int indice = 0;
              // Two-character tag taken from inner entry names; the value from the very last inner
              // entry names the merged files.
              String anno = "";
              // Set once any archive lacks an M or N file; the matching merged file is then not
              // written at all.
              boolean borraM = false;
              boolean borraN = false;
              

		Enumeration entries = zf.entries();
		while(entries.hasMoreElements()){
			// A cancelled join writes no daily file and leaves no TEMPO.DAT nor bundle behind.
			if (thread.isInterrupted()){
				bwo.close();
				bwavisos.close();
				zf.close();
				new File(file.getParent() + SEPARADOR + "TEMPO" + ".DAT").delete();
				if (!borrar){
					file.delete();
				}
				return ERR_HILO_INTERRUMPIDO;
			}
			ZipEntry zipEntry = (ZipEntry)entries.nextElement();
			String zipEntryName = zipEntry.getName();
                
                                 // The check is case-insensitive, so an outer entry named
                                 // navmet.zip also disables the N and M output.
                                 if (zipEntryName.toUpperCase().contains("NAVMET.ZIP")){
                                      generarMN=false;
                                 }
	            

                                 // The sequence letter is the uppercased character just before the
                                 // last dot; the first entry only seeds chLast.
                                 if (indice==0){
                                    chLast = zipEntryName.toUpperCase().charAt(zipEntryName.lastIndexOf(".")-1);
                                 }  else {
                                    char ch = zipEntryName.toUpperCase().charAt(zipEntryName.lastIndexOf(".")-1);
                                    // Every letter skipped between consecutive entries is logged
                                    // as a missing archive. After ...A.zip comes ...D.zip, so bi
                                    // runs over B and C and writes two lines: the current name up
                                    // to its letter, the letter itself via write(int), then .zip.
                                    // A repeated or lower letter logs nothing.
                                    if ((ch-chLast)!=1){
                                        for (int bi=chLast+1;bi<(ch);bi++){
                                            bwavisos.write("ERROR : Archivo No Existe "+ zipEntryName.substring(0,zipEntryName.lastIndexOf(".")-1)) ;
                                            bwavisos.write(bi);
                                            bwavisos.write(".zip\r\n");
                                            existen_avisos = true;
                                        }
                                     }
                                    chLast = ch;
                                 } 
                                
		    // create a directory for the zipEntry
			int lastDirSep;
		    // Any folder part of an outer entry name is created below the target folder.
		    if((lastDirSep = zipEntryName.lastIndexOf(SEPARADOR)) > 0){
				String dirName = zipEntryName.substring(0, lastDirSep);
	    		archivoDestino(file.getParent(), dirName).mkdirs();
			}
					
			// extract the zipEntry only if its not a directory
			if(!zipEntryName.endsWith(SEPARADOR)){
						
				// Each outer entry is copied to disk first, because ZipFile opens files by name,
				// and the copy is then reopened as the inner zip.
				OutputStream out = new FileOutputStream(archivoDestino(file.getParent(), zipEntryName));
				InputStream in = zf.getInputStream(zipEntry);
					
				byte[] buf = new byte[1024];
				int len;
				while((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
				        out.close();
					in.close();

                                        ZipFile zfunzip = new ZipFile(file.getParent() + SEPARADOR + zipEntryName);

                                        // Reset for each inner zip, so the missing-kind checks
                                        // after its loop reflect only this archive.
                                        boolean07N = false;
                                        boolean07M = false;
                                        boolean07O = false;

                                        String zipNombreEntrada = "";

                                        
                                        Enumeration entrada = zfunzip.entries();
                                              while(entrada.hasMoreElements()){
                                                      ZipEntry zipEntrada = (ZipEntry)entrada.nextElement();
                                                        
                                                        zipNombreEntrada = zipEntrada.getName();

                                                        // Takes the two characters before the last one; for
                                                        // example, site0010.07N gives 07.
                                                        anno = zipNombreEntrada.substring(zipNombreEntrada.length()-3, zipNombreEntrada.length()-1);
                                                                                
                                            
                                                      int ultimoDirSep;
                                                      // Inner names use '/' as zip paths do; their folder
                                                      // part is created under the target folder.
                                                      if((ultimoDirSep = zipNombreEntrada.lastIndexOf('/')) > 0){
                                                              String dirName = zipNombreEntrada.substring(0, ultimoDirSep);
                                                              archivoDestino(file.getParent(), dirName).mkdirs();
                                                      }
					
                                                      // extract the zipEntry only if its not a directory
                                                      if(!zipNombreEntrada.endsWith("/")){
                                                              
                                                            // The file is written even when its name ends in
                                                            // none of N, M or O. archivo then stays empty and
                                                            // none of its lines are collected, though the file
                                                            // is still deleted afterwards.
                                                            OutputStream outEntrada = new FileOutputStream(archivoDestino(file.getParent(), zipNombreEntrada));
                                                            
                                                            String archivo = "";
                                                            
                                                            // The kind comes from the uppercased last character
                                                            // of the name, so .07n and .07N are treated alike.
                                                            if (zipNombreEntrada.toUpperCase().charAt(zipNombreEntrada.length()-1)=='N'){
                                                                archivo = "N";
                                                                boolean07N = true;
                                                            }

                                                            if (zipNombreEntrada.toUpperCase().charAt(zipNombreEntrada.length()-1)=='M'){
                                                                archivo = "M";
                                                                boolean07M = true;
                                                                
                                                            }
                                                            
                                                            if (zipNombreEntrada.toUpperCase().charAt(zipNombreEntrada.length()-1)=='O'){
                                                                archivo = "O";
                                                                boolean07O = true;

                                                                
                                                            }                
                                                                    
                                                            
                                                                
                                                              InputStream in1 = zfunzip.getInputStream(zipEntrada);
                                                              byte[] buf1 = new byte[1024];
                                                              int len1;
                                                                while((len1 = in1.read(buf1)) > 0){
                                                                      outEntrada.write(buf1, 0, len1);
                                                                }
                                                                        outEntrada.close();
                                                                        in1.close();
                                                                        


                                                            
                                                            // Splits the extracted text at END OF HEADER. Lines
                                                            // up to and including that line feed the header
                                                            // lists and captured values; every later line is a
                                                            // body line.
                                                            try{
                                                                BufferedReader fbr = new BufferedReader(new FileReader(file.getParent() + SEPARADOR + zipNombreEntrada));
                                                                String str;
                                                                    boolean graba = false;

                                                                    while((str = fbr.readLine()) != null){
                                                                        if(graba){
                                                                            if (archivo.contains("N")){
                                                                                l07n.add(str+"\r\n");
                                                                            }
                                                                            
                                                                            // M body lines are kept only from the last outer
                                                                            // entry, so the merged M file holds one archive's
                                                                            // data.
                                                                            if (archivo.contains("M") && indice == zf.size() - 1){
                                                                                l07m.add(str+"\r\n");
                                                                            }
                                                                                
                                                                            if (archivo.contains("O")){
                                                                                // Written straight to TEMPO.DAT in the order the
                                                                                // archives are read.
                                                                                bwo.write(str+"\r\n");
                                                                                
                                                                            }    
                                                                        } else {
                                                                            // DELTA-UTC is taken only the first time it appears.
                                                                            // A later session line can still replace n07Session
                                                                            // for as long as the delta is missing.
                                                                            if (archivo.contains("N") && (n07Session.equals("") || n07Delta.equals(""))){
                                                                                if (str.contains("TRS logging session")){
                                                                                    n07Session = str+"\r\n";
                                                                                }
                                                                                if (str.contains("DELTA-UTC:") && n07Delta.equals("")){
                                                                                    n07Delta = str+"\r\n";
                                                                                }
                                                                                
                                                                            }                    
                                            
                                                                            // TIME OF FIRST OBS can be overwritten until a
                                                                            // program line has been seen; the program line is
                                                                            // kept from its first appearance.
                                                                            if (archivo.contains("O") && (o07First.equals("") || o07Pgm.equals(""))){
                                                                                if (str.contains("TIME OF FIRST OBS")){
                                                                                    o07First = str+"\r\n";
                                                                                }
                                                                                if (str.contains("PGM / RUN BY / DATE") && o07Pgm.equals("")){
                                                                                    o07Pgm = str+"\r\n";
                                                                                }
                                                                                
                                                                            }                    
                                            
                                                                            // The merged N header is the first archive's header.
                                                                            if (indice == 0 && archivo.contains("N")){
                                                                                l07nEnca.add(str+"\r\n");
                                                                            }

                                                                            // The M and O headers come from the last outer
                                                                            // entry. A session line there also sets m07Session,
                                                                            // and the last such line wins.
                                                                            if (indice == zf.size() - 1){
                                                                                if (archivo.contains("M")){
                                                                                    l07mEnca.add(str+"\r\n");
                                                                                    if (str.contains("TRS logging session")){
                                                                                        m07Session = str+"\r\n";
                                                                                    }
                                                                            
                                                                                }
                                                                                
                                                                                if (archivo.contains("O")){

                                                                                    // Lines containing '# OF ' are left out of the
                                                                                    // merged O header.
                                                                                    if (!str.contains("# OF ")){
                                                                                        l07oEnca.add(str+"\r\n");
                                                                                    } 

                                                                                    if (str.contains("TIME OF LAST OBS")){
                                                                                        o07Last = str+"\r\n";
                                                                                    }                   
                                                                                    
                                                                                    
                                                                                }                                                                                
                                                                                
                                                                            }


                            
                                                                            // Checked after the line was filed as header, so
                                                                            // this line closes the header and the next line is
                                                                            // the first body line.
                                                                            if(str.contains("END OF HEADER")){
                                                                                graba = true;
                                                                            }
                                                                        }
                                                                    }
                                                            
                                                                    fbr.close();                                                            
                                                            } catch (FileNotFoundException ex) {
                                                                ex.printStackTrace();
                                                                // Rethrown after printing, so the outer catch turns
                                                                // it into ERR_IO; the finally still runs first.
                                                                throw ex;
                                                            } catch (IOException ex) {
                                                                ex.printStackTrace();
                                                                throw ex;
                                                            } finally {
                                                                
                                                                    // Removes the extracted inner file whether or not
                                                                    // reading succeeded. ZipEntry's toString gives its
                                                                    // name, so this is the same path written above.
                                                                    File fileDelete2 = new File(file.getParent() + SEPARADOR + zipEntrada);
                                                                    fileDelete2.delete();
                                                            }                                        
                                                      }
                                              }    
                                              
                                                // The warning reuses the name of the inner zip's
                                                // last entry with its final letter replaced. A
                                                // missing N or M also stops that merged file from
                                                // being written.
                                                if (boolean07N == false){ 
                                                    bwavisos.write("ERROR : Archivo No Existe "+ zipNombreEntrada.substring(0,zipNombreEntrada.length()-1)+"N\r\n") ;
                                                    borraN = true;
                                                    existen_avisos = true;
                                                }        

                                                    if (boolean07M == false){
                                                        bwavisos.write("ERROR : Archivo No Existe "+ zipNombreEntrada.substring(0,zipNombreEntrada.length()-1)+"M\r\n") ;
                                                        borraM = true;
                                                        existen_avisos = true;
                                                    }        

                                                    // A missing O is only logged; the merged O file is
                                                    // still written.
                                                    if (boolean07O == false){
                                                        bwavisos.write("ERROR : Archivo No Existe "+ zipNombreEntrada.substring(0,zipNombreEntrada.length()-1)+"O\r\n");
                                                        existen_avisos = true;
                                                    }    
                                                   
                                        zfunzip.close();
                                        
                                        // The extracted outer copy is removed only when a single
                                        // archive was joined directly.
                                        if(borrar){
                                            File fileDelete = new File(file.getParent() + SEPARADOR + zipEntryName);
                                            fileDelete.delete();
                                        }
			}
		 indice++;		
              } // end while going through the ZipFile	zf.				
                bwo.close();
                bwavisos.close();
		zf.close();
                
                // Output names drop the last 14 characters of the joined zip's path and add 0.,
                // anno and the kind letter. For example, /d/site001a-site001d.zip with anno 07
                // gives /d/site0010.07N.
                String f07n = file.getPath().substring(0, file.getPath().length() - 14) +"0."+anno+"N";
                String f07m = file.getPath().substring(0, file.getPath().length() - 14) +"0."+anno+"M";
                String f07o = file.getPath().substring(0, file.getPath().length() - 14) +"0."+anno+"O";
                
                // NAVMET.ZIP suppresses both the M and the N output, and each is also skipped on
                // its own if any archive lacked that kind.
                if (generarMN){ 
                    if (!borraM){
                        BufferedWriter bwm = new BufferedWriter(new FileWriter(f07m));
                        for (int i=0;i<l07mEnca.size();i++){
                            String cadena = (String)l07mEnca.get(i);
                            // The last archive's M header is written with its session line
                            // replaced by m07Session, followed by that archive's M body.
                            if (cadena.contains("TRS logging session")){
                                bwm.write(m07Session);
                            } else {
                                bwm.write(cadena);
                            }                         
                        }

                        for (int i=0;i<l07m.size();i++){
                            String cadena = (String)l07m.get(i);
                            bwm.write(cadena);                         
                        }
                        bwm.close();
                    }    

                    if (!borraN){
                            BufferedWriter bwn = new BufferedWriter(new FileWriter(f07n));
                            for (int i=0;i<l07nEnca.size();i++){
                                    String cadena = (String)l07nEnca.get(i);

                                    // The first archive's N header is written with its session and
                                    // DELTA-UTC lines replaced by the values captured from the
                                    // earliest N headers. Every archive's N body follows.
                                    if (cadena.contains("TRS logging session")){
                                        bwn.write(n07Session);
                                    } else {
                                        if (cadena.contains("DELTA-UTC:")){
                                            bwn.write(n07Delta);
                                        } else {
                                            bwn.write(cadena);
                                        }    
                                    }


                            }

                            for (int i=0;i<l07n.size();i++){
                                    String cadena = (String)l07n.get(i);
                                    bwn.write(cadena);                         
                            }

                            bwn.close();
                    } 
                }    
                
                    // The O file is written in every successful run. It holds the last archive's
                    // header, with the first-observation and program lines swapped for the
                    // earliest captured ones and the last-observation line for the last archive's,
                    // followed by all O bodies.
                    BufferedWriter bwoEnca = new BufferedWriter(new FileWriter(f07o));
                    for (int i=0;i<l07oEnca.size();i++){
                        String cadena = (String)l07oEnca.get(i);
                        if (cadena.contains("TIME OF FIRST OBS")){
                            bwoEnca.write(o07First);
                        }else if (cadena.contains("TIME OF LAST OBS")){
                            bwoEnca.write(o07Last);
                        }else if (cadena.contains("PGM / RUN BY / DATE")){
                            bwoEnca.write(o07Pgm);
                        }else{
                            bwoEnca.write(cadena);   
                        }
                    }
   
                    
        // Copies the buffered O bodies after the header; readLine strips line endings, and each
        // line is rewritten with CRLF.
        BufferedReader fbr = new BufferedReader(new FileReader(file.getParent() + SEPARADOR + "TEMPO" + ".DAT"));
          String str;
         while((str = fbr.readLine()) != null){
                        bwoEnca.write(str+"\r\n");
          } 
                    fbr.close();                             
                    
                    
                    bwoEnca.close();
                    
                    // TEMPO.DAT is removed once its lines have been copied into the O file.
                    File fileDelete3 = new File(file.getParent() + SEPARADOR + "TEMPO" + ".DAT");
                    fileDelete3.delete();

                    bwo.close();   
                    // When several archives were selected, the temporary bundle zip is deleted as
                    // the final step.
                    if (!borrar){
                        file.delete();
                    }
                    
         } catch (IOException ex) {
             // Any I/O failure ends the join with ERR_IO. This includes a path rejected by
             // archivoDestino and a read error rethrown from the inner loop.
             ex.printStackTrace();
             return ERR_IO;
         } 

                        

                // Reached only after the merged files were written; the dialog points the user to
                // union.txt.
                if (existen_avisos){
                    JOptionPane.showMessageDialog(null,"¡Alerta: Revisar archivo union.txt!",
                                                        "Alerta", JOptionPane.ERROR_MESSAGE);                            
                }        		
		
    	return OK;
    } //fin metodo

    /**
     * Resolves base plus nombre to a canonical file and accepts it only if it lies inside base.
     * With base /d and name ../x, the result is /x, which lacks the prefix /d/, so IOException is
     * thrown.
     */
    private static File archivoDestino(String base, String nombre) throws IOException {
        File dir = new File(base).getCanonicalFile();
        File destino = new File(base + SEPARADOR + nombre).getCanonicalFile();
        // The trailing separator in the prefix keeps a sibling such as /d2 from passing as inside
        // /d.
        String prefijo = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
        if (!destino.getPath().startsWith(prefijo)) {
            throw new IOException("Entrada fuera de la carpeta de destino: " + nombre);
        }
        return destino;
    }
    
	/**
	 * Writes each existing, non-directory file as a flat entry named after the file, keeping its
	 * modification time and copying it in BUFFER_SIZE chunks.
	 */
	protected void createZipArchive(File archiveFile, File[] tobeZippedFiles) {
		 try{
	      // Create a buffer for reading the files
	      byte[] buffer = new byte[BUFFER_SIZE];
	      
	      // create the ZIP file
	      FileOutputStream stream = new FileOutputStream(archiveFile);
	      ZipOutputStream out = new ZipOutputStream(stream);
          
          char chLast = ' ';
          char ch = ' ';
              		      
	      // compress the files
	      for(int i=0; i<tobeZippedFiles.length; i++) {
              
               // This letter-gap check only prints the skipped letters to the console; generar
               // repeats it on the bundle's entries and logs the gaps to union.txt.
               if (i==0){
                 chLast = tobeZippedFiles[i].getName().toUpperCase().charAt(tobeZippedFiles[i].getName().lastIndexOf(".")-1);
                } else {
                 ch = tobeZippedFiles[i].getName().toUpperCase().charAt(tobeZippedFiles[i].getName().lastIndexOf(".")-1);
                 if ((ch-chLast)!=1){
                    for (int bi=chLast+1;bi<(ch);bi++){
                      System.out.println((char)bi);
                    }
                 }
                 chLast = ch;
                }                
              
	        if (tobeZippedFiles[i] == null || !tobeZippedFiles[i].exists() || tobeZippedFiles[i].isDirectory())
	          continue; // Just in case...
	        System.out.println("Adding " + tobeZippedFiles[i].getName());
                // barra must be set before this runs; the bar moves one step for each file added.
                barra.setValue(barra.getValue()+1);
	        // Add ZIP entry to output stream.
	        ZipEntry zipAdd = new ZipEntry(tobeZippedFiles[i].getName());
                zipAdd.setTime(tobeZippedFiles[i].lastModified());
	        out.putNextEntry(zipAdd);
	        // Transfer bytes from the file to the ZIP file
	        

	        FileInputStream in = new FileInputStream(tobeZippedFiles[i]);
	      	      
                        int nRead = in.read(buffer, 0, buffer.length);             
                        
                        while ( nRead > 0 ){
	          out.write(buffer, 0, nRead);
                            nRead = in.read(buffer, 0, buffer.length);
                        }
	       
	        in.close();
	      }
	      // Complete the ZIP file
	      out.close();
            stream.close();
	      System.out.println("Adding completed OK");
	    } 
	    catch (Exception e){
	    	// Any exception is printed to the console and not passed back, so generar goes on to
	    	// open the bundle file either way.
	    	e.printStackTrace();
	        System.out.println("Error: " + e.getMessage());
	    }
	}
      }
