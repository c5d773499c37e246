/*
 * Draws the bundled logo image anchored at the top-left corner on every paint, after loading it
 * once at construction. A load failure is only printed.
 */
package quadera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DisplayLogo extends Canvas {
    Image Logo;
    public DisplayLogo() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        Logo = Image.createImage("/quadera/logo.png");
        repaint();
    }
    protected void paint(Graphics g){
        g.drawImage(Logo,0,0,Graphics.TOP | Graphics.LEFT);
    }
}
