/*
 * A FullCanvas that reports a fixed 240 by 320 size and provides static helpers that fill
 * rectangles with an ARGB color. fillTranslucentRect uses Nokia DirectGraphics when a one-time
 * probe finds that it blends. Otherwise it draws a cached row of ARGB pixels with drawRGB if the
 * display has more than two alpha levels, and falls back to an opaque fillRect.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TranslucentCanvas extends FullCanvas {

   static int[] pixelBuffer;
   static int inDirectMode = 0;

   static final void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
      if (isInDirectMode()) {
         fillDirectRect(g, x, y, width, height, color, alpha);
      } else {
         int xTranslation = g.getTranslateX();
         int yTranslation = g.getTranslateY();
         // drawRGB then works in untranslated coordinates; x and y absorb the translation so the
         // rectangle stays in place, and the translation is put back at the end.
         g.translate(-xTranslation, -yTranslation);
         x += xTranslation;
         y += yTranslation;
         int bufferSize = 480;
         if (480 < width)
            bufferSize = width;
         // The buffer holds at least 480 or width entries and never shrinks; drawRGB below passes
         // a scan length of 0, so every screen row reads the same first width entries.
         if (pixelBuffer != null && bufferSize < pixelBuffer.length) {
            bufferSize = pixelBuffer.length;
         }
         boolean renderFailed = true;
         try {
            // Expects a color with an empty top byte; for example, 0x336699 with alpha 0x80 gives
            // 0x80336699.
            int pixelValue = color + (alpha << 24);

            Display display = Display.getDisplay( NET_Lizard.instance );
            int nLevels = display.numAlphaLevels();

            if (nLevels > 2)
            {
               // The first entry acts as the cached color, so the buffer is refilled only for a
               // new size or color.
               if (pixelBuffer == null || pixelBuffer.length != bufferSize || pixelBuffer[0] != pixelValue)
               {
                  if (pixelBuffer == null || pixelBuffer.length != bufferSize)
                  {
                     if (pixelBuffer != null)
                        pixelBuffer = null;
                     pixelBuffer = new int[bufferSize];
                  }
                  for (int i = 0; i < pixelBuffer.length; i++)
                  {
                     pixelBuffer[i] = pixelValue;
                  }
               }
               g.drawRGB(pixelBuffer, 0, 0, x, y, width, height, true);
               renderFailed = false;
            }
         } catch (Exception exception) {
         }
         if (renderFailed) {
			try
			{
				int originalColor = g.getColor();
				g.setColor(color);
				g.fillRect(x, y, width, height);
				g.setColor(originalColor);
			} catch (Exception e)
			{
			}
         }
         g.translate(xTranslation, yTranslation);
      }
   }

   /**
    * If the DirectGraphics call fails, the fill still runs with the current color, and the
    * previous color is then restored.
    */
   static final void fillDirectRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
      try {
         int originalColor = g.getColor();
         int pixelValue = color + (alpha << 24);
         try {
            DirectUtils.getDirectGraphics(g).setARGBColor(pixelValue);
         } catch (Exception exception) {
         }
         g.fillRect(x, y, width, height);
         g.setColor(originalColor);
      } catch (Exception exception) {
      }
   }


   public TranslucentCanvas() {
   }

   public int getHeight() {
      return 320;
   }

   public final int getScreenHeight() {
      return super.getHeight();
   }

   public int getWidth() {
      return 240;
   }

   public final int getScreenWidth() {
      return super.getWidth();
   }

   public void paint(Graphics graphics) {
   }

   static final int dummy(int value) {
      return value;
   }

   static final boolean isInDirectMode() {
      // 0 means unprobed, 40 means the fill blends and 60 means it does not. The probe fills a
      // white pixel with half-transparent black: a blended blue near the middle passes, while an
      // opaque black would read 0.
      if (inDirectMode == 0) {
         inDirectMode = 60;
         try {
            Class.forName("com.nokia.mid.ui.DirectUtils");
            Class.forName("com.nokia.mid.ui.DirectGraphics");
            Image image = Image.createImage(1, 1);
            Graphics graphics = image.getGraphics();
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 1, 1);
            DirectUtils.getDirectGraphics(graphics).setARGBColor(0x7F000000);
            graphics.fillRect(0, 0, 1, 1);
            int[] array = new int[1];
            image.getRGB(array, 0, 1, 0, 0, 1, 1);
            int blue = array[0] & 0xFF;
            if (blue > 96 && blue < 160) {
               inDirectMode = 40;
            }
         } catch (Exception exception) {
         }
      }
      return inDirectMode == 40;
   }
}
