/*
 * Runnable that passes a component, cast to Unerinex, to a thread, printing console lines around
 * its procesoEnHilo call.
 */
package pelvatia.modelo;

import java.awt.Component;

import pelvatia.Unerinex;

public class HiloGenerarArchivos implements Runnable{
    Unerinex gc;
    
    public HiloGenerarArchivos(Component comp){
        this.gc = (Unerinex) comp;
    }
    
    public synchronized void run(){
        System.out.println("inicio hilo");
        gc.procesoEnHilo();
        System.out.println("fin del hilo");
    }
}
