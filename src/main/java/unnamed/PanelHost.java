/*
 * Supplies the canvas a panel draws on and takes its size and game actions from.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public interface PanelHost {
    Canvas getCanvas();
}
