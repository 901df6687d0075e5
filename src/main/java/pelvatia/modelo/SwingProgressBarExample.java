package pelvatia.modelo;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class SwingProgressBarExample extends JPanel{
    
    JProgressBar pbar;

    static final int MY_MINIMUM = 0;

    static final int MY_MAXIMUM = 100;

    public SwingProgressBarExample() {
        // initialize Progress Bar
        pbar = new JProgressBar();
        // set minimum and maximum values
        pbar.setMinimum(MY_MINIMUM);
        pbar.setMaximum(MY_MAXIMUM);
        // add to JPanel
        add(pbar);
    }

    /**
     * JProgressBar clamps values outside 0 to 100 to the nearer bound, so callers may overshoot.
     */
    public void updateBar(int newValue) {
        pbar.setValue(newValue);
    }
}
